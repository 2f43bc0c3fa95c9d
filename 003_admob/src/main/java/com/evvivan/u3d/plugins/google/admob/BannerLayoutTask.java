/*
 * Repositions the existing banner by giving owner.adView new RelativeLayout parameters built from
 * a position code and two margins. AdMobAgent.setBannerPosition posts it to the UI thread only
 * when both adContainer and adView exist. Its position codes and margin placement match
 * BannerLoadTask's switch, so the two must change together.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.widget.RelativeLayout;

class BannerLayoutTask implements Runnable {
	final AdMobAgent owner;
	private final int positionType;
	private final int marginX;
	private final int marginY;
	
	BannerLayoutTask(AdMobAgent owner, int pos, int marginX, int marginY){
		this.owner = owner;
		this.positionType = pos;
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public void run() {
		// Fresh parameters are built on each run, so rules and margins from the earlier placement
		// are dropped, not merged.
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Each margin goes on the sides the banner is anchored to. For example, code 5 with
		// marginX 10 and marginY 20 aligns bottom-right and calls setMargins(0, 0, 10, 20): 10 px
		// from the right edge and 20 px from the bottom.
		switch(positionType){
		case 0://CENTER_HORIZONTAL:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 1:// NORTH_WEST:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 2:// NORTH_EAST:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, marginY, marginX, 0);
			break;
		case 3:// SOUTH:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(marginX, 0, 0, marginY);
			break;
		case 4:// SOUTH_WEST:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(marginX, 0, 0, marginY);
			break;
		case 5:// SOUTH_EAST:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, 0, marginX, marginY);
			break;
		case 6://CENTER_IN_PARENT:
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 7://CENTER_VERTICAL:
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(marginX, marginY, 0, 0);
			break;
		case 8://CENTER_VERTICAL_INV:
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, marginY, marginX, 0);
			break;
		// An unknown code adds no rule and no margin, so RelativeLayout places the banner at the
		// container's top-left.
		default:
		break;
		}
		
		owner.adView.setLayoutParams(layoutParams);
	}
}
