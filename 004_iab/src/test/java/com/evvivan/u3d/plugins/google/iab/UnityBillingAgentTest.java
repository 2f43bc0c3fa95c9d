/*
 * Robolectric tests that drive UnityBillingAgent against a fake InAppBillingService, bound in
 * place of the store app. They check what the agent sends to Unity by reading
 * UnityPlayer.messages, which holds strings of the form "GoogleIABAgent <method> <args>".
 * startGame runs before every test and is called again inside some tests to get a fresh game. Work
 * the agent does off the main thread is waited for with bounded loops that idle the main looper or
 * sleep until the fake's ownership changes.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityBillingAgentTest {

	/**
	 * This SKU is never registered with addProduct, yet it is passed to startSetup and paid for in
	 * several tests.
	 */
	private static final String TEST_SKU = "android.test.purchased";

	private ActivityController<NPUnityPlayerActivity> game;
	private InAppBillingService billing;
	private UnityBillingAgent agent;
	private String publicKey;
	private HttpServer server;

	@Before
	public void startGame() throws Exception {
		// Clearing both singletons' static instance fields means each run of startGame gets a new
		// agent, not one still holding the previous activity's helper and inventory.
		for (String singleton : new String[] { "com.evvivan.u3d.plugins.common.AgentDispatcher", UnityBillingAgent.class.getName() }) {
			Field instance = Class.forName(singleton).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The message list is static, so clearing it stops one test's messages from leaking into
		// the next.
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(NPUnityPlayerActivity.class).setup();
		billing = new InAppBillingService(game.get());
		billing.addProduct("gold", "inapp", "Gold", "100 gold", "$0.99");
		billing.addProduct("sword", "inapp", "Sword", "A sword", "$1.99");
		billing.addProduct("vip", "subs", "VIP", "Monthly", "$4.99");
		// Bind requests to this component resolve to the in-process fake, so every billing call
		// the agent makes reaches `billing`.
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		// A fresh RSA public key in Base64 without line breaks. The private half is discarded.
		publicKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		agent = UnityBillingAgent.getInstance();
	}

	@After
	public void stopServer() {
		// Only one test starts a server, and stop(0) stops it without any delay.
		if (server != null)
			server.stop(0);
	}

	private void grant() {
		// The deny test shows that without BILLING, setup leaves the helper null and sends
		// nothing.
		shadowOf(game.get().getApplication()).grantPermissions("com.android.vending.BILLING", permission.INTERNET);
	}

	/** Runs the main looper until a message to method arrives; returns the messages since the last call. */
	private static List<String> until(String method) throws InterruptedException {
		// The loop runs at most 500 rounds of idle plus a 10 ms sleep, roughly five seconds. On
		// timeout it returns whatever has arrived instead of failing, so the caller's assertEquals
		// shows the mismatch.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean arrived = false;
			for (String message : UnityPlayer.messages)
				arrived |= message.startsWith("GoogleIABAgent " + method + " ");
			if (arrived)
				break;
			Thread.sleep(10);
		}
		// The messages are copied before clearing, so the next call only sees newer messages.
		List<String> messages = new ArrayList<String>(UnityPlayer.messages);
		UnityPlayer.messages.clear();
		return messages;
	}

	private List<String> setUp(String serverUrl) throws InterruptedException {
		grant();
		// The first test shows setup sending a, then b, then c, so waiting for c covers the whole
		// setup.
		agent.startSetup(publicKey, new String[] { "gold" }, new String[] { "sword", TEST_SKU }, new String[] { "vip" }, serverUrl);
		return until("c");
	}

	/** The player on Play's purchase screen; the game relays the activity result that 002 sends to Unity. */
	private Intent lastScreen() {
		// Idling first lets the agent's posted purchase flow start its intent sender before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// This follows the last IntentSender request to its PendingIntent and the Intent saved in
		// it, which is the screen the fake then answers.
		return shadowOf(((RoboIntentSender) shadowOf(game.get()).getLastIntentSenderRequest().intentSender).getPendingIntent()).getSavedIntent();
	}

	private void purchaseScreen() {
		Intent screen = lastScreen();
		Intent data = billing.purchaseResult(screen);
		// The fake derives both the result code and the data from the screen intent. The activity
		// then queues a message for Unity, which the test takes as the last message and feeds back
		// to the agent without its prefix.
		game.get().onActivityResult(19764, InAppBillingService.resultCode(data), data);
		String message = UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1);
		agent.onActivityResult(message.substring("GoogleIABAgent onActivityResult ".length()));
		// Idling runs the callbacks that the agent posted, so that the callers' assertions see
		// their messages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupNeedsAValidKeyAndThePermissions() throws Exception {
		grant();
		agent.startSetup("not a key", new String[0], null, null, null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Please supply the valid public key"));
		// Resets the singletons and builds a new game mid-test, so the second setup starts clean.
		startGame();
		shadowOf(game.get().getApplication()).denyPermissions("com.android.vending.BILLING");
		agent.startSetup(publicKey, new String[0], null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(agent.helper);
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void setupReportsSupportAndQueriesInventory() throws Exception {
		billing.subscriptionsSupported = false;
		// With subscriptions off, b reports false with code 3 while a reports true with 0, and
		// then c follows.
		assertEquals("[GoogleIABAgent a true|||0, GoogleIABAgent b false|||3, GoogleIABAgent c ]", setUp(null).toString());
		// The details are title, description, price and type joined by "|||". In this setup vip
		// yields an empty string.
		assertEquals("Gold|||100 gold|||$0.99|||inapp", agent.getSkuDetails("gold"));
		assertEquals("", agent.getSkuDetails("vip"));

		startGame();
		// The bind now fails, so a and b both report code 3 and no c follows. Refresh and purchase
		// then fail with messages, and consume sends nothing.
		shadowOf(game.get().getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		grant();
		agent.startSetup(publicKey, new String[] { "gold" }, null, null, null);
		assertEquals("[GoogleIABAgent a false|||3, GoogleIABAgent b false|||3]", until("b").toString());
		agent.refreshInventory();
		assertEquals("[GoogleIABAgent n Billing service unavailable on device. (response: 3:Billing Unavailable)]", until("n").toString());
		agent.launchPurchaseFlow("gold", null);
		assertEquals("[GoogleIABAgent g gold|||Billing is not supported for this package.]", until("g").toString());
		agent.consumeSku("gold");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void purchasesAreCancelledUnlessPaidAndSignaturesAreChecked() throws Exception {
		billing.subscriptionsSupported = false;
		setUp(null);
		// gold is never paid for through billing.pay, so the flow ends with h and the SKU.
		agent.launchPurchaseFlow("gold", "level 3");
		purchaseScreen();
		assertEquals("[GoogleIABAgent h gold]", UnityPlayer.messages.toString());
		UnityPlayer.messages.clear();

		// The fake attaches this fixed string as sword's signature, which does not verify against
		// publicKey, and the agent reports -1003.
		billing.pay("sword", "bm90IGEgc2lnbmF0dXJl");
		agent.launchPurchaseFlow("sword", null);
		purchaseScreen();
		assertEquals("[GoogleIABAgent g sword|||-1003]", UnityPlayer.messages.toString());
		UnityPlayer.messages.clear();

		agent.launchPurchaseFlow("vip", null);
		// vip fails before any purchase screen, so idling is enough here and purchaseScreen is not
		// needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[GoogleIABAgent g vip|||Subscription is not supported for this package.]", UnityPlayer.messages.toString());

		// The payload becomes "code|||message" with the message trimmed and URL-encoded. For
		// example, 2 and " try again " give "2|||try+again".
		agent.notifyPurchaseError("gold", 2, " try again ");
		assertEquals("2|||try+again", lastScreen().getStringExtra("developerPayload"));
	}

	@Test
	public void paidTestPurchaseIsReportedAndTypeZeroConsumed() throws Exception {
		grant();
		agent.startSetup(publicKey, new String[] { TEST_SKU }, null, null, null);
		until("c");
		// TEST_SKU is paid with an empty signature here, and the purchase is still reported with
		// f.
		billing.pay(TEST_SKU, "");
		agent.launchPurchaseFlow(TEST_SKU, "player|||7");
		purchaseScreen();
		// The limit -1 keeps trailing empty fields, so the count is exactly 9. Field 1 is left
		// unchecked.
		String[] fields = UnityPlayer.messages.get(0).substring("GoogleIABAgent f ".length()).split("\\|\\|\\|", -1);
		assertEquals(9, fields.length);
		assertEquals(TEST_SKU, fields[0]);
		assertEquals("ORDER-1", fields[2]);
		assertEquals(game.get().getPackageName(), fields[3]);
		assertEquals("0", fields[4]);
		assertEquals("token-1", fields[5]);
		assertEquals("inapp", fields[6]);
		// The payload is URL-encoded, so "player|||7" becomes "player%7C%7C%7C7" and its own
		// separators cannot break the split.
		assertEquals("player%7C%7C%7C7", fields[7]);
		assertTrue(fields[8].startsWith("%7BpurchaseData%3A%22%7B"));
		// The consume runs on another thread, so the test polls up to 200 times 10 ms for the fake
		// to drop ownership.
		for (int i = 0; i < 200 && billing.owns(TEST_SKU); i++)
			Thread.sleep(10);
		assertFalse(billing.owns(TEST_SKU));
	}

	@Test
	public void consumeRefreshRestoreAndPurchaseInfo() throws Exception {
		// Port 0 picks a free loopback port. Only the /verify path returns 200, and any other path
		// returns 403.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			boolean accepted = exchange.getRequestURI().getPath().equals("/verify");
			// The body reports whether the form begins with the store, platform and purchaseData
			// fields and whether it also carries a signature, so "valid:true:true" confirms the
			// form's shape.
			byte[] body = ((accepted ? "valid:" : "rejected:") + form.startsWith("store=google&platform=android&purchaseData=%7B")
					+ ":" + form.contains("&signature=")).getBytes("UTF-8");
			exchange.sendResponseHeaders(accepted ? 200 : 403, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		setUp("http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
		billing.pay(TEST_SKU, "");
		agent.launchPurchaseFlow(TEST_SKU, null);
		purchaseScreen();
		UnityPlayer.messages.clear();

		agent.refreshInventory();
		until("c");
		// After the refresh the info fields are SKU, order id, token at index 3 and state at index
		// 5. The purchase is still owned at this point.
		String[] info = agent.getPurchaseInfo(TEST_SKU).split("\\|\\|\\|");
		assertEquals(TEST_SKU + " ORDER-1 token-1 0", info[0] + " " + info[1] + " " + info[3] + " " + info[5]);
		assertTrue(billing.owns(TEST_SKU));

		agent.restorePurchase(TEST_SKU);
		assertEquals("[GoogleIABAgent m valid:true:true]", until("m").toString());
		// A 403 answer still arrives as m with the body text, not as an n error.
		agent.helper.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/rejected";
		agent.restorePurchase(TEST_SKU);
		assertEquals("[GoogleIABAgent m rejected:true:true]", until("m").toString());
		// With the server stopped, the connection fails and Unity gets n with this fixed message.
		server.stop(0);
		agent.restorePurchase(TEST_SKU);
		assertEquals("[GoogleIABAgent n Failed to connect to server.]", until("n").toString());

		agent.consumeSku(TEST_SKU);
		for (int i = 0; i < 200 && billing.owns(TEST_SKU); i++)
			Thread.sleep(10);
		assertFalse(billing.owns(TEST_SKU));
		// After consumption the fake no longer owns the SKU and the agent reports no purchase info
		// for it.
		assertEquals("", agent.getPurchaseInfo(TEST_SKU));
	}
}
