/*
 * Drives the AdMob agent through a sequence of script calls: banners placed, hidden, moved and
 * disposed, interstitials loaded, shown and closed, ads disabled and enabled, and size queries.
 * One activity from Game.start hosts everything. printBanner drains the main looper and then reads
 * the view tree under android.R.id.content. The field helper reads the agent's ad objects by
 * reflection so the test can fire their listener callbacks directly. All steps share the agent
 * singleton, so each step starts from the state the previous loads, hides and disposals left
 * behind.
 */
package com.evvivan.u3d.example;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvivan.u3d.plugins.google.admob.AdMobAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 003_admob: banners and interstitials as a game script drives them; the stand-in serves blank ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdMobExample {

	/**
	 * Set at the start of run and read by printBanner, so printBanner must not be called before
	 * run has started the game.
	 */
	private Activity game;

	/** The ad views on screen, as the player would see them. */
	private void printBanner() {
		// Idling first lets banner work posted to the main looper reach the view tree before it is
		// read.
		Game.idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// Only RelativeLayout children count as ad containers, and every other content child
			// is skipped.
			if (!(content.getChildAt(i) instanceof RelativeLayout))
				continue;
			ViewGroup container = (ViewGroup) content.getChildAt(i);
			for (int j = 0; j < container.getChildCount(); j++) {
				// The cast assumes every child of such a container is an AdView. The first one
				// found is printed and the method returns, so at most one banner is ever reported.
				AdView ad = (AdView) container.getChildAt(j);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
				// A rule that is set holds a non-zero value in the rules array, so the != 0 checks
				// show whether bottom or right alignment is applied.
				System.out.println("banner: " + ad.getAdSize().getWidthInPixels(game) + "x" + ad.getAdSize().getHeightInPixels(game) + " px, "
						+ (ad.getVisibility() == View.VISIBLE ? "visible" : "gone") + ", bottom=" + (lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0)
						+ " right=" + (lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) + " margins=" + lp.leftMargin + ","
						+ lp.topMargin + "," + lp.rightMargin + "," + lp.bottomMargin);
				return;
			}
		}
		System.out.println("banner: none on screen");
	}

	/** The agent's current ad, on which the test plays the ad network's or the player's events. */
	private static Object field(AdMobAgent agent, String name) throws Exception {
		// getDeclaredField sees only fields declared on AdMobAgent itself, and setAccessible lets
		// the read pass Java's access checks.
		Field field = AdMobAgent.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(agent);
	}

	@Test
	public void run() throws Exception {
		game = Game.start(new android.content.Intent()).get();
		// A fixed ANDROID_ID is stored before any ad loads, so the secure setting holds the same
		// value on every run.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7d11e0");
		AdMobAgent agent = AdMobAgent.getInstance();

		Game.step("A1 a banner before any ad unit id (toast), then the ids and test mode");
		// This call comes before any ad unit id is set, so the toast printed next is the agent's
		// answer to that case.
		agent.loadBanner(1, 0, 0, 0, "");
		Game.idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		agent.setAdUnitIds("ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/2222222222", false);
		agent.setAdUnitIds("", "", true);
		agent.setTestMode(false);

		Game.step("A2 a banner at the bottom right with margins 10,20 and extras, a hidden one at the top, one at unknown position 42");
		agent.loadBanner(1, 5, 10, 20, false, "color=blue&level=3", 1);
		printBanner();
		agent.loadBanner(2, 0, 5, 5, true, "", 0);
		printBanner();
		agent.loadBanner(0, 42, 7, 7, "");
		printBanner();
		Game.step("A2 the player clicks the banner, then the next refresh fails with code 3");
		// The field name must match the agent's own. Calling its listener directly plays the
		// network's and the player's events without any network.
		AdView banner = (AdView) field(agent, "adView");
		banner.getAdListener().onAdClicked();
		banner.getAdListener().onAdFailedToLoad(3);
		Game.idle();

		Game.step("A3 hide, show, move to the bottom centre, new margins 4,6; hide and reset, then a show that is ignored; dispose");
		agent.hideBanner();
		agent.showBanner();
		// Only the banner position and margins change here, and the printBanner below shows the
		// result.
		agent.setBannerPosition(3, 0, 0);
		agent.setBannerMargins(4, 6);
		printBanner();
		agent.hideBannerView();
		agent.showBanner();
		printBanner();
		agent.loadBanner(1, 0, 0, 0, "");
		Game.idle();
		agent.disposeBanner();
		printBanner();

		Game.step("A4 an interstitial shown at once, closed by the player; one loaded only, then shown; a show with nothing pending");
		agent.loadInterstitial("level=3");
		Game.idle();
		((InterstitialAd) field(agent, "interstitialAd")).getAdListener().onAdClosed();
		agent.loadInterstitial(true, "", 0);
		Game.idle();
		agent.showPendingInterstitial();
		agent.showPendingInterstitial();
		Game.step("A4 the player clicks it and leaves the game; a failed load; showInterstitial after a banner");
		InterstitialAd interstitial = (InterstitialAd) field(agent, "interstitialAd");
		interstitial.getAdListener().onAdClicked();
		interstitial.getAdListener().onAdLeftApplication();
		interstitial.getAdListener().onAdFailedToLoad(2);
		// A banner is loaded first so that showInterstitial runs while a banner is on screen.
		agent.loadBanner(1, 3, 0, 0, "");
		Game.idle();
		agent.showInterstitial();
		Game.idle();

		Game.step("A5 disable ads: banner, interstitial and a second disable; enable again");
		agent.disableAds();
		System.out.println("ads enabled: " + agent.isAdEnabled());
		// These loads come after disableAds, so they show how the agent handles requests while ads
		// are off.
		agent.loadBanner(1, 0, 0, 0, "");
		agent.loadInterstitial("");
		agent.disableAds();
		agent.enableAds();
		System.out.println("ads enabled: " + agent.isAdEnabled());
		agent.loadInterstitial("");
		Game.idle();

		Game.step("A6 ad sizes in pixels at density 2: banner, medium rectangle, unknown code 42");
		// All three strings go on one line, so the unknown code 42 prints next to the two known
		// sizes.
		System.out.println(agent.getAdSizeString(1) + " " + agent.getAdSizeString(2) + " " + agent.getAdSizeString(42));
	}
}
