/*
 * Builds and starts loading a banner on the UI thread, posted by each AdMobAgent.loadBanner
 * overload after its checks and extras parsing. It reuses or creates the agent's RelativeLayout
 * container, detaches it from any previous parent and replaces the old AdView. It then sizes,
 * positions and shows or hides the new view and issues the ad request. Finally it records the
 * request's extras and child-directed mode in owner.bannerState, which showInterstitial requires.
 * All results are written into shared fields on the agent rather than returned.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

class BannerLoadTask implements Runnable {
	final AdMobAgent owner;
	private final boolean bannerHidden;
	private final int sizeType;
	private final int positionType;
	private final int marginX;
	private final int marginY;
	private final AdMobExtras extras;
	private final int childDirectedTag;
	
	BannerLoadTask(
			AdMobAgent owner, 
			boolean hidden, 
			int adSize, 
			int position, 
			int marginX, 
			int marginY, 
			AdMobExtras extras,
			int childDirectedMode){
		this.owner = owner;
		this.bannerHidden = hidden;    
		this.sizeType = adSize;
		this.positionType = position;
		this.marginX = marginX;
		this.marginY = marginY;
		this.extras = extras;
		this.childDirectedTag = childDirectedMode;
	}
	

	public void run() {
		RelativeLayout.LayoutParams adContainerParams = 
				new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The container is kept across loads. It is taken out of its parent and emptied so the
		// addContentView call below can attach it again; adding a view that still has a parent
		// throws IllegalStateException. The parent is cast to FrameLayout, so it must be one.
		if(owner.adContainer!=null){
			// remove the previous container from its parent before re-creating the layout
			FrameLayout parent = (FrameLayout) owner.adContainer.getParent(); 
			if(parent!=null) 
				parent.removeView(owner.adContainer);
			//clear the old ad view
			owner.adContainer.removeAllViews();
		}else{
			owner.adContainer = new RelativeLayout(owner.activity);
		}
		// hideBannerView resets owner.bannerLoaded to false. Because this runs on the UI thread,
		// runOnUiThread executes the hide task it posts at once, before the field is replaced.
		if(owner.adView!=null){
			owner.hideBannerView();
		}
		
		// The hidden flag is copied to the agent first; the visibility choice below reads it back
		// from owner.
		owner.bannerHidden = bannerHidden;
		
		//add a new view
		owner.adView = new AdView(owner.activity);
		// loadBanner has already rejected a blank unit id, so this value is non-blank and trimmed.
		owner.adView.setAdUnitId(owner.bannerAdUnitId);
		owner.adView.setBackgroundColor(Color.TRANSPARENT);
		
		// Codes 0–5 select the standard sizes, and any other code falls back to SMART_BANNER. Each
		// size passes through adSize so a subclass can alter it.
		switch(sizeType){
		case 0://SMART_BANNER:
			owner.adView.setAdSize(adSize(AdSize.SMART_BANNER));
			break;
		case 1://BANNER:
			owner.adView.setAdSize(adSize(AdSize.BANNER));
			break;
		case 2://MEDIUM_RECTANGLE:
			owner.adView.setAdSize(adSize(AdSize.MEDIUM_RECTANGLE));
			break;
		case 3://FULL_BANNER:
			owner.adView.setAdSize(adSize(AdSize.FULL_BANNER));
			break;
		case 4://LEADERBOARD:
			owner.adView.setAdSize(adSize(AdSize.LEADERBOARD));
			break;
		case 5://WIDE_SKYSCRAPER:
			owner.adView.setAdSize(adSize(AdSize.WIDE_SKYSCRAPER));
			break;
		default:
			owner.adView.setAdSize(adSize(AdSize.SMART_BANNER));
			break;
		}
		
		// The container fills the activity's content area so the position rules below can anchor
		// the banner to any screen edge.
		owner.activity.addContentView(
				owner.adContainer, 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT) );
		
		// These position codes and margin sides are the same as in BannerLayoutTask. For example,
		// code 3 with marginY 30 centers the banner at the bottom, 30 px up.
		switch(positionType){
		case 0://CENTER_HORIZONTAL:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adContainerParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 1:// NORTH_WEST:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adContainerParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 2:// NORTH_EAST:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adContainerParams.setMargins(0, marginY, marginX, 0);
			break;
		case 3:// SOUTH:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adContainerParams.setMargins(marginX, 0, 0, marginY);
			break;
		case 4:// SOUTH_WEST:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adContainerParams.setMargins(marginX, 0, 0, marginY);
			break;
		case 5:// SOUTH_EAST:
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adContainerParams.setMargins(0, 0, marginX, marginY);
			break;
		case 6://CENTER_IN_PARENT:
			adContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainerParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 7://CENTER_VERTICAL:
			adContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adContainerParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 8://CENTER_VERTICAL_INV:
			adContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adContainerParams.setMargins(0, marginY, marginX, 0);
			break;
		default:
		break;
		}

		owner.adContainer.addView(owner.adView, adContainerParams);
		// The container is always visible, and the hidden flag applies only to the AdView. GONE
		// takes no space, and AdMobAgent.onBannerLoaded sends its visible event only when the view
		// is VISIBLE.
		owner.adContainer.setVisibility(View.VISIBLE);
		if(!owner.bannerHidden){
			owner.adView.setVisibility(View.VISIBLE);
		}else{
			owner.adView.setVisibility(View.GONE);
		}
		
		// The listener is attached before loadAd so it receives the callbacks from this request.
		owner.adView.setAdListener(new ForwardingAdListener());
		owner.adView.loadAd(buildRequest(owner, extras, childDirectedTag));
		
		// backup the loaded stuff
		owner.bannerState = new AdExtrasHolder(owner);
		// Each loadBanner overload clears bannerState before posting this task. It is set again
		// only here, after a request has been issued.
		owner.bannerState.extras = extras;
		owner.bannerState.childDirectedMode = this.childDirectedTag;
	}

	/**
	 * The size to request for the size code's AdSize. BannerLoadCustomTask changes its height.
	 */
	AdSize adSize(AdSize size) {
		return size;
	}

	/**
	 * The request for a banner or an interstitial: network extras, child-directed tag and test
	 * devices.
	 */
	static AdRequest buildRequest(AdMobAgent owner, AdMobExtras extras, int childDirectedTag) {
		// add extra parameters
		AdRequest.Builder b = new AdRequest.Builder();
		// Without extras, no network extras are added.
		if(extras != null){
			b.addNetworkExtras(extras);
		}
		// Only 1 and 2 set the child-directed tag; 0 or any other value leaves it unset in the
		// request.
		if(childDirectedTag == AdMobAgent.CHILD_DIRECTED_TRUE){
			b.tagForChildDirectedTreatment(true);
		}else if(childDirectedTag == AdMobAgent.CHILD_DIRECTED_FALSE){
			b.tagForChildDirectedTreatment(false);
		}
		
		// add test device if applicable
		b.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		if(owner.testMode && !AdUtils.isBlank(owner.testDeviceId) && !AdUtils.isFromKnownStore()){
			b.addTestDevice(owner.testDeviceId);
		}
		return b.build();
	}
}
