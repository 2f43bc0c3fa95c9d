/*
 * Checked exception thrown by Base64Decoder.decode, carrying the platform decoder's message.
 */
package com.evvivan.u3d.plugins.google.iab;

/**
 * Text that is not valid Base64.
 */
class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    Base64DecoderException(String message) {
        super(message);
    }
}
