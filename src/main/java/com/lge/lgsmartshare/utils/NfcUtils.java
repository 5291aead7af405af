/*
 * Writes an NDEF message to an NFC tag: a MIME record carrying ASCII text, followed by an Android
 * application record for the app's package. A tag that is already NDEF-formatted is written
 * directly. Otherwise the tag is formatted with the message if it supports NdefFormatable. Returns
 * false when neither technology is available or any step throws, and the finally block closes
 * whichever connection was obtained.
 */
package com.lge.lgsmartshare.utils;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NfcUtils {
    private NfcUtils() {

    }

    public static boolean writeText(Tag tag, String mimeType, String text) {
        Ndef ndef = null;
        NdefFormatable ndefFormatable = null;
        try {
            ndef = Ndef.get(tag);
            if (ndef != null) {
                if (!ndef.isConnected()) {
                    ndef.connect();
                }

                // The constructor arguments are TNF, type, id and payload, so the MIME type is the
                // record type, RTD_TEXT fills the id field and the text is the payload.
                NdefRecord ndefType =
                        new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                                       toBytes(mimeType),
                                       NdefRecord.RTD_TEXT,
                                       toBytes(text));

                // The application record makes Android open this package when the tag is read.
                NdefRecord[] ndefRecords = {
                        ndefType,
                        NdefRecord.createApplicationRecord("com.lge.lgsmartshare")
                };

                if (text != null) {
                    Trace.Error("NFC-DATA : " + text + " SIZE : " + toBytes(text).length);
                }

                // Fails on read-only tags, messages larger than the tag or a lost connection; the
                // exception is caught below and reported as false.
                ndef.writeNdefMessage(new NdefMessage(ndefRecords));

            } else {
                ndefFormatable = NdefFormatable.get(tag);
                if (ndefFormatable != null) {
                    if (!ndefFormatable.isConnected()) {
                        ndefFormatable.connect();
                    }

                    NdefRecord ndefType =
                            new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                                           toBytes(mimeType),
                                           NdefRecord.RTD_TEXT,
                                           toBytes(text));
                    NdefRecord[] ndefRecords = {
                            ndefType,
                            NdefRecord.createApplicationRecord("com.lge.lgsmartshare")
                    };
                    Trace.Error("NFC-NdefFormatable");

                    // format prepares the tag for NDEF and writes this message in a single
                    // operation.
                    ndefFormatable.format(new NdefMessage(ndefRecords));
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Trace.Error("NFC-Exception: " + e.toString());
            return false;
        } finally {
            // Close errors are swallowed so they cannot change the returned result.
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }

            if (ndefFormatable != null) {
                try {
                    ndefFormatable.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        return true;
    }

    /**
     * Null or empty text yields an empty array; characters outside ASCII are encoded as '?'.
     */
    private static byte[] toBytes(String text) {

        byte[] data = null;
        if (TextUtils.isEmpty(text)) {
            data = new byte[] {};
        } else {
            try {
                data = text.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
        }
        return data;
    }

}
