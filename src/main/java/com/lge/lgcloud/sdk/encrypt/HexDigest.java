/*
 * Hashes the UTF-8 bytes of a text with a named MessageDigest algorithm and writes the digest as
 * two hex digits per byte.
 */
package com.lge.lgcloud.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared by MD5Hash and SHA512Encrypt: a message digest written as lower-case hex.
 */
class HexDigest {

    static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(
                    text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask gives 0 to 255 and %02x pads to two digits, so byte 0x0a becomes "0a"
                // and byte -1 becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
