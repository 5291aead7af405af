/*
 * Hashes a text with SHA-512 through HexDigest.
 */
package com.lge.lgcloud.sdk.encrypt;

public class SHA512Encrypt {

    /**
     * SHA-512 of the UTF-8 bytes of the text as 128 lower-case hex digits.
     */
    public static String encryption(String text) {
        return HexDigest.digest("SHA-512", text);
    }
}
