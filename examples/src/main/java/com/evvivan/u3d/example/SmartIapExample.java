/*
 * Drives SmartIapAgent against three stores in turn (Google Play, Amazon and Samsung) and finally
 * in automatic mode, on one device whose installed packages, Play products and Amazon items
 * persist across restarts. restart clears the static instance field of all four agents, so every
 * init starts from fresh agents. Purchase screens are answered by playScreen for Play, and by
 * samsungScreen and samsungAccountScreen for Samsung. The Samsung helpers relay the last Unity
 * message back into the agent's consume, as the game script would. Game.until waits on message
 * prefixes, because store work happens on other threads.
 */
package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.InAppBillingService;
import com.evvivan.u3d.plugins.amazon.iap.AmazonIapAgent;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.evvivan.u3d.plugins.google.iab.GoogleIabAgent;
import com.evvivan.u3d.plugins.smartiap.SmartIapAgent;
import com.sec.android.iap.IAPConnector;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;

/** 001_plugins: SmartIAP as a game script drives it, on the Google Play, Amazon and Samsung IAP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SmartIapExample {

	/**
	 * Set at the start of run; the helpers use its activity for results, started activities and
	 * the package manager.
	 */
	private ActivityController<NPUnityPlayerActivity> game;

	/** The game starts again: the agents are new, the device and its stores stay. */
	private static void restart() throws Exception {
		// Each entry is appended to com.evvivan.u3d.plugins. to form the class name, so a class
		// that is not found makes Class.forName throw and the test fail.
		for (String agent : new String[] { "smartiap.SmartIapAgent", "samsung.iap.SmartIapAgent", "amazon.iap.AmazonIapAgent", "google.iab.GoogleIabAgent" }) {
			Field instance = Class.forName("com.evvivan.u3d.plugins." + agent).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private void install(String packageName, String label) {
		// The package carries a label and a fixed signature, so detection code that reads the
		// package info finds complete entries.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		// Installed through the shadow package manager, so the package stays for the rest of the
		// test across restarts.
		shadowOf(game.get().getPackageManager()).installPackage(info);
	}

	private void playScreen(InAppBillingService play) {
		Game.idle();
		// Same lookup as GoogleIabExample: the saved intent behind the last IntentSender request
		// is the purchase screen.
		Intent screen = shadowOf(((RoboIntentSender) shadowOf(game.get()).getLastIntentSenderRequest().intentSender).getPendingIntent()).getSavedIntent();
		Intent data = play.purchaseResult(screen);
		// Request code 19764 routes the answer to the Play purchase flow.
		game.get().onActivityResult(19764, InAppBillingService.resultCode(data), data);
	}

	/** Samsung's purchase screen answers through 002; the game relays SmartIAP's Unity message. */
	private void samsungScreen(int resultCode, String itemId, String resultObject) {
		// STATUS_CODE 0 is sent alongside ITEM_ID and RESULT_OBJECT in every call, so only
		// resultCode and the result text vary.
		game.get().onActivityResult(19768, resultCode, new Intent().putExtra("ITEM_ID", itemId).putExtra("STATUS_CODE", 0)
				.putExtra("RESULT_OBJECT", resultObject));
		// The last Unity message is taken as the relay, and the text after the prefix becomes
		// consume's argument.
		String relayed = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		SmartIapAgent.getInstance().consume(relayed.substring("SmartIAPAgent onActivityResult ".length()));
	}

	/** The account screen's answer through 002, relayed by the game. */
	private void samsungAccountScreen(int resultCode) {
		// The account screen's answer carries no data.
		game.get().onActivityResult(19769, resultCode, null);
		String relayed = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		SmartIapAgent.getInstance().consume(relayed.substring("SmartIAPAgent onActivityResult ".length()));
	}

	/**
	 * Builds the shape the IAPConnector overrides below return: STATUS_CODE 0 and a RESULT_LIST of
	 * JSON rows.
	 */
	private static Bundle samsungAnswer(List<String> rows) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", 0);
		// The rows are copied, so later changes to the caller's list do not change a bundle
		// already built.
		bundle.putStringArrayList("RESULT_LIST", new ArrayList<String>(rows));
		return bundle;
	}

	@Test
	public void run() throws Exception {
		game = Game.start(new Intent());
		HttpServer server = Game.server("/verify");
		String serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
		SmartIapAgent iap = SmartIapAgent.getInstance();
		String[] consume = { "gold", "android.test.purchased" };
		String[] manage = { "sword" };
		String[] subs = { "vip" };

		// The device: Google Play and the Amazon Appstore are installed, and the stores sell these.
		install("com.android.vending", "Google Play");
		install("com.amazon.venezia", "Amazon Appstore");
		// Play products are added only for gold and sword. The test product is covered through
		// play.pay, and vip is sold only by Amazon.
		InAppBillingService play = new InAppBillingService(game.get());
		play.addProduct("gold", "inapp", "Gold", "100 gold", "$0.99");
		play.addProduct("sword", "inapp", "Sword", "A sword", "$1.99");
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		// The Amazon items cover all three types: gold consumable, sword entitled and vip
		// subscription.
		PurchasingManager.addItem(new Item("gold", Item.ItemType.CONSUMABLE, "$0.99", "Gold", "100 gold"));
		PurchasingManager.addItem(new Item("sword", Item.ItemType.ENTITLED, "$1.99", "Sword", "A sword"));
		PurchasingManager.addItem(new Item("vip", Item.ItemType.SUBSCRIPTION, "$4.99", "VIP", "Monthly"));
		// A fresh RSA key pair is made each run; only the public half, Base64 without line breaks,
		// goes to init.
		String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

		Game.step("S1/S4 Google Play (store 2) with a key that is no key");
		// This key is not a usable public key; restart follows because init runs only on fresh
		// agents.
		iap.init(2, "bm8ga2V5", "", false, consume, manage, subs, null, false, serverUrl);
		restart();
		iap = SmartIapAgent.getInstance();
		Game.step("S1/S4 Google Play with the game's key: billing, subscriptions (each reported as a), inventory");
		iap.init(2, key, "", false, consume, manage, subs, null, false, serverUrl);
		Game.until("SmartIAPAgent c");
		// "nothing" is no product in any store, so the second info shows the unknown case.
		System.out.println("product info: '" + iap.getProductInfo("gold") + "' '" + iap.getProductInfo("nothing") + "'");
		Game.step("S2/S4 buy gold unpaid (cancelled), the paid test product; its owned details; ask the server; consume it");
		iap.purchase("gold", "player-1");
		playScreen(play);
		play.pay("android.test.purchased", "");
		// The test product is paid first; playScreen then answers the screen for the purchase this
		// call starts.
		GoogleIabAgent.getInstance().onPurchaseError("android.test.purchased", 2, "player-1");
		playScreen(play);
		System.out.println("owned: " + GoogleIabAgent.getInstance().getOwnedItemDetails("android.test.purchased"));
		// acknowledgePurchase is followed by a wait for a message starting with "SmartIAPAgent m"
		// before consume runs.
		GoogleIabAgent.getInstance().acknowledgePurchase("android.test.purchased");
		Game.until("SmartIAPAgent m");
		iap.consume("android.test.purchased");
		// Consumption runs off the main thread, so ownership is polled for at most 1 s (100 × 10
		// ms).
		for (int i = 0; i < 100 && play.owns("android.test.purchased"); i++)
			Thread.sleep(10);
		iap.queryPurchases();
		Game.until("SmartIAPAgent c");
		System.out.println("owned after consume: '" + GoogleIabAgent.getInstance().getOwnedItemDetails("android.test.purchased") + "'");

		restart();
		iap = SmartIapAgent.getInstance();
		Game.step("S1/S5 Amazon (store 3): SDK available in sandbox mode, items, user");
		iap.init(3, null, null, false, consume, manage, subs, null, false, serverUrl);
		Game.until("SmartIAPAgent c");
		System.out.println("item info: '" + iap.getProductInfo("sword") + "' '" + iap.getProductInfo("nothing") + "'");
		Game.step("S2/S5 buy gold unpaid, the sword paid (verified by the server), the sword again, then query vip");
		iap.purchase("gold", "player-1");
		Game.until("SmartIAPAgent g");
		// Paying before the purchase makes the sword purchase succeed, while gold stays unpaid.
		PurchasingManager.pay("sword");
		iap.purchase("sword", "player-1");
		Game.until("SmartIAPAgent m");
		// The sword is entitled and already bought, so this second purchase shows the
		// already-owned case.
		iap.purchase("sword", "player-1");
		Game.until("SmartIAPAgent i");
		PurchasingManager.pay("vip");
		iap.purchase("vip", null);
		Game.until("SmartIAPAgent m");
		iap.queryProducts(new String[] { "vip" });
		Game.idle();
		restart();
		iap = SmartIapAgent.getInstance();
		// No server URL this time, and the vip bought above should still appear after the restart.
		iap.init(3, null, null, false, consume, manage, subs, null, false, null);
		Game.until("SmartIAPAgent e");
		// Each round sleeps 10 ms and idles the main looper, for at most 100 rounds, until vip's
		// periods arrive.
		for (int i = 0; i < 100 && AmazonIapAgent.getInstance().getSubscriptionPeriods("vip").isEmpty(); i++) {
			Thread.sleep(10);
			Game.idle();
		}
		System.out.println("vip periods after a restart: " + AmazonIapAgent.getInstance().getSubscriptionPeriods("vip"));

		restart();
		iap = SmartIapAgent.getInstance();
		Game.step("S1/S6 Samsung (store 4) without a group id, then without the IAP service");
		// The group id is empty here; the next init after restart supplies one.
		iap.init(4, null, "", true, consume, manage, subs, null, false, serverUrl);
		restart();
		iap = SmartIapAgent.getInstance();
		// The "sam_gold:gold" pair is read back through resolveProductId at the end of this part.
		iap.init(4, null, "100000012345", true, consume, manage, subs, new String[] { "sam_gold:gold" }, false, serverUrl);
		Game.idle();
		Game.step("S2/S6 buy gold with no Samsung IAP app: Samsung Apps opens at it");
		iap.purchase("gold", "player-1");
		Game.idle();
		// getNextStartedActivity returns the intent the purchase started, and its data string is
		// printed.
		System.out.println("started: " + shadowOf(game.get()).getNextStartedActivity().getDataString());
		Game.step("S6 the purchase screen's results relayed by the game: paid, cancelled, then no data at all");
		// One purchase result reused below, both for the paid and cancelled screens and for the
		// owned rows.
		String result = "{\"mItemId\":\"sam_gold\",\"mItemName\":\"Gold\",\"mItemDesc\":\"100 gold\",\"mItemPrice\":\"0.99\","
				+ "\"mItemPriceString\":\"$0.99\",\"mCurrencyUnit\":\"$\",\"mItemImageUrl\":\"\",\"mItemDownloadUrl\":\"\",\"mReserved1\":\"\","
				+ "\"mReserved2\":\"\",\"mPaymentId\":\"PAY-7\",\"mPurchaseId\":\"P-7\",\"mVerifyUrl\":\"https://verify\",\"mPurchaseDate\":\"1700000000000\"}";
		samsungScreen(Activity.RESULT_OK, "sam_gold", result);
		Game.until("SmartIAPAgent m");
		samsungScreen(Activity.RESULT_CANCELED, "sam_gold", result);
		Game.idle();
		// Null data; the relay is taken from the last Unity message, as samsungScreen does.
		game.get().onActivityResult(19768, Activity.RESULT_CANCELED, null);
		iap.consume(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).substring("SmartIAPAgent onActivityResult ".length()));
		Game.idle();
		System.out.println("resolveProductId: sam_gold -> " + iap.resolveProductId("sam_gold") + ", gold -> " + iap.resolveProductId("gold"));

		restart();
		iap = SmartIapAgent.getInstance();
		Game.step("S6 with the Samsung IAP app and service present, its signature check stops the flow");
		install("com.sec.android.iap", "Samsung IAP");
		// The service is registered with an intent filter so an intent for that action resolves to
		// it.
		ComponentName service = new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService");
		shadowOf(game.get().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(game.get().getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.sec.android.iap.service.iapService"));
		iap.init(4, null, "100000012345", true, consume, manage, subs, null, false, serverUrl);
		Game.idle();
		Game.step("S6 the account screen says OK: the service binds and the owned sword comes back (gold is consumable), "
				+ "again on queryPurchases; then the account screen is cancelled");
		final List<String> owned = new ArrayList<String>();
		// Both rows share the result above and differ in item id and mType; the second is renamed
		// sam_sword.
		owned.add(new JSONObject(result).put("mType", "00").toString());
		owned.add(new JSONObject(result).put("mItemId", "sam_sword").put("mType", "02").toString());
		// Binding to the Samsung service now returns this Stub, so the agent's service calls reach
		// the overrides below.
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(service, new IAPConnector.Stub() {
			// The overload taking one int answers with an empty list; the other two return the
			// owned rows.
			public Bundle a(int mode) {
				return samsungAnswer(new ArrayList<String>());
			}

			public Bundle a(int mode, String packageName, String group, int from, int to, String type) {
				return samsungAnswer(owned);
			}

			public Bundle a(String packageName, String group, int from, int to, String fromDate, String toDate) {
				return samsungAnswer(owned);
			}
		});
		samsungAccountScreen(Activity.RESULT_OK);
		Game.until("SmartIAPAgent f");
		iap.queryPurchases();
		Game.until("SmartIAPAgent f");
		// A cancelled account screen is sent after the service has bound and answered.
		samsungAccountScreen(Activity.RESULT_CANCELED);
		Game.idle();

		restart();
		iap = SmartIapAgent.getInstance();
		Game.step("S1/S3 auto (no installer): every store starts; Amazon's SDK settles test mode, then a and b go once");
		// Store 0 runs with the no-key string and a null server URL.
		iap.init(0, "bm8ga2V5", "", false, consume, manage, subs, null, false, null);
		Game.until("SmartIAPAgent b");
		// The server is stopped only here because the Play and Amazon steps above use it.
		server.stop(0);
	}
}
