/*
 * Drives the Google branch of SmartIapAgent end to end under Robolectric, with a fake
 * InAppBillingService bound in place of Play's and a local HttpServer standing in for the
 * verification server. setUp starts a fresh game and maps the bind before init runs, because init
 * binds at once. purchaseScreen then plays the user's part by turning the pending purchase intent
 * into a result. The one test walks through setup with a rejected key and an accepted key, a
 * cancelled purchase and a paid one, acknowledgement with and without the server, consumption, and
 * a device whose billing bind fails.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.evvivan.u3d.plugins.Device;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.evvivan.u3d.plugins.smartiap.SmartIapAgent;
import com.sun.net.httpserver.HttpServer;

import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {

	private static final String TEST_SKU = "android.test.purchased";

	private ActivityController<NPUnityPlayerActivity> game;
	private InAppBillingService play;

	/**
	 * Each call builds a new game and a new fake service, while the agents stay the singletons
	 * returned by getInstance.
	 */
	private void setUp(String key, String serverUrl) throws Exception {
		game = Device.startGame();
		play = new InAppBillingService(game.get());
		play.addProduct("gold", "inapp", "Gold", "100 gold", "$0.99");
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		// Store 2 selects Google, as the o message in the assertions shows.
		SmartIapAgent.getInstance().init(2, key, "", false, new String[] { "gold" }, new String[] { TEST_SKU }, null, null, false, serverUrl);
	}

	/** The player on Play's purchase screen; the game's activity gets the result. */
	private void purchaseScreen() {
		// Runs what init and purchase posted to the main thread, so the purchase screen's intent
		// sender has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Unwraps the last intent-sender request down to the intent that the fake service built
		// for its purchase screen.
		Intent screen = shadowOf(((RoboIntentSender) shadowOf(game.get()).getLastIntentSenderRequest().intentSender).getPendingIntent()).getSavedIntent();
		Intent data = play.purchaseResult(screen);
		// 19764 is the request code the dispatcher relays as a GoogleIABAgent result.
		game.get().onActivityResult(19764, InAppBillingService.resultCode(data), data);
	}

	@Test
	public void setupPurchaseConsumeAndServerQuery() throws Exception {
		// With this key, setup reports a and b as false with -9999, and no c message follows.
		setUp("bm90IGEga2V5", null);
		assertEquals(Arrays.asList("SmartIAPAgent o 2|||", "SmartIAPAgent a false|||-9999", "SmartIAPAgent b false|||-9999"), Device.messages());

		HttpServer server = Device.server();
		// A real RSA public key, X.509-encoded and in Base64 on one line, which setup accepts with
		// code 0.
		String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		setUp(key, Device.url(server));
		assertEquals(Arrays.asList("SmartIAPAgent o 2|||", "SmartIAPAgent a true|||0", "SmartIAPAgent b true|||0", "SmartIAPAgent c "),
				Device.until("SmartIAPAgent c"));
		SmartIapAgent store = SmartIapAgent.getInstance();
		assertEquals("Gold|||100 gold|||$0.99|||gold", store.getProductInfo("gold"));

		store.purchase("gold", "p1");
		purchaseScreen();
		assertEquals(Arrays.asList("SmartIAPAgent h gold"), Device.messages());

		// Prepares the fake so the next purchase of TEST_SKU completes with an f message instead
		// of h.
		play.pay(TEST_SKU, "");
		store.purchase(TEST_SKU, "player|7");
		purchaseScreen();
		// The -1 limit keeps trailing empty fields, so index 7 exists even when it holds the empty
		// string.
		String[] fields = Device.messages().get(0).substring("SmartIAPAgent f ".length()).split("\\|\\|\\|", -1);
		// The payload player|7 comes back URL-encoded as player%7C7, so its bar cannot be mistaken
		// for the ||| separator.
		assertEquals(Arrays.asList(TEST_SKU, "ORDER-1", game.get().getPackageName(), "0", "token-1", "", "player%7C7"),
				Arrays.asList(fields[0], fields[2], fields[3], fields[4], fields[5], fields[7], fields[8]));
		assertTrue(fields[6].startsWith("%7B%22orderId%22"));
		// Here the payload is not encoded, and a single bar is not a separator, so owned[5] is 2
		// and owned[6] is the raw player|7.
		String[] owned = GoogleIabAgent.getInstance().getOwnedItemDetails(TEST_SKU).split("\\|\\|\\|");
		assertEquals(Arrays.asList(TEST_SKU, "ORDER-1", "token-1", "0", "2|||player|7"),
				Arrays.asList(owned[0], owned[1], owned[2], owned[3], owned[5] + "|||" + owned[6]));

		GoogleIabAgent.getInstance().acknowledgePurchase(TEST_SKU);
		assertTrue(Device.until("SmartIAPAgent m").get(0).startsWith("SmartIAPAgent m ok:store=google&platform=android&purchaseData=%7B"));
		server.stop(0);
		// With the server stopped, the same acknowledgement ends in an n message instead of m.
		GoogleIabAgent.getInstance().acknowledgePurchase(TEST_SKU);
		assertEquals(Arrays.asList("SmartIAPAgent n Failed to connect to server."), Device.until("SmartIAPAgent n"));

		store.consume(TEST_SKU);
		// Consumption finishes off the test thread, so this polls the fake for up to 200 × 10 ms
		// before asserting.
		for (int i = 0; i < 200 && play.owns(TEST_SKU); i++)
			Thread.sleep(10);
		assertFalse(play.owns(TEST_SKU));
		assertEquals("", GoogleIabAgent.getInstance().getOwnedItemDetails(TEST_SKU));

		// A device without Play: the bind fails, and later calls report failures instead of crashing.
		shadowOf(game.get().getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		setUp(key, null);
		// Response 3 is reported in both a and b once the bind is refused.
		assertEquals(Arrays.asList("SmartIAPAgent o 2|||", "SmartIAPAgent a false|||3", "SmartIAPAgent b false|||3"), Device.until("SmartIAPAgent a"));
		SmartIapAgent.getInstance().consume("gold");
		SmartIapAgent.getInstance().queryPurchases();
		assertEquals(Arrays.asList("SmartIAPAgent n Billing service unavailable on device. (response: 3:Billing Unavailable)"),
				Device.until("SmartIAPAgent n"));
	}
}
