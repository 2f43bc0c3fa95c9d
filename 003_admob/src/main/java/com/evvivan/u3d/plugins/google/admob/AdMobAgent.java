package com.evvivan.u3d.plugins.google.admob;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge between Unity and the AdMob views. Results go back to the Unity object
 * AdmobAdAgent as one-letter event method names. Layout work is posted to the UI thread.
 */
public class AdMobAgent {

	private static final String EVENT_BANNER_LOADED = "a";
	private static final String EVENT_BANNER_ERROR = "b";
	private static final String EVENT_BANNER_CLICKED = "c";
	private static final String EVENT_BANNER_SHOWN = "d";
	private static final String EVENT_BANNER_HIDDEN = "e";
	private static final String EVENT_INTERSTITIAL_SHOWN = "f";
	private static final String EVENT_INTERSTITIAL_ERROR = "g";
	private static final String EVENT_INTERSTITIAL_CLOSED = "h";
	private static final String EVENT_INTERSTITIAL_LOADED = "i";
	private static final String EVENT_INTERSTITIAL_CLICKED = "j";
	private static final String EVENT_BANNER_VISIBLE = "k";
	private static final String EVENT_LEFT_APPLICATION = "l";
	
	static final int CHILD_DIRECTED_UNSET = 0;
	static final int CHILD_DIRECTED_TRUE = 1;
	static final int CHILD_DIRECTED_FALSE = 2;
	private static final String EVENT_AD_DISABLED = "AD_IS_DISABLED";
	
	private static final String PREFS_NAME = "com.evvivan.prefs.admobad";
	private static final String PREFS_KEY_AD_DISABLED = PREFS_NAME + ".key.ad_disabled";
	private static final String UNITY_OBJECT_NAME = "AdmobAdAgent";
	

	private static AdMobAgent instance = null;


	Activity activity;


	private boolean available = true;

	/**
	 * Every manifest check runs, with no short-circuit, so each missing entry gets reported. Any
	 * failure leaves available false, and every public entry point then returns early.
	 */
	private AdMobAgent() {
		activity = UnityPlayer.currentActivity;
		
		// ----- Check AndroidManifest.xml -----
		// check permissions
		if(!ManifestChecker.checkPermission("android.permission.INTERNET", true, "ad won't display")) available = false;
		if(!ManifestChecker.checkPermission("android.permission.ACCESS_NETWORK_STATE", true, "ad won't display")) available = false;
		// check activity
		if(!ManifestChecker.checkActivity("com.google.android.gms.ads.AdActivity", true, "ad won't display")) available = false;
		// check meta-data
		if(!ManifestChecker.checkMetaData("com.google.android.gms.version", true, "ad won't display")) available = false;
		
		// When unavailable, testDeviceId stays null and density stays 0.
		if(!available) return;
		// ----- Did AndroidManifest.xml check -----
		
		testDeviceId = getTestDeviceId();
		DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}	

	
	/**
	 * Created lazily on the first call. The constructor reads UnityPlayer.currentActivity, so that
	 * must already be set.
	 */
	public static AdMobAgent getInstance() {
		if(instance==null){
			instance = new AdMobAgent();
		}
		return instance;
	}
	
	
	

	String bannerAdUnitId = null;
	String interstitialAdUnitId = null;
	
	/**
	 * Sets the ad unit id for banner and interstitial
	 * @param bannerId
	 * @param interstitialId
	 * @param testMode
	 */
	public void setAdUnitIds(String bannerId, String interstitialId, boolean testMode) {
		this.testMode = testMode;
		// A blank id leaves the previously stored id in place rather than clearing it. testMode is
		// always overwritten.
		if(!AdUtils.isBlank(bannerId)){
			bannerAdUnitId = bannerId.trim();
		}
		if(!AdUtils.isBlank(interstitialId)){
			interstitialAdUnitId = interstitialId.trim();
		}
	}

	
	AdView adView;
	
	RelativeLayout adContainer;
	
	boolean bannerHidden = false;
	boolean interstitialDisabled = false;
	boolean interstitialRequested = false;
	
	boolean testMode = false;
	String testDeviceId = null;
	
	/**
	 * Sets test mode
	 * @param testMode
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
	
	
	private boolean bannerLoaded = false;
	boolean bannerVisibilityReported = false;
	
	/**
	 * Set by the load task once the request is issued. It is nulled at the start of each load, so
	 * showInterstitial refuses until the new task has run.
	 */
	AdExtrasHolder bannerState = null;
	
