/*
 * Turns NFC tags and handed-over TV ids into either a subclass hook call or a Miracast offer.
 * Foreground dispatch is on between onResume and onPause, so a tag scanned while the activity is
 * in front arrives as a new intent. The launch intent and each new intent go through
 * checkTagIntent. A ready EXTRA_TV_UUID goes to onNfcTagForAppSelect and, if that returns false,
 * to startAppSelect; a raw Tag is read by TagProcessingRunnable. The runnable reads the first NDEF
 * record: an app record with a payload yields the TV id, and other tags open a setup screen whose
 * result comes back through onActivityResult.
 */
package com.lge.lgsmartshare.activity;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.activity.nfc.NfcDeviceSelectActivity;
import com.lge.lgsmartshare.activity.settings.NfcTagInitActivity;
import com.lge.lgsmartshare.constant.IntentConstant;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.dialog.ShareWifiDirectDeviceListAlertDialog;

public abstract class BaseNfcActivity extends BaseActivity
{
    /**
     * Shared by every instance and holds at most one pending TV id, which the getter clears.
     */
    private static String NFC_TV_UUID = null;

    public static void setNFCTvUUID(String uuid)
    {
        NFC_TV_UUID = uuid;
    }

    /**
     * Read-and-clear: after setNFCTvUUID("A"), the first call returns "A" and a second returns
     * null.
     */
    public static String getNFCTvUUID()
    {
        String uuid = NFC_TV_UUID;
        NFC_TV_UUID = null;
        return uuid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The launch intent may already carry a TV id or a tag, so it is handled the same way as a
        // new intent.
        checkTagIntent(getIntent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The dispatch intent targets this concrete class with SINGLE_TOP and CLEAR_TOP, so a
        // scanned tag reaches the running instance through onNewIntent.
        enableNfcForegroundDispatch(getClass());

        // Consuming the id means the offer is made on only the first resume after it was stored.
        String uuid = getNFCTvUUID();

        if (null != uuid)
        {
             // This path calls startAppSelect directly and skips the onNfcTagForAppSelect hook.
             startAppSelect(uuid);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the enable call in onResume, so tags are only captured while this activity is
        // in front.
        disableNfcForegroundDispatch();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        checkTagIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Both setup screens return the chosen TV id as EXTRA_TV_UUID, which then follows the
            // same hook-then-startAppSelect path as a tag carrying an id.
            case IntentConstant.REQUEST_TAG_INIT:
            case IntentConstant.REQUEST_TAG_SELECT_DEVICE:
                if (resultCode == RESULT_OK)
                {
                    String uuid = data.getStringExtra("EXTRA_TV_UUID");
                    if ((!TextUtils.isEmpty(uuid)) && (!onNfcTagForAppSelect(uuid)))
                    {
                        startAppSelect(uuid);
                    }
                }
                break;
            case IntentConstant.REQUEST_MIRACAST:
                if ( resultCode == RESULT_OK)
                {
                	// After the Miracast screen returns OK, a Wi-Fi Direct device list opens;
                	// picking a device starts the connection through the application object and
                	// shows a toast.
                	ShareWifiDirectDeviceListAlertDialog dialog = new ShareWifiDirectDeviceListAlertDialog(this);
                	dialog.setCancelable(true);
                	dialog.setOnShareDeviceSelectListener(new ShareWifiDirectDeviceListAlertDialog.OnShareDeviceSelectListener() {
                    	 @Override
                         public void onShareWifiDeviceItem(WifiP2pDevice device)
                         {
                         	SmartShareApplication.getInstance().connectionMiracast(device);
                         	showToast(R.string.msg_miracast_on);
                         }
             		});
                	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
						}
					});
                	dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hook that sees the raw tag before any NDEF read; returning true skips the read and all
     * default handling.
     */
    protected boolean onNfcTag(Tag tag)
    {
        return false;
    }

    /**
     * First hook for a TV id; false lets startAppSelect run.
     */
    protected boolean onNfcTagForAppSelect(String uuid)
    {
        return false;
    }

    /**
     * Second hook, called inside startAppSelect; false leads to the Miracast confirmation.
     */
    protected boolean onNfcTagForSmartShare(String uuid)
    {
        return false;
    }

    private void startAppSelect(String uuid)
    {
        if (!onNfcTagForSmartShare(uuid))
        {
            // Logged before the dialog; the buttons log the same event again with value 1 (OK) or
            // 0 (cancel).
            addGAEvent("NFC 태깅", "Share", "Miracast");
            startMiracast(uuid);
        }
    }

    private void startMiracast(final String uuid)
    {
    	// OK opens MiracastActivity with the TV id and REQUEST_MIRACAST, whose result
    	// onActivityResult handles; cancel only logs.
    	showMessageAlertDialog(getText(R.string.title_notice), getText(R.string.msg_miracast_confirm) , getText(R.string.text_ok), getText(R.string.text_cancel), new MessageAlertDialog.AlertDialogDelegate() {

            @Override
            public void onClickPositiveButton()
            {
                Intent intent = new Intent(BaseNfcActivity.this, MiracastActivity.class);
                intent.putExtra("EXTRA_TV_UUID", uuid);
                startActivityForResult(intent, IntentConstant.REQUEST_MIRACAST);
                addGAEvent("NFC 태깅", "Share", "Miracast", 1L);
            }

            @Override
            public void onClickNegativeButton()
            {
            	addGAEvent("NFC 태깅", "Share", "Miracast", 0L);
            }
        });
    }

    private void enableNfcForegroundDispatch(Class<?> cls)
    {
        try
        {
            // A device without NFC gives a null adapter and nothing is registered; any exception
            // is dropped so resuming goes on.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
            {
                Intent intent;

                if (cls != null)
                {
                    intent = new Intent(this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else
                {
                    intent = new Intent();
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                // Null filters and tech lists make every discovered tag go to this activity.
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
            }
        } catch (Exception e)
        {
        }
    }

    private void disableNfcForegroundDispatch()
    {
        try
        {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
            {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e)
        {
        }
    }

    private void checkTagIntent(Intent intent)
    {
        // An id extra takes precedence; the Tag extra is only looked at when the id is null or
        // empty.
        String uuid = intent.getStringExtra("EXTRA_TV_UUID");

        if (!TextUtils.isEmpty(uuid))
        {
            if (!onNfcTagForAppSelect(uuid))
            {
                startAppSelect(uuid);
            }
        } else
        {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null)
            {
                // The tag is not read here but handed to post inside a runnable.
                post(new TagProcessingRunnable(tag));
            }
        }
    }

    /**
     * Reads the tag's first NDEF record and picks the next screen; exceptions inside the try are
     * dropped, so a failed read does nothing.
     */
    private class TagProcessingRunnable implements Runnable
    {
        private Tag mTag;

        public TagProcessingRunnable(Tag tag)
        {
            mTag = tag;
        }

        @Override
        public void run()
        {
            // Runs outside the try, so exceptions from the subclass hook are not dropped here.
            boolean isTagHandled = onNfcTag(mTag);
            try
            {
                if (!isTagHandled)
                {
                    Ndef ndef = Ndef.get(mTag);
                    // A tag that is already connected is left alone. A tag without NDEF (blank or
                    // unformatted) or without a message has no record, so no type.
                    if (ndef == null || !ndef.isConnected())
                    {
                        NdefMessage ndefMessage = null;
                        if (ndef != null)
                        {
                            ndef.connect();
                            try
                            {
                                ndefMessage = ndef.getNdefMessage();
                            } finally
                            {
                                // Closing in finally releases the tag even when reading throws;
                                // the outer catch then drops the error.
                                ndef.close();
                            }
                        }

                        NdefRecord ndefRecord = (ndefMessage == null) ? null : ndefMessage.getRecords()[0];
                        // With no record the type is empty and cannot match, so a blank tag leads
                        // to NfcTagInitActivity.
                        byte[] dataForType = (ndefRecord == null) ? new byte[0] : ndefRecord.getType();
                        String type = new String(dataForType, 0, dataForType.length);

                        // The type bytes are decoded with the default charset and compared
                        // ignoring case.
                        if ("application/com.lge.lgsmartshare".equalsIgnoreCase(type))
                        {
                            byte[] payload = ndefRecord.getPayload();
                            String uuid = new String(payload, 0, payload.length);

                            if (!TextUtils.isEmpty(uuid))
                            {
                                if (!onNfcTagForAppSelect(uuid))
                                {
                                    startAppSelect(uuid);
                                }
                            } else
                            {
                                // An app tag with an empty payload lets the user pick a device;
                                // the result comes back as REQUEST_TAG_SELECT_DEVICE.
                                Intent intent = new Intent(BaseNfcActivity.this, NfcDeviceSelectActivity.class);
                                startActivityForResult(intent, IntentConstant.REQUEST_TAG_SELECT_DEVICE);
                            }
                        } else
                        {
                            // Any other tag opens tag initialization; the result comes back as
                            // REQUEST_TAG_INIT.
                            Intent intent = new Intent(BaseNfcActivity.this, NfcTagInitActivity.class);
                            startActivityForResult(intent, IntentConstant.REQUEST_TAG_INIT);
                        }

                    }
                }
            } catch (Exception e)
            {

            }
        }

    }
}
