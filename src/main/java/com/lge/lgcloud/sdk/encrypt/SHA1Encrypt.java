/*
 * Computes a keyed HMAC-SHA1 over a text with the javax.crypto Mac class and returns the 20 raw
 * bytes.
 */
package com.lge.lgcloud.sdk.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1Encrypt {

    /**
     * HMAC-SHA1 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of key.
     */
    public static byte[] toHMac(String data, String key) throws Exception {
        // A new Mac is made per call, so concurrent calls share no Mac state.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