	/**
	 * Loads an ad of the type specified. The specified ad unit id is used.
	 * 
	 * @param adSize Ad size between 0-5
	 * @param marginX The horizontal distance from the x edge not from the wrapped position
	 * @param marginY The vertical distance from the y edge not from the wrapped position
	 *  Note the layout will be wrapped with margin applied to the 2 specified alignment in <paramref name = "position"/> indicated respectively.
	 *  E.g. "NORTHWEST" will be wrapped to the north-west as well as the with left-right margin applied to the x, and top-bottom to the y.
	 *  "NORTH" will be wrapped to the north center and the vertical margin for the dimension of above.
	 *  Without regard to background height, "CENTER" will be at the center of screen while respecting the margin.
	 * @param hidden Is the ad hidden.
	 * @param extrasParams parameters data passed to requests as extras
	 * @param childDirectedMode indicates if the ad is child directed: 0:default 1:true 2:false
	 */
	public void loadBanner(
			int adSize, 
			int position, 
			int marginX, 
			int marginY, 
			boolean hidden, 
			String extrasParams, 
			int childDirectedMode) {

		if(!available) return;
		
		if(AdUtils.isBlank(bannerAdUnitId)){
			ManifestChecker.logAndToast("Error: Invalid Banner Ad Unit ID.");
			return;
		}
		
		// The disabled state is reported through the banner error event with code AD_IS_DISABLED.
		if(!this.isAdAllowedByPrefs()){
			notifyBannerFailed(EVENT_AD_DISABLED);
			return;
		}
		
		bannerState = null;
		
		// ad network extras of AdMob
		Bundle bundle = new Bundle();
		// Extras are parsed from "k=v&k=v". For example, "a=1&b=2" gives {a:1, b:2}, and "a=1=2"
		// keeps a:1. Pairs with no value ("c" or "c=") are skipped. A repeated key keeps its last
		// value.
		if(!AdUtils.isBlank(extrasParams)){
			String[] pairs = extrasParams.trim().split("&");
			String[] parts;
			for(int i=0; i<pairs.length; ++i) {
				parts = pairs[i].split("=");
				if(parts!=null && parts.length>1){
					bundle.putString(parts[0].trim(), parts[1].trim());
				}
			}
		}
		// An empty bundle becomes null, so the request adds no network extras.
		AdMobExtras extras = bundle.size()>0 ? new AdMobExtras(bundle) : null;
		
		// Reset before posting, so onBannerLoaded reports visibility once for this load.
		bannerLoaded = false;
		bannerVisibilityReported = false;
		
		// load the ad on the UI thread
		this.activity.runOnUiThread(new BannerLoadTask(this, hidden, adSize, position, marginX, marginY, extras, childDirectedMode));
		
	}

	/**
	 * Loads an ad of the type specified. The specified ad unit id is used.
	 * 
	 * @param adSize Ad size between 0-5
	 * @param position the position of the ad
	 * @param margin the margin of the ad
	 * @param hidden Is the ad hidden.
	 * @param extrasParams parameters data passed to requests as extras
	 * @param childDirectedMode indicates if the ad is child directed: 0:default 1:true 2:false
	 */
	public void loadBanner(
			int adSize, 
			int position, 
			int margin, 
			boolean hidden, 
			String extrasParams, 
			int childDirectedMode) {

		if(!available) return;
		
		if(AdUtils.isBlank(bannerAdUnitId)){
			ManifestChecker.logAndToast("Error: Invalid Banner Ad Unit ID.");
			return;
		}
		
		if(!this.isAdAllowedByPrefs()){
			notifyBannerFailed(EVENT_AD_DISABLED);
			return;
		}
		
		bannerState = null;
		
		// ad network extras of AdMob
		Bundle bundle = new Bundle();
		// Same "k=v&k=v" parsing as the other overloads.
		if(!AdUtils.isBlank(extrasParams)){
			String[] pairs = extrasParams.trim().split("&");
			String[] parts;
			for(int i=0; i<pairs.length; ++i) {
				parts = pairs[i].split("=");
				if(parts!=null && parts.length>1){
					bundle.putString(parts[0].trim(), parts[1].trim());
				}
			}
		}
		AdMobExtras extras = bundle.size()>0 ? new AdMobExtras(bundle) : null;
		
		bannerLoaded = false;
		bannerVisibilityReported = false;
		
		// load the ad on the UI thread
		this.activity.runOnUiThread(new BannerLoadSimpleTask(this, hidden, adSize, margin, position, extras, childDirectedMode));
		
	}

