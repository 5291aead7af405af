/*
 * Exposes one process-wide music player whose public methods each forward to a single
 * RhymePlayerImpl owning the MediaPlayer, playlists and listeners. getInstance(Context) creates it
 * lazily under a lock, keeps the application context rather than the caller's, and starts a sticky
 * background service. getInstance() only returns an instance already made, and release() frees the
 * player and clears the singleton. Listeners registered here receive playback and playlist events
 * through StateChangeListener.
 */
package net.alralia.rhyme.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class RhymePlayer {
    private static final Object INSTANCE_LOCK = new Object();
    private static RhymePlayer instance;
    private Context mContext;
    private RhymePlayerImpl mRhymePlayerImpl;

    /**
     * Repeat modes are applied when an item finishes with auto mode on. REPEAT_NONE moves on and
     * reports completion after the last item, REPEAT_CURRENT replays the same item, and REPEAT_ALL
     * wraps from the last item to the first.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    private static final String PREF_REPEAT = "PREF_REPEAT";
    private static final String PREF_SHUFFLE = "PREF_SHUFFLE";

    protected RhymePlayer(Context context) {
        mContext = context.getApplicationContext();
        mRhymePlayerImpl = new RhymePlayerImpl(mContext);

        mRhymePlayerImpl.setShuffleMode(false);
        mRhymePlayerImpl.setRepeatMode(REPEAT_NONE);

        // The service returns START_STICKY from onStartCommand, so the system recreates it if it
        // is killed.
        context.startService(new Intent(mContext, RhymePlayerService.class));
    }

    public static RhymePlayer getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new RhymePlayer(context);
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run, and again after release().
     */
    public static RhymePlayer getInstance() {
        return instance;
    }

    public void addStateChangeListener(StateChangeListener listener) {
        mRhymePlayerImpl.addStateChangeListener(listener);
    }
    public void removeStateChangeListener(StateChangeListener listener) {
        mRhymePlayerImpl.removeStateChangeListener(listener);
    }

    public void play(RhymePlayerItem playItem) {
        mRhymePlayerImpl.play(playItem);
    }
    public void play() {
        mRhymePlayerImpl.play();
    }
    public void pause() {
        mRhymePlayerImpl.pause();
    }
    public void stop() {
        mRhymePlayerImpl.stop();
    }
    public void prev() { mRhymePlayerImpl.prev(); }
    public void next() {
        mRhymePlayerImpl.next();
    }

    public void setPlayList(List<RhymePlayerItem> playItems) {
        mRhymePlayerImpl.setPlayList(playItems);
    }
    /**
     * Gives the list in the order it was set; getPlayList gives the playback order, which is
     * shuffled when shuffle mode is on. Both return copies.
     */
    public List<RhymePlayerItem> getOriginPlayList() {
        return mRhymePlayerImpl.getOriginPlayList();
    }
    public List<RhymePlayerItem> getPlayList() {
        return mRhymePlayerImpl.getPlayList();
    }

    public boolean isPlaying() {
        return mRhymePlayerImpl.isPlaying();
    }
    public void seek(long msec) {
        mRhymePlayerImpl.seek(msec);
    }
    /**
     * Both are in milliseconds and read 0 while no item is prepared.
     */
    public long duration() { return mRhymePlayerImpl.duration(); }
    public long position() { return mRhymePlayerImpl.position(); }

    public RhymePlayerItem getPlayItem() {
        return mRhymePlayerImpl.getPlayItem();
    }
    public int getPlaylistCount() { return mRhymePlayerImpl.getPlaylistCount(); }
    /**
     * Positions fall back to 0 when the selected item is not in the list, and are -1 when the list
     * is empty.
     */
    public int getOriginPlayListPosition() { return mRhymePlayerImpl.getOriginPlayListPosition(); }
    public int getPlayListPosition() { return mRhymePlayerImpl.getPlayListPosition(); }
    public int nextPlayListPosition() { return mRhymePlayerImpl.nextPlayListPosition(); }
    public int prevPlayListPosition() { return mRhymePlayerImpl.prevPlayListPosition(); }

    public void moveItem(int from, int to) {
        mRhymePlayerImpl.moveItem(from, to);
    }
    public void removeItem(RhymePlayerItem playerItem) {
        mRhymePlayerImpl.removeItem(playerItem);
    }
    /**
     * Adding or removing rebuilds the playback order, reshuffling it when shuffle is on.
     */
    public void addItem(RhymePlayerItem playerItem) {
        mRhymePlayerImpl.addItem(playerItem);
    }

    public void setShuffleMode(boolean shuffleMode) {
        mRhymePlayerImpl.setShuffleMode(shuffleMode);
    }
    public boolean getShuffleMode() { return mRhymePlayerImpl.getShuffleMode(); }

    public void setRepeatMode(int repeatMode) {
        mRhymePlayerImpl.setRepeatMode(repeatMode);
    }
    public int getRepeatMode() { return mRhymePlayerImpl.getRepeatMode(); }

    /**
     * With auto mode off, a finished item ends playback instead of moving on.
     */
    public boolean isAutoMode() {
        return mRhymePlayerImpl.isAutoMode();
    }
    public void setAutoMode(boolean mode) {
        mRhymePlayerImpl.setAutoMode(mode);
    }

    public boolean hasPlayerItem() {
        return mRhymePlayerImpl.hasPlayerItem();
    }

    public int getAudioSessionId() {
        return mRhymePlayerImpl.getAudioSessionId();
    }

    /**
     * Frees the media player for good, so the singleton is dropped and the next getInstance(Context)
     * builds a new player.
     */
    public void release() {
        mRhymePlayerImpl.release();
        synchronized (INSTANCE_LOCK) {
            instance = null;
        }
    }

    /**
     * Callbacks run while the player holds its listener lock. The mode-change callbacks carry no
     * values, so read getRepeatMode or getShuffleMode inside them.
     */
    public interface StateChangeListener {
        void onReadyItem(RhymePlayerItem item);

        void onPlayItem(RhymePlayerItem item);

        void onResumeItem(RhymePlayerItem item);

        void onPauseItem(RhymePlayerItem item);

        void onStopItem(RhymePlayerItem item);

        void onCompletePlayer();

        void onErrorItem(RhymePlayerItem item);

        void onChangedPlaylist();

        void onChangedRepeatMode();

        void onChangedShuffleMode();
    }

    /**
     * A started service with no work of its own; onBind returns null, so clients cannot bind to
     * it.
     */
    public static class RhymePlayerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
