/*
 * Robolectric tests that drive the AdMob agent through its public calls on a simulated 360 by 640
 * dp xhdpi screen. They check both the Android views it builds and the messages it sends to Unity.
 * Each test starts from a fresh agent singleton and an empty message list, and events() runs
 * pending main-looper work and then collects the messages. The tests cover manifest checks, unit
 * ids, banner placement, sizes and extras, show, hide and dispose, interstitial flows, the
 * ads-disabled switch and pixel sizes.
 */
package com.evvivan.u3d.plugins.google.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * xhdpi means a density of 2, so each dp is two pixels in adSizesInPixelsAtTheDeviceDensity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdMobAgentTest {

	private Activity activity;

	@Before
	public void startGame() throws Exception {
		// The singleton field is nulled by reflection so each test, and each restart within a
		// test, gets a new agent.
		Field instance = AdMobAgent.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UnityPlayer.messages.clear();
		// setup() takes the activity through its lifecycle to resumed, so views can be attached to
		// its content.
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// A fixed ANDROID_ID lets the hash helpers return a value instead of null.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2a1c0ffee");
		// Both permissions are granted so the permission checks pass unless a test denies one.
		shadowOf(activity.getApplication()).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE);
	}

	/** The agent with both ad unit ids set. */
	private static AdMobAgent agent() {
		AdMobAgent agent = AdMobAgent.getInstance();
		agent.setAdUnitIds("banner-unit", "interstitial-unit", false);
		return agent;
	}

	/** Unity messages since the last call, as "<method> <text>" trimmed. */
	private static List<String> events() {
		// Idling the main looper runs the tasks the agent posted to the UI thread before the
		// messages are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<String>();
		// Each message starts with the receiver name and a space, which is cut off, leaving the
		// method and its text.
		for (String message : UnityPlayer.messages)
			events.add(message.substring("AdmobAdAgent ".length()).trim());
		UnityPlayer.messages.clear();
		return events;
	}

	private static List<Integer> margins(View view) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Returned in left, top, right, bottom order.
		return Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
	}

	@Test
	public void missingManifestEntryMakesAgentUnavailable() throws Exception {
		// Each of three manifest problems must stop the load with an error toast, leave no banner
		// and send no Unity message.
		shadowOf(activity.getApplication()).denyPermissions(permission.ACCESS_NETWORK_STATE);
		agent().loadBanner(1, 0, 0, 0, "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Permission \"android.permission.ACCESS_NETWORK_STATE\" is not declared"));
		assertNull(AdMobAgent.getInstance().adView);

		// startGame is called again to reset the agent and the activity before the next missing
		// entry.
		startGame();
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, "com.google.android.gms.ads.AdActivity"));
		agent().loadInterstitial("");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Activity \"com.google.android.gms.ads.AdActivity\""));

		startGame();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("com.google.android.gms.version");
		agent().loadBanner(1, 0, 0, 0, "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Meta-data \"com.google.android.gms.version\""));
		assertNull(AdMobAgent.getInstance().adView);
		assertEquals(Arrays.asList(), events());
	}

	@Test
	public void unitIdsAndTestMode() {
		AdMobAgent agent = AdMobAgent.getInstance();
		// Before setAdUnitIds the banner id is unset, so the load only shows a toast.
		agent.loadBanner(1, 0, 0, 0, "");
		assertEquals("Error: Invalid Banner Ad Unit ID.", ShadowToast.getTextOfLatestToast());
		agent.setAdUnitIds("banner-unit", "interstitial-unit", true);
		// A blank or null id leaves the earlier one in place, while the test-mode flag is always
		// overwritten.
		agent.setAdUnitIds(" ", null, false);
		assertEquals("banner-unit", agent.bannerAdUnitId);
		assertEquals("interstitial-unit", agent.interstitialAdUnitId);
		assertFalse(agent.testMode);
		agent.loadBanner(1, 0, 0, 0, "");
		assertEquals("banner-unit", agent.adView.getAdUnitId());
	}

	@Test
	public void loadBannerOverloadsPlaceTheAdAndReportIt() {
		AdMobAgent agent = agent();
		// Size code 1, position 5, margins 10 and 20, visible, extras text, child-directed mode 1.
		agent.loadBanner(1, 5, 10, 20, false, "a=1&b=2&c&d=", 1);
		// A visible load sends "a" then "k"; the hidden load below sends only "a".
		assertEquals(Arrays.asList("a", "k"), events());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) agent.adView.getLayoutParams();
		assertTrue(lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
		// Position 5 anchors bottom-right, so marginX goes on the right and marginY at the bottom.
		assertEquals(Arrays.asList(0, 0, 10, 20), margins(agent.adView));
		assertEquals(AdSize.BANNER, agent.adView.getAdSize());
		// "c" has no '=' and "d=" has an empty value, so only a and b become extras.
		assertEquals("[a, b]", String.valueOf(new java.util.TreeSet<String>(agent.bannerState.extras.getExtras().keySet())));
		assertEquals("2", agent.bannerState.extras.getExtras().getString("b"));
		assertEquals(1, agent.bannerState.childDirectedMode);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(content, agent.adContainer.getParent());

		// The second load reuses the container, which still holds one child, and empty extras text
		// leaves extras null.
		agent.loadBanner(2, 0, 5, 6, true, "", 0);
		assertEquals(Arrays.asList("a"), events());
		assertEquals(View.GONE, agent.adView.getVisibility());
		assertEquals(1, agent.adContainer.getChildCount());
		assertNull(agent.bannerState.extras);

		// This overload takes one margin, 7, applied left and bottom for position 3, with size
		// code 4, a leaderboard.
		agent.loadBanner(4, 3, 7, false, null, 2);
		assertEquals(Arrays.asList("a", "k"), events());
		assertEquals(Arrays.asList(7, 0, 0, 7), margins(agent.adView));
		assertEquals(AdSize.LEADERBOARD, agent.adView.getAdSize());

		// The custom overload keeps code 1's width of 320 dp and uses 80 dp as the height.
		agent.loadBanner(1, 1, 0, 0, 80, false, null, 0);
		assertEquals(320, agent.adView.getAdSize().getWidth());
		assertEquals(80, agent.adView.getAdSize().getHeight());

		// Size code 9 falls back to the smart banner; position 2 anchors top-right, putting 3 on
		// the right and 4 on top.
		agent.loadBanner(9, 2, 3, 4, "x=y");
		assertEquals(Arrays.asList("a", "k"), events());
		// The network refreshes the ad (visible is not reported again), the user clicks, a refresh fails.
		agent.adView.getAdListener().onAdLoaded();
		agent.adView.getAdListener().onAdClicked();
		agent.adView.getAdListener().onAdFailedToLoad(3);
		assertEquals(Arrays.asList("a", "c", "b 3"), events());
		assertEquals(Arrays.asList(0, 4, 3, 0), margins(agent.adView));
		assertEquals(AdSize.SMART_BANNER, agent.adView.getAdSize());
	}

	@Test
	public void showHideMoveAndDisposeTheBanner() {
		AdMobAgent agent = agent();
		// showBanner before any load must do nothing and send nothing.
		agent.showBanner();
		agent.loadBanner(1, 5, 10, 20, true, null, 0);
		events();
		agent.showBanner();
		assertEquals(View.VISIBLE, agent.adView.getVisibility());
		agent.hideBanner();
		assertEquals(View.GONE, agent.adView.getVisibility());
		// Only the show and hide after the hidden load are reported, "d" then "e".
		assertEquals(Arrays.asList("d", "e"), events());

		agent.setBannerPosition(6, 5, 5);
		// Position 6 centers the banner in its parent.
		assertTrue(((RelativeLayout.LayoutParams) agent.adView.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);
		// A centered banner has neither a right nor a bottom rule, so the margins go left and top.
		agent.setBannerMargins(8, 9);
		assertEquals(Arrays.asList(8, 9, 0, 0), margins(agent.adView));
		agent.setBannerPosition(5, 0, 0);
		agent.setBannerMargins(8, 9);
		assertEquals(Arrays.asList(0, 0, 8, 9), margins(agent.adView));

		View banner = agent.adView;
		// hideBannerView detaches the view, and a later showBanner finds no banner and sends
		// nothing.
		agent.hideBannerView();
		assertNull(banner.getParent());
		agent.showBanner();
		assertEquals(Arrays.asList(), events());

		agent.loadBanner(1, 0, 0, 0, "");
		events();
		ViewGroup container = agent.adContainer;
		// disposeBanner detaches the container from the content view and clears adView.
		agent.disposeBanner();
		assertNull(container.getParent());
		assertNull(agent.adView);
	}

	@Test
	public void interstitialsLoadShowAndReport() {
		AdMobAgent agent = agent();
		// A showing load reports "i" then "f". The listener callbacks below map closed, clicked,
		// left-application and failed-with-2 to "h", "j", "l" and "g 2".
		agent.loadInterstitial("k=v");
		assertEquals(Arrays.asList("i", "f"), events());
		agent.interstitialAd.getAdListener().onAdClosed();
		agent.interstitialAd.getAdListener().onAdClicked();
		agent.interstitialAd.getAdListener().onAdLeftApplication();
		agent.interstitialAd.getAdListener().onAdFailedToLoad(2);
		assertEquals(Arrays.asList("h", "j", "l", "g 2"), events());

		// A load-only load sends only "i", and of the two showPendingInterstitial calls only one
		// sends "f".
		agent.loadInterstitial(true, null, 1);
		assertEquals(Arrays.asList("i"), events());
		agent.showPendingInterstitial();
		agent.showPendingInterstitial();
		assertEquals(Arrays.asList("f"), events());

		// With no banner loaded yet, showInterstitial sends nothing. After a banner load it loads
		// and shows, reusing the banner's extras.
		agent.showInterstitial();
		assertEquals(Arrays.asList(), events());
		agent.loadBanner(1, 0, 0, 0, "a=1");
		events();
		agent.showInterstitial();
		assertEquals(Arrays.asList("i", "f"), events());
	}

	@Test
	public void disabledAdsReportEveryLoad() {
		AdMobAgent agent = agent();
		agent.loadBanner(1, 0, 0, 0, "");
		events();
		// While disabled, banner loads, interstitial loads and showInterstitial each report a
		// banner failure with AD_IS_DISABLED.
		agent.disableAds();
		assertFalse(agent.isAdEnabled());
		agent.loadBanner(1, 0, 0, 0, "");
		agent.loadInterstitial("");
		agent.showInterstitial();
		assertEquals(Arrays.asList("b AD_IS_DISABLED", "b AD_IS_DISABLED", "b AD_IS_DISABLED"), events());

		agent.enableAds();
		assertTrue(agent.isAdEnabled());
		agent.loadInterstitial("");
		assertEquals(Arrays.asList("i", "f"), events());

		// A hash stored on another device does not disable ads here.
		activity.getSharedPreferences("com.evvivan.prefs.admobad", Activity.MODE_PRIVATE).edit()
				.putString("com.evvivan.prefs.admobad.key.ad_disabled", "another-device").commit();
		assertTrue(agent.isAdEnabled());
	}

	@Test
	public void adSizesInPixelsAtTheDeviceDensity() {
		AdMobAgent agent = agent();
		List<String> sizes = new ArrayList<String>();
		// Codes 0 to 6 at density 2. Code 1 is 320 by 50 dp, giving 640,100. Codes 0 and 6 take
		// the full 360 dp width, giving 720,100.
		for (int code = 0; code <= 6; code++)
			sizes.add(agent.getAdSizeString(code));
		assertEquals(Arrays.asList("720,100", "640,100", "600,500", "936,120", "1456,180", "320,1200", "720,100"), sizes);
	}
}