	/**
	 * Loads an ad of the type specified. The specified ad unit id is used.
	 * 
	 * @param adSize Ad size
	 * @param marginX The horizontal distance from the x edge not from the wrapped position
	 * @param marginY The vertical distance from the y edge not from the wrapped position
	 *  Note the layout will be wrapped with margin applied to the 2 specified alignment in <paramref name = "position"/> indicated respectively.
	 *  E.g. "NORTHWEST" will be wrapped to the north-west as well as the with left-right margin applied to the x, and top-bottom to the y.
	 *  "NORTH" will be wrapped to the north center and the vertical margin for the dimension of above.
	 *  Without regard to background height, "CENTER" will be at the center of screen while respecting the margin.
	 * @param customAdSizeHeightDp custom ad size height in dp
	 * @param hidden Is the ad hidden for the time being.
	 * @param extrasParams parameters data passed to requests as extras
	 * @param childDirectedMode indicates if the ad is child directed: 0:default 1:true 2:false
	 */
	public void loadBanner(
			int adSize, 
			int position, 
			int marginX, 
			int marginY, 
			int customAdSizeHeightDp, 
			boolean hidden, 
			String extrasParams, 
			int childDirectedMode) {

		if(!available) return;
		
		if(AdUtils.isBlank(bannerAdUnitId)){
			ManifestChecker.logAndToast("Error: Invalid Banner Ad Unit ID.");
			return;
		}
		
		if(!this.isAdAllowedByPrefs()){
			notifyBannerFailed(EVENT_AD_DISABLED);
			return;
		}
		
		bannerState = null;
		
		// ad network extras of AdMob
		Bundle bundle = new Bundle();
		// Same "k=v&k=v" parsing as the other overloads.
		if(!AdUtils.isBlank(extrasParams)){
			String[] pairs = extrasParams.trim().split("&");
			String[] parts;
			for(int i=0; i<pairs.length; ++i) {
				parts = pairs[i].split("=");
				if(parts!=null && parts.length>1){
					bundle.putString(parts[0].trim(), parts[1].trim());
				}
			}
		}
		AdMobExtras extras = bundle.size()>0 ? new AdMobExtras(bundle) : null;
		
		bannerLoaded = false;
		bannerVisibilityReported = false;
		
		// load the ad on the UI thread
		this.activity.runOnUiThread(new BannerLoadCustomTask(this, hidden, adSize, position, marginX, marginY, customAdSizeHeightDp, extras, childDirectedMode));
		
	}

	/**
	 * Loads an ad of the type specified. The specified ad unit id is used.
	 * Ads is displayed immediately.
	 * @param adSize Ad size between 0-5
	 * @param marginX The horizontal distance from the x edge not from the wrapped position
	 * @param marginY The vertical distance from the y edge not from the wrapped position
	 * @param extrasParams parameters data passed to requests as extras
	 * Note the layout will be wrapped with margin applied to the 2 specified alignment in <paramref name = "position"/> indicated respectively.
	 * E.g. "NORTHWEST" will be wrapped to the north-west as well as the with left-right margin applied to the x, and top-bottom to the y.
	 * "NORTH" will be wrapped to the north center and the vertical margin for the dimension of above.
	 * Without regard to background height, "CENTER" will be at the center of screen while respecting the margin.
	 */
	public void loadBanner(int adSize, int position, int marginX, int marginY, String extrasParams) {
		loadBanner(adSize, position, marginX, marginY, false, extrasParams, CHILD_DIRECTED_UNSET);
	}
	
	/**
	 * Shows the loaded banner ad
	 */
	public void showBanner() {
		if(!available) return;
		
		// Show and hide do nothing until onBannerLoaded has marked the banner loaded.
		if(!bannerLoaded) return;
		
		if(adView!=null){
			//show the banner ad 
			this.activity.runOnUiThread(new ShowBannerTask(this));
		}
	}
	
	

	/**
	 * hide the loaded banner ad
	 */
	public void hideBanner() {
		if(!available) return;
		
		if(!bannerLoaded) return;
		
		if(adView!=null){
			//hide the banner ad
			this.activity.runOnUiThread(new HideBannerTask(this));
		}
	}
	
	

	/**
	 * runs ShowInterstitialTask for the loaded banner if ads are allowed
	 */
	public void showInterstitial() {
		// This requires a loaded banner and its recorded bannerState, not just an interstitial.
		if(!available) return;
		
		if(!bannerLoaded) return;
		
		if(this.bannerState==null) return;
		
		if(!this.isAdAllowedByPrefs()){
			notifyBannerFailed(EVENT_AD_DISABLED);
			return;
		}
		
		if(adView!=null){
			this.activity.runOnUiThread(new ShowInterstitialTask(this));
		}
	}
	
	
	
