/*
 * Handles an NFC tag intent by reading the first NDEF record's payload as a TV UUID. A non-empty
 * payload opens NfcAppSelectActivity with that UUID straight away. An empty payload starts
 * NfcDeviceSelectActivity for result, and the UUID written during that flow comes back through
 * onActivityResult before the app-select screen opens. The activity finishes once it has handed
 * off or failed.
 */
package com.lge.lgsmartshare.activity.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.lgsmartshare.activity.BaseActivity;
import com.lge.lgsmartshare.constant.IntentConstant;

public class NfcTagOnReceiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A failure here, such as a missing tag, Ndef.get returning null for a non-NDEF tag, a
        // null message or a message with no records, lands in onException, which finishes the
        // activity.
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = Ndef.get(tag);
            if (!ndef.isConnected()) {
                ndef.connect();
                NdefMessage ndefMessage;
                try {
                    ndefMessage = ndef.getNdefMessage();
                } finally {
                    ndef.close();
                }
                // Only the first record is used; its bytes become the String through the platform
                // default charset, with no prefix stripped.
                NdefRecord ndefRecord = ndefMessage.getRecords()[0];
                byte[] payloadData = ndefRecord.getPayload();
                String payload = new String(payloadData, 0, payloadData.length);
                onReceivedUUID(payload);
            } else {
                finish();
            }
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (IntentConstant.REQUEST_TAG_SELECT_DEVICE == requestCode && resultCode == RESULT_OK) {
            String uuid = data.getStringExtra("EXTRA_TV_UUID");
            if (!TextUtils.isEmpty(uuid)) {
                // AppSelectActivity 이동
                startAppSelectActivityWithUUID(uuid);
            }
        }
        // Finishes even when the result was cancelled or the UUID was empty, so backing out of
        // device selection ends the whole tag flow.
        finish();
    }

    private void onReceivedUUID(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            // 디바이스 선택 페이지 이동
            Intent deviceSelectIntent = new Intent(this, NfcDeviceSelectActivity.class);
            startActivityForResult(deviceSelectIntent, IntentConstant.REQUEST_TAG_SELECT_DEVICE);
        } else {
            // AppSelectActivity 이동
            startAppSelectActivityWithUUID(uuid);
            finish();
        }
    }

    private void startAppSelectActivityWithUUID(String uuid) {
        Intent intent = new Intent(this, NfcAppSelectActivity.class);
        // SINGLE_TOP reuses an app-select screen already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_TV_UUID", uuid);
        startActivity(intent);
    }

    private void onException(Exception e) {
        finish();
    }
}
