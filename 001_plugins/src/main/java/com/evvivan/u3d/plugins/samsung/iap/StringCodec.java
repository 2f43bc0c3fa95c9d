/*
 * Uses Android's Base64 DEFAULT flags. Line breaks in the text are therefore accepted, and
 * malformed input throws IllegalArgumentException.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.util.Base64;

/**
 * Decodes the Base64 text of a parcel that 002's AgentDispatcher sends to Unity.
 */
class StringCodec {

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