	/**
	 * hide and reset the banner currently loaded
	 */
	public void hideBannerView() {
		if(!available) return;
		
		// Cleared right away, before the UI task runs, so show and hide calls made in between are
		// ignored.
		bannerLoaded = false;
		
		if(adView!=null){
			//hide and reset the ad view
			this.activity.runOnUiThread(new HideBannerViewTask(this));
		}
	}
	
	
	
	/**
	 * destroy the banner currently loaded
	 */
	private void destroyBanner() {
		if(!available) return;
		
		bannerLoaded = false;
		
		if(adView!=null){
			this.activity.runOnUiThread(new DestroyBannerTask(this));
		}
	}
	
	
	
	InterstitialAd interstitialAd;
	
	/**
	 * loads an interstitial, with the ad unit id field specified
	 * @param loadOnly whether to only load or also display it immediately 
	 * @param extrasParams parameters data passed to requests as extras
	 * @param childDirectedMode indicates if the ad is child directed: 0:none 1:true 2:false
	 */
	public void loadInterstitial(boolean loadOnly, String extrasParams, int childDirectedMode) {
		if(!available) return;
		
		if(AdUtils.isBlank(interstitialAdUnitId)){
			ManifestChecker.logAndToast("Error: Invalid Interstitial Ad Unit ID.");
			return;
		}
		
		if(!this.isAdAllowedByPrefs()){
			// A disabled state is sent on the banner error event, not the interstitial error
			// event.
			notifyBannerFailed(EVENT_AD_DISABLED);
			return;
		}
		
		// ad network extras of AdMob
		Bundle bundle = new Bundle();
		// Same "k=v&k=v" parsing as loadBanner.
		if(!AdUtils.isBlank(extrasParams)){
			String[] pairs = extrasParams.trim().split("&");
			String[] parts;
			for(int i=0; i<pairs.length; ++i) {
				parts = pairs[i].split("=");
				if(parts!=null && parts.length>1){
					bundle.putString(parts[0].trim(), parts[1].trim());
				}
			}
		}
		AdMobExtras extras = bundle.size()>0 ? new AdMobExtras(bundle) : null;
		
		//load the interstitial
		this.activity.runOnUiThread(new InterstitialLoader(this, loadOnly, extras, childDirectedMode));
	}

	/**
	 * loads an interstitial, with the ad unit id field specified
	 * @param extrasParams parameters data passed to requests as extras
	 */
	public void loadInterstitial(String extrasParams) {
		loadInterstitial(false, extrasParams, CHILD_DIRECTED_UNSET);
	}
	
	
	public void showPendingInterstitial(){
		if(!available) return;
		
		// Only acts when a load asked to wait and an interstitial object exists.
		if(interstitialRequested && interstitialAd!=null){
			this.activity.runOnUiThread(new ShowPendingInterstitialTask(this));
		}
	}
	
	
	/**
	 * destroys the current banner
	 */
	public void disposeBanner() {
		destroyBanner();
	}
	
	/**
	 * set banner position
	 */
	public void setBannerPosition(int position, int marginX, int marginY) {
		if(!available) return;
		
		if(adContainer==null || adView==null) return;
		
		this.activity.runOnUiThread(new BannerLayoutTask(this, position, marginX, marginY));
	}
	
	
	/**
	 * disable ads from showing
	 */
	public void disableAds() {
		// Stores the device hash, so isAdAllowedByPrefs turns false on this device. enableAds
		// removes it.
		saveAdDisabledPref(false);
	}
	
	
	/**
	 * enable ads to show if available
	 */
	public void enableAds() {
		saveAdDisabledPref(true);
	}
	
	
	public boolean isAdEnabled(){
		return isAdAllowedByPrefs();
	}
	
	
	/**
	 * get the string of of ad size specified
	 * @param adSize
	 * @return
	 */
	public String getAdSizeString(int adSize){
		// Returns "width,height" in pixels. For example, BANNER (320x50 dp) at density 2.0 gives
		// "640,100". Unknown codes fall back to SMART_BANNER, matching BannerLoadTask.
		String sizeStr = "";
		switch(adSize){
		case 0://SMART_BANNER:
			sizeStr = formatAdSize(AdSize.SMART_BANNER);
			break;
		case 1://BANNER:
			sizeStr = formatAdSize(AdSize.BANNER);
			break;
		case 2://MEDIUM_RECTANGLE:
			sizeStr = formatAdSize(AdSize.MEDIUM_RECTANGLE);
			break;
		case 3://FULL_BANNER:
			sizeStr = formatAdSize(AdSize.FULL_BANNER);
			break;
		case 4://LEADERBOARD:
			sizeStr = formatAdSize(AdSize.LEADERBOARD);
			break;
		case 5://WIDE_SKYSCRAPER:
			sizeStr = formatAdSize(AdSize.WIDE_SKYSCRAPER);
			break;
		default:
			sizeStr = formatAdSize(AdSize.SMART_BANNER);
			break;
		}
		return sizeStr;
	}
	
	
	float density = 0f;
	
	
	/**
	 * set the margins of the banner.
	 * @param marginX margin of x
	 * @param marginY margin of y
	 */
	public void setBannerMargins(int marginX, int marginY) {
		if(adView==null) return;
		this.activity.runOnUiThread(new BannerMarginsTask(this, marginX, marginY));
	}

	
	
