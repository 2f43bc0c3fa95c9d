/*
 * A single stateless static helper, package-private to the common plug-in code.
 */
package com.evvivan.u3d.plugins.common;

import android.util.Base64;

/**
 * Turns the bytes of a marshalled parcel into text for a Unity message: standard Base64 on one
 * line, which the billing plug-ins decode back.
 */
class ParcelEncoder {

	static String encode(byte[] bytes) {
		// NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
