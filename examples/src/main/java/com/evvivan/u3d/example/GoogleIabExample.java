/*
 * Drives the Google Play billing agent: setup, SKU queries, purchases, inventory refresh, restores
 * through a local server, consumption, and a device without Play. InAppBillingService is bound in
 * place of Play's service, so every billing call reaches the products and payments added here.
 * purchaseScreen answers each purchase screen the agent starts and relays the resulting Unity
 * message back to the agent. The agent is a singleton whose static instance field is reset by
 * reflection whenever a fresh setup is needed. Waits use Game.until with message prefixes, because
 * the agent works on other threads.
 */
package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;
import com.evvivan.u3d.plugins.google.iab.UnityBillingAgent;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowToast;

/** 004_iab: Google Play billing as a game script drives it, on the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIabExample {

	/**
	 * Set at the start of run; purchaseScreen reads its activity's last IntentSender request.
	 */
	private ActivityController<NPUnityPlayerActivity> game;
	/**
	 * Holds the products and payments; the agent reaches it through bindService.
	 */
	private InAppBillingService play;

	/**
	 * The player answers Play's purchase screen. With SmartIAP in the game, 002 hands the result to
	 * its google.iab.NPActivity; without it, the game relays 002's Unity message to the agent.
	 */
	private void purchaseScreen() throws Exception {
		Game.idle();
		// The last IntentSender the activity asked to start wraps a PendingIntent, and its saved
		// intent is the purchase screen's request.
		Intent screen = shadowOf(((RoboIntentSender) shadowOf(game.get()).getLastIntentSenderRequest().intentSender).getPendingIntent()).getSavedIntent();
		Intent data = play.purchaseResult(screen);
		// The count is taken before the result, so only messages produced by this result are
		// relayed.
		int sent = UnityPlayer.messages.size();
		// Request code 19764 is the same one SmartIapExample's playScreen uses for Play's screen.
		game.get().onActivityResult(19764, InAppBillingService.resultCode(data), data);
		for (String message : UnityPlayer.messages.subList(sent, UnityPlayer.messages.size()))
			if (message.startsWith("GoogleIABAgent onActivityResult "))
				UnityBillingAgent.getInstance().onActivityResult(message.substring("GoogleIABAgent onActivityResult ".length()));
		Game.idle();
	}

	@Test
	public void run() throws Exception {
		game = Game.start(new Intent());
		play = new InAppBillingService(game.get());
		play.addProduct("gold_100", "inapp", "100 Gold", "A bag of gold", "$0.99");
		play.addProduct("no_ads", "inapp", "No ads", "Removes the ads", "$2.99");
		play.addProduct("vip_month", "subs", "VIP", "VIP for a month", "$4.99");
		// Binding to this component returns play, so all of the agent's billing calls land in it.
		shadowOf(game.get().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		HttpServer server = Game.server("/verify");
		String serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
		// The game's own key pair from Play's console: the agent gets the public half.
		String publicKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		UnityBillingAgent agent = UnityBillingAgent.getInstance();
		String[] consumables = { "gold_100" };
		String[] managed = { "no_ads", "android.test.purchased" };
		String[] subscriptions = { "vip_month" };

		Game.step("G1 setup with a key that is no key (toast only)");
		// This key string is not a usable key, so setup stops and only the toast is printed.
		agent.startSetup("MIIBIjANBgkq", consumables, managed, subscriptions, serverUrl);
		Game.idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// A second setup needs a fresh agent: the game restarts.
		java.lang.reflect.Field instance = UnityBillingAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		agent = UnityBillingAgent.getInstance();
		Game.step("G1 setup with the game's key: billing, subscriptions, inventory");
		agent.startSetup(publicKey, consumables, managed, subscriptions, serverUrl);
		// until also returns on timeout, so the step goes on even if no message arrives.
		Game.until("GoogleIABAgent c");

		Game.step("G4 SKU details of gold_100, vip_month and unknown_sku");
		System.out.println("'" + agent.getSkuDetails("gold_100") + "' '" + agent.getSkuDetails("vip_month") + "' '" + agent.getSkuDetails("unknown_sku") + "'");

		Game.step("G2 buy gold_100 without paying (the player cancels), the paid test product (kept), no_ads paid with a forged signature");
		agent.launchPurchaseFlow("gold_100", "player-42");
		purchaseScreen();
		// Paying before launchPurchaseFlow means the purchase screen finds the test product paid;
		// gold_100 was never paid, so its screen ends cancelled.
		play.pay("android.test.purchased", "");
		agent.launchPurchaseFlow("android.test.purchased", "player-42");
		purchaseScreen();
		play.pay("no_ads", "Zm9yZ2Vk");
		// A null payload shows the purchase flow running without player data.
		agent.launchPurchaseFlow("no_ads", null);
		purchaseScreen();

		Game.step("G4 refresh the inventory; purchase info of the test product and of gold_100 (not owned)");
		agent.refreshInventory();
		Game.until("GoogleIABAgent c");
		System.out.println("'" + agent.getPurchaseInfo("android.test.purchased") + "' '" + agent.getPurchaseInfo("gold_100") + "'");

		Game.step("G4/G5 restore the test product through the game's server; again with the server gone; restore of no_ads (not owned)");
		agent.restorePurchase("android.test.purchased");
		Game.until("GoogleIABAgent m");
		// The server is stopped before the second restore, so that request cannot reach it.
		server.stop(0);
		agent.restorePurchase("android.test.purchased");
		Game.until("GoogleIABAgent n");
		agent.restorePurchase("no_ads");
		Game.idle();

		Game.step("G3 consumeSku on the test product and on no_ads (not owned)");
		agent.consumeSku("android.test.purchased");
		agent.consumeSku("no_ads");
		// Consumption runs off the main thread, so ownership is polled for at most 1 s (100 × 10
		// ms).
		for (int i = 0; i < 100 && play.owns("android.test.purchased"); i++)
			Thread.sleep(10);
		System.out.println("owned: " + play.owns("android.test.purchased") + ", purchase info: '" + agent.getPurchaseInfo("android.test.purchased") + "'");

		Game.step("G2/G3 a retry after an error (notifyPurchaseError) as a type-0 item: paid, reported, consumed at once");
		play.pay("android.test.purchased", "");
		// The product is paid just before, so the flow that notifyPurchaseError starts is answered
		// by the next purchaseScreen.
		agent.notifyPurchaseError("android.test.purchased", 0, "retry");
		purchaseScreen();
		for (int i = 0; i < 100 && play.owns("android.test.purchased"); i++)
			Thread.sleep(10);
		System.out.println("owned: " + play.owns("android.test.purchased"));

		Game.step("G1/G2/G4 the game restarts on a device without Play: setup fails, then refresh, buy and consume fail without a crash");
		instance.set(null, null);
		agent = UnityBillingAgent.getInstance();
		// Declaring the bind action unbindable makes bindService fail, as it would on a device
		// without Play.
		shadowOf(game.get().getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		agent.startSetup(publicKey, consumables, managed, subscriptions, serverUrl);
		Game.until("GoogleIABAgent b");
		agent.refreshInventory();
		Game.until("GoogleIABAgent n");
		agent.launchPurchaseFlow("gold_100", null);
		// These calls come after the failed setup, and the final idle lets any queued failure
		// handling finish.
		agent.consumeSku("gold_100");
		Game.idle();
	}
}
