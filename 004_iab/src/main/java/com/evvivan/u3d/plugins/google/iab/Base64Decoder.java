/*
 * Thin wrapper over android.util.Base64 that turns its unchecked decoding error into a checked
 * Base64DecoderException.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.util.Base64;

/**
 * Decodes standard Base64 text, such as the app's public key, a signature, or the parcel that 002's
 * ParcelEncoder wrote. Line breaks and spaces are ignored.
 */
class Base64Decoder {

    static byte[] decode(String text) throws Base64DecoderException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The platform's message is kept, and callers must catch the checked type.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
