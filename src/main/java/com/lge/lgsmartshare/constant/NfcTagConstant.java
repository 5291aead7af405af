/*
 * The MIME type string for NFC tag data, kept as a single shared constant.
 */
package com.lge.lgsmartshare.constant;

public interface NfcTagConstant {
    String MIME_TYPE = "application/com.lge.lgsmartshare";
}
