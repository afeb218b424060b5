/*
 * Builds an Authorization header value from a token and its HMAC-SHA1 signature, keyed with the
 * secret and encoded in Base64.
 */
package com.norsaro.lightup.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityUtil {
    private static final String SCHEME = "LightUp";
    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private SecurityUtil() {
    }

    /**
     * The Authorization header value: {@code LightUp <token>:<base64(HMAC-SHA1(key=secretKey, msg=token))>}.
     */
    public static String generateAuthorization(final String token, final String secretKey) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            // The key and the message are both taken as UTF-8 bytes, so the server must sign the
            // same bytes for the signatures to match.
            mac.init(new SecretKeySpec(secretKey.getBytes(UTF_8), HMAC_SHA1));
            byte[] signature = mac.doFinal(token.getBytes(UTF_8));
            return SCHEME + " " + token + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including a null token or key, surfaces as one checked
            // SignatureException.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage(), e);
        }
    }
}
