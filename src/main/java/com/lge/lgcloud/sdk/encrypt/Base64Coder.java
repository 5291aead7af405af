/*
 * Encodes bytes as Base64 text through Android's Base64 class with its DEFAULT flags, which keep
 * the padding.
 */
package com.lge.lgcloud.sdk.encrypt;

import android.util.Base64;

public class Base64Coder {

    /**
     * Base64 text broken into lines of 76 characters, each ended by "\n".
     */
    public static String encodeLines(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
