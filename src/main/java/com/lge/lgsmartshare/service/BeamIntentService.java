/*
 * Takes a beam intent carrying a serialized media list. When the list has entries, it passes all
 * of the intent's extras on to the share confirmation activity. It then releases the wake lock
 * that the application's beam receiver holds for the intent. Intents are handled one at a time on
 * the IntentService worker thread.
 */
package com.lge.lgsmartshare.service;

import android.app.IntentService;
import android.content.Intent;

import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.dialog.ShareConfirmDialog;

import java.util.ArrayList;

public class BeamIntentService extends IntentService {
    public BeamIntentService() {
        super("BeamService");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<MediaData> mediaDataList =
                (ArrayList<MediaData>) intent.getSerializableExtra("EXTRA_MEDIA_LIST");
        if (!mediaDataList.isEmpty()) {
            // Start ShareConfirmDialog activity
            Intent shareIntent = new Intent(this, ShareConfirmDialog.class);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtras(intent.getExtras());
            startActivity(shareIntent);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        SmartShareApplication.BeamReceiver.completeWakefulIntent(intent);
    }
}
