/*
 * Forwards every activity result to both billing helpers, the Google IAB agent's and the Unity
 * billing agent's, and skips any helper not yet created. Nothing here filters by request code.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.Intent;

/**
 * The Google billing agent that 002's AgentDispatcher names: it hands it the results of the
 * purchase screens (request code 19764), which go to the helper of the purchase in progress,
 * SmartIAP's or the Google IAB agent's.
 */
public class NPActivity {

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IabHelper[] helpers = { GoogleIabAgent.getInstance().helper, UnityBillingAgent.getInstance().helper };
		for (IabHelper helper : helpers) {
			if (helper != null) helper.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
