/*
 * Covers how SmartIapAgent picks a store and routes calls, using a fake Amazon PurchasingManager
 * that knows one consumable, gold. The store ids seen in the o message are 2 for Google Play, 3
 * for the Amazon Appstore, 4 for Samsung, and 0 to pick one automatically; the list after |||
 * names the installed stores. init passes a key that setup rejects, the mapping u3d_gold:sam_gold
 * and a malformed entry, bad.
 */
package com.evvivan.u3d.plugins.smartiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvivan.u3d.plugins.Device;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartIapAgentTest {

	private static final String[] CONSUME = { "gold" };

	@Before
	public void startGame() throws Exception {
		// Runs before every test, so each one starts with a new game and with gold in the fake
		// Amazon catalogue.
		Device.startGame();
		PurchasingManager.addItem(new Item("gold", Item.ItemType.CONSUMABLE, "$0.99", "Gold", "100 gold"));
	}

	private static void init(int store, String groupId) {
		SmartIapAgent.getInstance().init(store, "not a key", groupId, false, CONSUME, null, null, new String[] { "u3d_gold:sam_gold", "bad" }, false, null);
	}

	@Test
	public void initReportsTheStoreAndStartsItsAgent() throws Exception {
		Device.install("com.android.vending", "Google Play");
		Device.install("com.amazon.venezia", "Amazon Appstore");
		// With both stores installed, the o message lists 2,3; Amazon setup answers with code 1,
		// and product data follows as c.
		init(3, "");
		assertEquals(Arrays.asList("SmartIAPAgent o 3|||2,3", "SmartIAPAgent a true|||1", "SmartIAPAgent b true|||1", "SmartIAPAgent c "),
				Device.until("SmartIAPAgent c"));

		Device.startGame();
		init(4, "");
		// Samsung with an empty group id fails at once with -9999.
		assertEquals(Arrays.asList("SmartIAPAgent o 4|||2,3", "SmartIAPAgent a false|||-9999", "SmartIAPAgent b false|||-9999"), Device.messages());
	}

	@Test
	public void autoInitTakesTheInstallerStore() throws Exception {
		// Auto mode follows the installer package: Play gives 2, and the Amazon Appstore gives 3.
		UnityPlayer.currentActivity.getPackageManager().setInstallerPackageName(UnityPlayer.currentActivity.getPackageName(), "com.android.vending");
		init(0, "group");
		assertEquals("SmartIAPAgent o 2|||", Device.messages().get(0));

		Device.startGame();
		UnityPlayer.currentActivity.getPackageManager().setInstallerPackageName(UnityPlayer.currentActivity.getPackageName(), "com.amazon.venezia");
		init(0, "group");
		assertEquals("SmartIAPAgent o 3|||", Device.messages().get(0));
	}

	@Test
	public void autoModeReportsOnceAllStoresHaveAndTestModeSettled() throws Exception {
		PurchasingManager.sandboxMode = false;
		init(0, "");
		// Google (bad key) and Samsung (no group id) reported at once; Amazon when its SDK answers,
		// whose test mode off settles the store on Amazon.
		assertEquals(Arrays.asList("SmartIAPAgent o 3|||", "SmartIAPAgent a true|||0", "SmartIAPAgent b true|||0", "SmartIAPAgent c "),
				Device.until("SmartIAPAgent c"));
		// Put back before the second case, which expects store 2.
		PurchasingManager.sandboxMode = true;

		Device.startGame();
		init(0, "");
		SmartIapAgent.getInstance().setTestMode(true);
		assertTrue(SmartIapAgent.getInstance().isTestMode());
		assertEquals("SmartIAPAgent o 2|||", Device.messages().get(0));
	}

	@Test
	public void callsRouteToTheActiveStore() throws Exception {
		init(3, "");
		Device.until("SmartIAPAgent a");
		Device.until("SmartIAPAgent c");
		SmartIapAgent agent = SmartIapAgent.getInstance();
		// Amazon rows are title, description, price and item type.
		assertEquals("Gold|||100 gold|||$0.99|||CONSUMABLE", agent.getProductInfo("gold"));

		agent.setStore(2);
		// Google was never set up in this test, so its lookup gives an empty string, and so does a
		// null id.
		assertEquals("", agent.getProductInfo("gold"));
		assertEquals("", agent.getProductInfo(null));

		// Samsung ids: purchase maps one way, resolveProductId the other.
		agent.setStore(4);
		// init runs again so the Samsung id map is built from u3d_gold:sam_gold; the entry bad has
		// no colon and breaks nothing.
		init(4, "group");
		assertEquals("sam_gold", agent.resolveProductId("u3d_gold"));
		// Unmapped ids pass through unchanged, and null stays null.
		assertEquals("other", agent.resolveProductId("other"));
		assertNull(agent.resolveProductId(null));
	}
}
