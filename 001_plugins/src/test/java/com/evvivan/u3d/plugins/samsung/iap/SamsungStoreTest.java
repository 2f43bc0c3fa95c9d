/*
 * Exercises the Samsung branch: readiness codes before and after Samsung IAP is installed, the
 * guards that purchase applies, a purchase result relayed through Unity and checked against a
 * local server, restoring owned items over a bound IAPConnector stub, and the list adapters. Each
 * test starts its own game, and init selects store 4 with group-1. ITEM is one JSON row in the
 * shape the service returns; it is reused as a purchase result, an owned row and adapter input.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvivan.u3d.plugins.Device;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.sec.android.iap.IAPConnector;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SamsungStoreTest {

	/**
	 * mPurchaseDate is in milliseconds, and the f message carries it in seconds, so 1700000000000
	 * becomes 1700000000.
	 */
	private static final String ITEM = "{\"mItemId\":\"sam_gem\",\"mItemName\":\"Gem\",\"mItemDesc\":\"A gem\",\"mItemPrice\":\"1.5\","
			+ "\"mItemPriceString\":\"$1.50\",\"mCurrencyUnit\":\"$\",\"mItemImageUrl\":\"\",\"mItemDownloadUrl\":\"\",\"mReserved1\":\"\","
			+ "\"mReserved2\":\"\",\"mType\":\"01\",\"mPaymentId\":\"PAY-1\",\"mPurchaseId\":\"P-1\",\"mVerifyUrl\":\"https://v\","
			+ "\"mPurchaseDate\":\"1700000000000\"}";

	private ActivityController<NPUnityPlayerActivity> game;

	/** Samsung's IAP service, as the device declares it. */
	private static void iapService() {
		// Without this, no service matches the IAP action; even with it, init still reports -1102
		// unless a binder is mapped for the component, as the restore test does.
		ComponentName service = new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService");
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("com.sec.android.iap.service.iapService"));
	}

	/**
	 * Store 4, no key, group-1, gem as a consumable and the mapping sam_gem:gem, by which a result
	 * for item sam_gem is reported as gem.
	 */
	private void init(String verifyUrl) throws Exception {
		game = Device.startGame();
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().init(4, null, "group-1", true, new String[] { "gem" }, null, null,
				new String[] { "sam_gem:gem" }, false, verifyUrl);
	}

	/** The purchase screen's answer through 002, relayed by the game as SmartIAP's Unity script does. */
	private void relayPurchaseResult(int resultCode, String resultObject) throws Exception {
		// 19768 is the request code relayed to SmartIAPAgent; ITEM_ID is the id used when the
		// result object has none.
		game.get().onActivityResult(19768, resultCode, new Intent().putExtra("ITEM_ID", "sam_gem").putExtra("STATUS_CODE", 0)
				.putExtra("RESULT_OBJECT", resultObject));
		// Takes the relay message off the fake's list so later assertions see only the agent's own
		// reports, then feeds its payload (request code, result code, encoded intent) back in
		// through consume.
		String message = UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1);
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().consume(message.substring("SmartIAPAgent onActivityResult ".length()));
	}

	@Test
	public void readinessStopsAtServiceOrSignature() throws Exception {
		init(null);
		// With no Samsung IAP package installed, init stops at -1101.
		assertEquals(Arrays.asList("SmartIAPAgent o 4|||", "SmartIAPAgent a false|||-1101", "SmartIAPAgent b false|||-1101"), Device.messages());

		game = Device.startGame();
		// With the package installed and its service declared but no binder mapped, init reaches
		// -1102.
		Device.install("com.sec.android.iap", "Samsung IAP");
		iapService();
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().init(4, null, "group-1", true, null, null, null, null, false, null);
		assertEquals(Arrays.asList("SmartIAPAgent o 4|||", "SmartIAPAgent a false|||-1102", "SmartIAPAgent b false|||-1102"), Device.messages());
	}

	@Test
	public void purchaseGuards() throws Exception {
		init(null);
		Device.messages();
		SamsungIapHelper helper = SmartIapAgent.getInstance().iapHelper;
		// With Samsung IAP not installed, purchase opens the product page of the IAP package in
		// the Samsung store instead of buying.
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().purchase("gem", "p");
		Device.messages();
		assertEquals("samsungapps://ProductDetail/com.sec.android.iap", shadowOf(game.get()).getNextStartedActivity().getDataString());

		// Set directly to simulate a purchase in flight; purchase then fails at once with a g
		// message naming the reason.
		helper.purchasing = true;
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().purchase("gem", "p");
		assertEquals(Arrays.asList("SmartIAPAgent g gem|||Another purchase is in process."), Device.messages());

		// With busy set, purchase shows an alert whose text is lastItemId, so the test plants the
		// message there.
		helper.busy = true;
		helper.lastItemId = "Please update Samsung IAP.";
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance().purchase("gem", "p");
		Device.messages();
		assertEquals("Please update Samsung IAP.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void relayedPurchaseResultIsReportedAndVerified() throws Exception {
		// Local verification server, stopped midway so that the last purchase meets a connection
		// failure.
		HttpServer server = Device.server();
		init(Device.url(server));
		Device.messages();
		relayPurchaseResult(Activity.RESULT_OK, ITEM);
		List<String> messages = Device.until("SmartIAPAgent m");
		String[] fields = messages.get(0).substring("SmartIAPAgent f ".length()).split("\\|\\|\\|", -1);
		// Fields 0 to 5 are the mapped item id, mPurchaseDate in seconds, payment id, purchase id,
		// 0 and the package name; field 6 is the whole JSON, URL-encoded.
		assertEquals(Arrays.asList("gem", "1700000000", "PAY-1", "P-1", "0", game.get().getPackageName()),
				Arrays.asList(fields).subList(0, 6));
		assertEquals(ITEM, java.net.URLDecoder.decode(fields[6], "UTF-8"));
		assertTrue(messages.get(1).startsWith("SmartIAPAgent m ok:store=samsung&platform=android&purchaseData="));
		server.stop(0);

		// A cancelled result is reported as h with the game id, and no m or n follows.
		relayPurchaseResult(Activity.RESULT_CANCELED, ITEM);
		assertEquals(Arrays.asList("SmartIAPAgent h gem"), Device.messages());
		relayPurchaseResult(Activity.RESULT_OK, new JSONObject(ITEM).put("mItemId", "").toString());
		// A result object without its item id takes the one of the intent; the server is gone now.
		List<String> again = Device.until("SmartIAPAgent n");
		assertTrue(again.get(0).startsWith("SmartIAPAgent f gem|||1700000000|||"));
		assertEquals("SmartIAPAgent n Failed to connect to server.", again.get(1));
	}

	@Test
	public void linkedAccountBindsTheServiceAndRestoresEveryOwnedItem() throws Exception {
		game = Device.startGame();
		Device.install("com.sec.android.iap", "Samsung IAP");
		iapService();
		// Twenty rows that differ only in mItemId, sam_1 to sam_20, so each restored f message is
		// distinct.
		final List<String> owned = new ArrayList<String>();
		for (int i = 1; i <= 20; i++)
			owned.add(new JSONObject(ITEM).put("mItemId", "sam_" + i).toString());
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService"), new IAPConnector.Stub() {
					// Each overload of a answers with status 0 and a row list: this one with no
					// rows, the next with only the first row.
					public Bundle a(int mode) {
						return answer(new ArrayList<String>());
					}

					public Bundle a(int mode, String packageName, String group, int from, int to, String type) {
						return answer(owned.subList(0, 1));
					}

					// from and to are 1-based and inclusive here: from 16, to 30 gives subList(15,
					// 20), rows sam_16 to sam_20, and a window past the end is clipped to the
					// list.
					public Bundle a(String packageName, String group, int from, int to, String fromDate, String toDate) {
						return answer(owned.subList(from - 1, Math.min(to, owned.size())));
					}
				});
		com.evvivan.u3d.plugins.smartiap.SmartIapAgent iap = com.evvivan.u3d.plugins.smartiap.SmartIapAgent.getInstance();
		// Null for every list and URL: restoring needs no mapping and no server.
		iap.init(4, null, "group-1", true, null, null, null, null, false, null);
		Device.messages();
		// The account activity's OK binds the service; a restore and a bind after a disconnect report every owned item again.
		for (int round = 0; round < 3; round++) {
			if (round == 1) {
				iap.queryPurchases();
			} else {
				// 19769 with -1 is the account activity's OK in the relay's format; disconnecting
				// first makes round 2 bind again rather than reuse round 0's binding.
				SmartIapAgent.getInstance().disconnect();
				iap.consume("19769|||-1|||");
			}
			List<String> messages = new ArrayList<String>();
			HashSet<String> restored = new HashSet<String>();
			// Polls up to 500 × 10 ms until twenty distinct f messages have arrived; each key is
			// the text before the first |||, the item id with its message prefix.
			for (int i = 0; i < 500 && restored.size() < 20; i++, Thread.sleep(10))
				for (String message : Device.messages())
					if (messages.add(message) && message.startsWith("SmartIAPAgent f "))
						restored.add(message.split("\\|\\|\\|")[0]);
			// A bind reports a and b first; round 1 binds nothing, so its opening messages are not
			// checked.
			if (round != 1)
				assertEquals(Arrays.asList("SmartIAPAgent a true|||0", "SmartIAPAgent b true|||0"), messages.subList(0, 2));
			assertEquals(20, restored.size());
		}
	}

	/**
	 * Builds the reply the stub returns: status 0 and the rows as RESULT_LIST, copied so no
	 * subList view is handed out.
	 */
	private static Bundle answer(List<String> rows) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", 0);
		bundle.putStringArrayList("RESULT_LIST", new ArrayList<String>(rows));
		return bundle;
	}

	@Test
	public void adaptersFillTheirRows() throws Exception {
		init(null);
		// Both adapters get the samsung_iap_item layout id from the game's resources.
		int row = game.get().getResources().getIdentifier("samsung_iap_item", "layout", game.get().getPackageName());
		ArrayList<OwnedProduct> products = new ArrayList<OwnedProduct>(Arrays.asList(new OwnedProduct(ITEM)));
		View product = new ProductAdapter(game.get(), row, products).getView(0, null, new FrameLayout(game.get()));
		ArrayList<OwnedItem> owned = new ArrayList<OwnedItem>(Arrays.asList(new OwnedItem(ITEM)));
		View item = new OwnedItemAdapter(game.get(), row, owned).getView(0, null, new FrameLayout(game.get()));
		assertEquals(Arrays.asList("Gem", "$1.50", "A gem", "Gem", "$1.50"), Arrays.asList(text(product, "itemName"),
				text(product, "itemPriceString"), text(product, "itemDescription"), text(item, "itemName"), text(item, "itemPriceString")));
		assertTrue(text(item, "purchaseDate").endsWith(" (paymentId : PAY-1)"));
		// getPrice gives the double 1.5, printed as 1.5, followed by the currency unit $.
		assertEquals("1.5$", String.valueOf(products.get(0).getPrice()) + products.get(0).getCurrency());
	}

	private String text(View row, String id) {
		// Finds the TextView by its id name through ResourceUtil.
		return ((TextView) row.findViewById(ResourceUtil.getResourceId(id, "id"))).getText().toString();
	}
}