	void notifyBannerShown(){
		sendUnityMessage(EVENT_BANNER_SHOWN, "");
	}
	
	
	
	void notifyBannerFailed(String errorCode){
		sendUnityMessage(EVENT_BANNER_ERROR, errorCode);
	}
	

	void notifyBannerHidden(){
		sendUnityMessage(EVENT_BANNER_HIDDEN, "");
	}
	
	
	void notifyInterstitialFailed(String errorCode){
		sendUnityMessage(EVENT_INTERSTITIAL_ERROR, errorCode);
	}
	
	
	void notifyBannerClicked(){
		sendUnityMessage(EVENT_BANNER_CLICKED, "");
	}
	
	
	/**
	 * Loaded is always reported. The visible event is sent at most once per load, and only if the
	 * view is VISIBLE at that moment.
	 */
	void onBannerLoaded(){
		bannerLoaded = true;
		
		sendUnityMessage(EVENT_BANNER_LOADED, "");
		
		if(adView!=null && !bannerVisibilityReported){
			if(adView.getVisibility()==View.VISIBLE){
				sendUnityMessage(EVENT_BANNER_VISIBLE, "");
			}
			bannerVisibilityReported = true;
		}
	}
	

	void notifyInterstitialLoaded(){
		sendUnityMessage(EVENT_INTERSTITIAL_LOADED, "");
	}
	
	
	void notifyInterstitialClicked(){
		sendUnityMessage(EVENT_INTERSTITIAL_CLICKED, "");
	}
	
	
	void notifyInterstitialClosed(){
		sendUnityMessage(EVENT_INTERSTITIAL_CLOSED, "");
	}
	
	
	void notifyLeftApplication(){
		sendUnityMessage(EVENT_LEFT_APPLICATION, "");
	}
	
	
	/**
	 * The shown event is sent even when nothing is loaded. interstitialRequested is cleared only
	 * when show() is actually called.
	 */
	void showInterstitialNow(){
		sendUnityMessage(EVENT_INTERSTITIAL_SHOWN, "");
		
		//show if loaded
		if(interstitialAd!=null && interstitialAd.isLoaded() && interstitialDisabled==false){
			interstitialAd.show();
			interstitialRequested = false;
		}
	}
	

	final void sendUnityMessage(String methodName, String message){
		// Null becomes "" so Unity always receives a string argument.
		if(message==null) message = "";
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, methodName, message);
	}
	
	
	
	private String getTestDeviceId(){
		return AdUtils.getAndroidIdHash();
	}
	
		
	/**
	 * enabled=false writes the current device hash. If the hash is blank, nothing is written and
	 * ads stay enabled. enabled=true removes the key. commit() writes synchronously.
	 */
	private void saveAdDisabledPref(boolean enabled){
		SharedPreferences prefs = this.activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if(prefs!=null){
			SharedPreferences.Editor editor = prefs.edit();
			if(editor!=null){
				if(!enabled){
					String hash = AdUtils.computeDeviceHash();
					if(!AdUtils.isBlank(hash)){
						editor.putString(PREFS_KEY_AD_DISABLED, hash);
						editor.commit();
					}
				}
				else{
					editor.remove(PREFS_KEY_AD_DISABLED);
					editor.commit();
				}
			}
		}
		
	}
	
	
	/**
	 * Ads are blocked only when the stored hash equals this device's current hash. A missing key,
	 * a null hash or a value from another device all allow ads.
	 */
	private boolean isAdAllowedByPrefs(){
		boolean result = true;
		SharedPreferences prefs = this.activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if(prefs!=null){
			String str = prefs.getString(PREFS_KEY_AD_DISABLED, null);
			if(str!=null){
				String check = AdUtils.computeDeviceHash();
				if(check!=null){
					if(check.equals(str)){
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Sizes are converted with the activity's display density, so results differ per device.
	 */
	private String formatAdSize(AdSize size){
		if(size==null) return "";
		int width = size.getWidthInPixels(activity);
		int height = size.getHeightInPixels(activity);
		return String.format("%d,%d", width, height);
	}
}
