/*
 * Hashes a text with MD5 through HexDigest.
 */
package com.lge.lgcloud.sdk.encrypt;

public class MD5Hash {

    /**
     * MD5 of the UTF-8 bytes of the text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        return HexDigest.digest("MD5", text);
    }
}
