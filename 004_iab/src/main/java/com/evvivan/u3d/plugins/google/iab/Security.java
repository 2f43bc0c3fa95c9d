/*
 * Checks Google Play purchase data against the app's RSA public key. verifyPurchase screens out
 * empty inputs, decodes the Base64 X.509 key with decodePublicKey and hands it to verifySignature,
 * which runs a SHA1withRSA check over the signed data. Every failure on the verifyPurchase path
 * ends as false rather than as an exception.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class Security {
	private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String productId, String publicKey, String signedData, String signature)
    {
    	boolean result = false;
    	// A missing product id, signed data or key fails at once, before any decoding.
    	if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey))
    	{
    		return result;
    	}
    	if(TextUtils.isEmpty(signature))
    	{
    		// With no signature, only product ids beginning with "android.test." pass; every other
    		// product fails.
    		if(productId.startsWith("android.test."))
    		result = true;
    	} else {
        	PublicKey pubKey = null;
        	try {
        		pubKey = decodePublicKey(publicKey);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	if(pubKey != null)
        	{
        		result = verifySignature(pubKey, signedData, signature);
        	}
    	}
    	return result;
    }
    
    public static PublicKey decodePublicKey(String publicKey) {
        try {
            byte[] decodedKey = Base64Decoder.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signed bytes must match that
            // encoding of the string.
            sig.update(signedData.getBytes());
            if(!sig.verify(Base64Decoder.decode(signature))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (Base64DecoderException e) {
        }
        // Reached when any caught exception occurs, so a malformed Base64 signature counts as a
        // failed check rather than an error.
        return false;
    }
}
