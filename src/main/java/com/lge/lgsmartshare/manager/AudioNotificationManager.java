/*
 * Keeps one ongoing notification, id 1, in step with the shared RhymePlayer. Each player state
 * change rebuilds it from the current item, and a stop or a missing item cancels it. Its play,
 * next, previous and close buttons send broadcasts that the registered receiver turns into player
 * calls. The item's artwork loads in a background task that keeps one static drawable, and when
 * the load finishes the notification is rebuilt with the image. prepare registers the receiver and
 * listener and release removes them, so release must follow a prepare, because unregistering a
 * receiver that is not registered throws.
 */
package com.lge.lgsmartshare.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.player.MusicPlayerActivity;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class AudioNotificationManager {

    private Context mContext;

    /**
     * Reused for every rebuild. Each rebuild sets the same icon, content, ongoing flag and intent
     * again, so no value from an earlier item remains.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Every event except a stop rebuilds the notification from the player's current item; a stop
     * removes it.
     */
    private RhymePlayer.StateChangeListener mStateChangeListener = new SimpleStateChangeListener() {

        @Override
        public void onReadyItem(RhymePlayerItem playerItem) {
            updateNotification();
        }

        @Override
        public void onPlayItem(RhymePlayerItem playerItem) {
            updateNotification();
        }

        @Override
        public void onResumeItem(RhymePlayerItem playerItem) {
            updateNotification();
        }

        @Override
        public void onPauseItem(RhymePlayerItem playerItem) {
            updateNotification();
        }

        @Override
        public void onStopItem(RhymePlayerItem playerItem) {
            cancelNotification();
        }

        @Override
        public void onErrorItem(RhymePlayerItem playerItem) {
            updateNotification();
        }

        @Override
        public void onCompletePlayer() {
            updateNotification();
        }
    };

    /**
     * The artwork task runs this once it has stored a drawable, so the rebuild finds that drawable
     * through getLoadedDrawable.
     */
    private Runnable mBitmapLoadedRunnable = new Runnable() {

        @Override
        public void run() {
            updateNotification();
        }
    };

    public AudioNotificationManager(Context context) {
        mContext = context;
        mNotificationBuilder = new NotificationCompat.Builder(mContext);
    }

    public void prepare() {
        registerRemoteReceiver();
        // Clears any notification and artwork load left from before, so nothing shows until the
        // first player event.
        cancelNotification();

        RhymePlayer audioPlayer = RhymePlayer.getInstance(mContext);
        audioPlayer.addStateChangeListener(mStateChangeListener);
    }

    public void release() {
        unregisterRemoteReceiver();

        RhymePlayer audioPlayer = RhymePlayer.getInstance(mContext);
        audioPlayer.removeStateChangeListener(mStateChangeListener);

        stopDurationHandler();
        cancelNotification();
    }

    private void registerRemoteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NOTIFICATION_PLAY");
        intentFilter.addAction("ACTION_NOTIFICATION_NEXT");
        intentFilter.addAction("ACTION_NOTIFICATION_PREV");
        intentFilter.addAction("ACTION_NOTIFICATION_FINISH");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterRemoteReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private void updateNotification() {
        RhymePlayer audioPlayer = RhymePlayer.getInstance(mContext);
        // The current item is cast to AudioData. A null item means there is nothing to show, so
        // the notification is cancelled.
        AudioData audioData = (AudioData) audioPlayer.getPlayItem();

        if (audioData != null) {
            RemoteViews remoteViews = getRemoteViews(audioPlayer, audioData);
            final Notification notification = getNotification(remoteViews);

            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 makes every update replace the same notification, and
            // cancelNotification removes that id.
            manager.notify(1, notification);
        } else {
            stopDurationHandler();
            cancelNotification();
        }
    }

    private void cancelNotification() {
        // A running artwork load would post the notification again when it ends; the next update
        // starts a new one.
        if (ImageLoadAsyncTask.sAsyncTask != null) {
            ImageLoadAsyncTask.sAsyncTask.cancel(false);
            ImageLoadAsyncTask.sAsyncTask = null;
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    private void startDurationHandler() {

    }

    private void stopDurationHandler() {

    }

    private Notification getNotification(RemoteViews remoteViews) {
        Intent intent = new Intent(mContext, MusicPlayerActivity.class);
        // With request code 0 and no flags, an equal intent gets the existing PendingIntent back.
        PendingIntent pendingIntent //
                = PendingIntent.getActivity(mContext, 0, intent, 0);

        mNotificationBuilder.setSmallIcon(R.drawable.smartshare_player_btn_play_normal);
        mNotificationBuilder.setContent(remoteViews);
        mNotificationBuilder.setOngoing(true);
        mNotificationBuilder.setContentIntent(pendingIntent);

        return mNotificationBuilder.build();
    }

    private RemoteViews getRemoteViews(RhymePlayer audioPlayer, AudioData audioData) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName() //
                , R.layout.remote_audio_notification);

        setOnClickPendingBroadcast(remoteViews, "ACTION_NOTIFICATION_PLAY", R.id.remote_audio_notification_Button_play);
        setOnClickPendingBroadcast(remoteViews, "ACTION_NOTIFICATION_NEXT", R.id.remote_audio_notification_Button_next);
        setOnClickPendingBroadcast(remoteViews, "ACTION_NOTIFICATION_PREV", R.id.remote_audio_notification_Button_prev);
        setOnClickPendingBroadcast(remoteViews, "ACTION_NOTIFICATION_FINISH", R.id.remote_audio_notification_Button_close);

        String title = audioData.getTitle();
        remoteViews.setTextViewText(R.id.remote_audio_notification_TextView_title, title);

        // The play button shows pause while playing, so one button serves both actions, matching
        // the toggle in the receiver.
        if (audioPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.remote_audio_notification_Button_play, R.drawable.smartshare_noti_btn_pause_selector);
        } else {
            remoteViews.setImageViewResource(R.id.remote_audio_notification_Button_play, R.drawable.smartshare_noti_btn_play_selector);
        }

        // There are three cases. Artwork already loaded for this item is set directly. A load
        // already running for it leaves the layout's own image until it ends. Otherwise the
        // default image is set and a new load starts, which on success rebuilds the notification
        // through mBitmapLoadedRunnable.
        RecyclingBitmapDrawable bitmapDrawable = ImageLoadAsyncTask.getLoadedDrawable(audioData);
        if (bitmapDrawable == null) {
            if (!ImageLoadAsyncTask.isWorking(audioData)) {
                remoteViews.setImageViewResource(R.id.remote_audio_notification_ImageView, R.drawable.smartshare_music_default_music1);
                new ImageLoadAsyncTask(mContext, audioData, mBitmapLoadedRunnable).execute();
            }
        } else {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            remoteViews.setImageViewBitmap(R.id.remote_audio_notification_ImageView, bitmap);
        }

        return remoteViews;
    }

    private void setOnClickPendingBroadcast(RemoteViews remoteViews, String action, int viewId) {
        Intent intent = new Intent(action);
        // The four actions differ, so their PendingIntents stay distinct even with the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RhymePlayer rhymePlayer = RhymePlayer.getInstance(context);
            // PLAY toggles: it pauses while playing and plays otherwise.
            if ("ACTION_NOTIFICATION_PLAY".equals(action)) {
                if (rhymePlayer.isPlaying()) {
                    rhymePlayer.pause();
                } else {
                    rhymePlayer.play();
                }
            } else if ("ACTION_NOTIFICATION_NEXT".equals(action)) {
                rhymePlayer.next();
            } else if ("ACTION_NOTIFICATION_PREV".equals(action)) {
                rhymePlayer.prev();
            } else if ("ACTION_NOTIFICATION_FINISH".equals(action)) {
                rhymePlayer.stop();
            }

        }
    };

    /**
     * At most one load is tracked, in sAsyncTask, and at most one result is kept, in
     * sLoadedDrawable together with the item it belongs to.
     */
    private static class ImageLoadAsyncTask extends AsyncTask<Void, Void, RecyclingBitmapDrawable> {

        private static ImageLoadAsyncTask sAsyncTask;

        private AudioData mAudioData;
        private Context mContext;
        private static RecyclingBitmapDrawable sLoadedDrawable;
        private static AudioData sLoadedAudioData;
        private Runnable mLoadedRunnable;

        public ImageLoadAsyncTask(Context context, AudioData audioData, Runnable loadedRunnable) {
            mAudioData = audioData;
            mContext = context;
            mLoadedRunnable = loadedRunnable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starting a load cancels the previous one without interrupting it and drops the kept
            // artwork, so only the newest item's image can be stored.
            if (sAsyncTask != null) {
                sAsyncTask.cancel(false);
                sAsyncTask = null;
                releaseLoaded();
            }

            sAsyncTask = this;
        }

        @Override
        protected RecyclingBitmapDrawable doInBackground(Void... params) {
            RecyclingBitmapDrawable bitmapDrawable;
            // Local items use the local thumbnail loader. Other items use the remote one, whose
            // loadBitmapSync may download on this background thread.
            if (mAudioData.isLocalMedia()) {
                LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
                bitmapDrawable = loader.loadBitmapSync(mContext, mAudioData);
            } else {
                RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
                bitmapDrawable = loader.loadBitmapSync(mContext, mAudioData);
            }

            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(RecyclingBitmapDrawable result) {
            super.onPostExecute(result);

            // Clearing the slot makes isWorking report false, so a later update can start a new
            // load.
            sAsyncTask = null;

            if (!isCancelled()) {
                setLoaded(result, mAudioData);
            }
        }

        private void setLoaded(RecyclingBitmapDrawable resultDrawable, AudioData audioData) {
            releaseLoaded();
            // A null result still drops the previously kept artwork but triggers no rebuild.
            if (resultDrawable != null) {
                // setIsDisplayed(true) here is paired with setIsDisplayed(false) in releaseLoaded
                // when the drawable is replaced or dropped.
                resultDrawable.setIsDisplayed(true);
                sLoadedDrawable = resultDrawable;
                sLoadedAudioData = audioData;
                mLoadedRunnable.run();
            }
        }

        private void releaseLoaded() {

            if (sLoadedDrawable != null) {
                sLoadedDrawable.setIsDisplayed(false);
                sLoadedDrawable = null;
            }

            if (sLoadedAudioData != null) {
                sLoadedAudioData = null;
            }
        }

        public static RecyclingBitmapDrawable getLoadedDrawable(AudioData audioData) {
            // Before any load, sLoadedAudioData is null, equals returns false, and the result is
            // null.
            return (audioData.equals(sLoadedAudioData)) ? sLoadedDrawable : null;
        }

        public static boolean isWorking(AudioData audioData) {
            // True only while a load for an equal item is tracked; each place that cancels or
            // finishes a load clears sAsyncTask.
            return (sAsyncTask != null) ?
                    audioData.equals(sAsyncTask.mAudioData)
                    : false;
        }
    }

}
