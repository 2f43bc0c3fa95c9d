/*
 * Robolectric tests of the Amazon store as reached through SmartIapAgent. The shared init passes
 * gold, sword and vip in one array and gone in another, plus an optional server URL. The tests
 * check the exact Unity messages for an unavailable store, item loading, purchases, verification
 * against the local server, a lost server and entitlements returned to a new session. They also
 * check how SKUs are split into request batches.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvivan.u3d.plugins.Device;
import com.evvivan.u3d.plugins.smartiap.SmartIapAgent;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {

	private static void init(String serverUrl) {
		SmartIapAgent.getInstance().init(3, null, null, false, new String[] { "gold", "sword", "vip" }, new String[] { "gone" }, null, null,
				false, serverUrl);
	}

	@Test
	public void missingReceiverMakesTheStoreUnavailable() throws Exception {
		Device.startGame();
		// Removing the purchasing ResponseReceiver makes init report -9999 for both states.
		shadowOf(UnityPlayer.currentActivity.getPackageManager())
				.removeReceiver(new ComponentName(UnityPlayer.currentActivity, "com.amazon.inapp.purchasing.ResponseReceiver"));
		init(null);
		assertEquals(Arrays.asList("SmartIAPAgent o 3|||", "SmartIAPAgent a false|||-9999", "SmartIAPAgent b false|||-9999"), Device.messages());
	}

	@Test
	public void itemsPurchasesEntitlementsAndVerification() throws Exception {
		Device.startGame();
		// Only these three items exist in the fake store, so "gone" later has no info.
		PurchasingManager.addItem(new Item("gold", Item.ItemType.CONSUMABLE, "$0.99", "Gold", "100 gold"));
		PurchasingManager.addItem(new Item("sword", Item.ItemType.ENTITLED, "$1.99", "Sword", "A sword"));
		PurchasingManager.addItem(new Item("vip", Item.ItemType.SUBSCRIPTION, "$4.99", "VIP", "Monthly"));
		HttpServer server = Device.server();
		init(Device.url(server));
		// until waits for the message starting with SmartIAPAgent c, which arrives after both
		// states are reported true.
		assertEquals(Arrays.asList("SmartIAPAgent o 3|||", "SmartIAPAgent a true|||1", "SmartIAPAgent b true|||1", "SmartIAPAgent c "),
				Device.until("SmartIAPAgent c"));
		AmazonIapAgent amazon = AmazonIapAgent.getInstance();
		// Info is title, description, price and type joined by |||; an id missing from the store
		// gives the empty string.
		assertEquals("Sword|||A sword|||$1.99|||ENTITLED", amazon.getItemInfo("sword"));
		assertEquals("", amazon.getItemInfo("gone"));

		// With no PurchasingManager.pay call for gold, this purchase ends with a single g message.
		SmartIapAgent.getInstance().purchase("gold", "a b");
		assertEquals(Arrays.asList("SmartIAPAgent g gold|||"), Device.until("SmartIAPAgent g"));

		// After pay, the sword purchase yields an f message and then the server's m answer.
		PurchasingManager.pay("sword");
		SmartIapAgent.getInstance().purchase("sword", "a b");
		List<String> paid = Device.until("SmartIAPAgent m");
		// split with limit -1 keeps trailing empty fields, so empty fields near the end still take
		// their index.
		String[] fields = paid.get(0).substring("SmartIAPAgent f ".length()).split("\\|\\|\\|", -1);
		// The payload "a b" is expected as "a%2Bb" in field 7, and fields 1 and 4 are both "0".
		assertEquals(Arrays.asList("sword", "0", "0", UnityPlayer.currentActivity.getPackageName(), "", "a%2Bb"),
				Arrays.asList(fields[0], fields[1], fields[4], fields[5], fields[6], fields[7]));
		// The receipt field starts with the encoded form of {purchaseToken:"token-.
		assertTrue(fields[8].startsWith("%7BpurchaseToken%3A%22token-"));
		// The server echoes the posted form after "ok:", so this message shows the store, platform
		// and token fields that were sent.
		assertTrue(paid.get(1), paid.get(1).startsWith("SmartIAPAgent m ok:store=amazon&platform=android&purchaseToken=token-"));

		// Buying the owned sword again yields only an i message.
		SmartIapAgent.getInstance().purchase("sword", null);
		assertEquals(Arrays.asList("SmartIAPAgent i sword"), Device.until("SmartIAPAgent i"));

		// Stopping the server makes the vip verification fail; the second message collected is the
		// n error.
		server.stop(0);
		PurchasingManager.pay("vip");
		SmartIapAgent.getInstance().purchase("vip", null);
		assertEquals("SmartIAPAgent n Failed to connect to server.", Device.until("SmartIAPAgent n").get(1));
		// A new session gets the entitlement and the subscription back in its purchase updates.
		java.lang.reflect.Field instance = AmazonIapAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Only AmazonIapAgent's instance is cleared, so SmartIapAgent keeps its state while the
		// Amazon agent starts anew.
		instance.set(null, null);
		init(null);
		assertTrue(Device.until("SmartIAPAgent e").contains("SmartIAPAgent e sword"));
		// Polls up to 200 times, about two seconds, and drains messages each round so they do not
		// pile up.
		for (int i = 0; i < 200 && AmazonIapAgent.getInstance().getSubscriptionPeriods("vip").isEmpty(); i++) {
			Thread.sleep(10);
			Device.messages();
		}
		// Expects exactly one date-time period followed by the ||| separator.
		assertTrue(AmazonIapAgent.getInstance().getSubscriptionPeriods("vip").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|\\|\\|"));
	}

	@Test
	public void skusAreRequestedInBatchesOfAHundred() throws Exception {
		Device.startGame();
		List<String> skus = new ArrayList<String>();
		for (int i = 0; i < 250; i++)
			skus.add("sku" + i);
		// 250 SKUs go to the Amazon agent directly, with null as the second argument.
		AmazonIapAgent.getInstance().init(skus.toArray(new String[0]), null);
		List<Integer> sizes = new ArrayList<Integer>();
		// Example: 250 SKUs split into batches of 100, 100 and 50 in input order, so the last
		// batch's final entry is sku249.
		for (String[] batch : AmazonIapAgent.getInstance().getItemBatches())
			sizes.add(batch.length);
		assertEquals(Arrays.asList(100, 100, 50), sizes);
		assertEquals("sku249", AmazonIapAgent.getInstance().getItemBatches().get(2)[49]);
	}
}
