/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest) and its Builder.
 * No ad service reads a request, so it keeps nothing of what it was built with.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		/**
		 * The request drops extras, the child tag and test devices, which the library's request
		 * keeps.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
