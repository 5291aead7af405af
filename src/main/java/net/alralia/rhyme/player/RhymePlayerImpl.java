/*
 * Wraps one MediaPlayer with a playlist, shuffle and repeat rules and a listener list.
 * mOriginPlayItems keeps the order given, and applyShuffleMode rebuilds mPlayItems from it in
 * shuffled or original order; the current item is mSelectedPlayItem, and each position is found by
 * looking it up in mPlayItems. play(item) resets the player and prepares it asynchronously,
 * onPrepared starts it, and onCompletion picks what follows from the auto and repeat modes.
 * mPrepared and mPause track the player's state so guarded calls skip it while unprepared, and
 * losing audio focus during a phone call pauses playback, which regaining focus resumes.
 */
package net.alralia.rhyme.player;

import static net.alralia.rhyme.player.RhymePlayer.REPEAT_ALL;
import static net.alralia.rhyme.player.RhymePlayer.REPEAT_CURRENT;
import static net.alralia.rhyme.player.RhymePlayer.REPEAT_NONE;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.lge.lgsmartshare.utils.Trace;

import net.alralia.rhyme.player.RhymePlayer.StateChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RhymePlayerImpl {
    private Context mContext;

    /**
     * When false, a finished item only signals completion instead of advancing.
     */
    private boolean mAutoMode = true;
    private int mRepeatMode = REPEAT_NONE;
    private boolean mShuffleMode = false;

    /**
     * Set when focus is lost while playing during a ringing or active call; regaining focus
     * resumes playback only when it is set.
     */
    private boolean mCalling;
    /**
     * A requested pause. onPrepared will not start a prepared item while it is set, and play()
     * resumes in place rather than restarting when it is set together with mPrepared.
     */
    private boolean mPause = false;
    /**
     * True from onPrepared until the next reset. Queries and seek skip the MediaPlayer while it is
     * false, since they need a prepared player.
     */
    private boolean mPrepared = false;
    private MediaPlayer mMediaPlayer;
    /**
     * May be null or missing from mPlayItems; positions then fall back to index 0.
     */
    private RhymePlayerItem mSelectedPlayItem;
    /**
     * Playback order: the same items as mOriginPlayItems, shuffled when mShuffleMode is on.
     */
    private List<RhymePlayerItem> mPlayItems;
    private List<RhymePlayerItem> mOriginPlayItems;
    private ArrayList<StateChangeListener> mStateChangeListeners;

    RhymePlayerImpl(Context context) {
        mContext = context.getApplicationContext();
        mStateChangeListeners = new ArrayList<StateChangeListener>();
        mPlayItems = new ArrayList<RhymePlayerItem>();
        mOriginPlayItems = new ArrayList<RhymePlayerItem>();

        // The callbacks below are registered once; this same player is reset and reused for every
        // item until release().
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Starts playback once async preparation finishes, unless the playlist was emptied
                // meanwhile. After a pause while preparing it stays paused until play() resumes it.
                if (!mPlayItems.isEmpty()) {
                    mPrepared = true;
                    if (!mPause) {
                        mp.start();

                        requestAudioFocus();
                    }
                    sendOnPlayItem(getPlayItem());
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Trace.Error("mMediaPlayer.setOnCompletionListener");
                if (!mPlayItems.isEmpty()) {
                    if (mAutoMode) {
                        // Example with 5 items: at position 4, REPEAT_NONE reports completion,
                        // REPEAT_CURRENT forces item 4 to restart, and REPEAT_ALL plays item 0. At
                        // position 2, REPEAT_NONE and REPEAT_ALL both play item 3.
                        int position = getPlayListPosition();
                        int count = getPlaylistCount();
                        if (position == (count - 1)) {
                            switch (mRepeatMode) {
                                case REPEAT_NONE:
                                    sendOnCompletePlayer();
                                    break;
                                case REPEAT_CURRENT:
                                    play(mPlayItems.get(position), true);
                                    break;
                                case REPEAT_ALL:
                                    // With one item this replays it, because position 0 is also
                                    // the last and the finished player is not playing, so play
                                    // does not skip it.
                                    play(mPlayItems.get(0));
                                    break;
                                default:
                                    Trace.Error("mMediaPlayer.setOnCompletionListener ERROR");
                                    break;
                            }
                        } else {
                            switch (mRepeatMode) {
                                case REPEAT_NONE:
                                case REPEAT_ALL:
                                    next();
                                    break;
                                case REPEAT_CURRENT:
                                    play(mPlayItems.get(position), true);
                                    break;
                                default:
                                    Trace.Error("mMediaPlayer.setOnCompletionListener ERROR");
                                    break;
                            }
                        }
                    } else {
                        sendOnCompletePlayer();
                    }
                } else {
                    sendOnCompletePlayer();
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!mPlayItems.isEmpty()) {
                    sendOnErrorItem(getPlayItem());
                }
                // Returning false makes MediaPlayer call the completion listener next, so an error
                // is followed by the same advance or completion logic as a normal end.
                return false;
            }
        });
    }

    void addStateChangeListener(StateChangeListener listener) {
        synchronized (mStateChangeListeners) {
            mStateChangeListeners.add(listener);
        }
    }

    void removeStateChangeListener(StateChangeListener listener) {
        synchronized (mStateChangeListeners) {
            mStateChangeListeners.remove(listener);
        }
    }

    /**
     * Only the length and the first and last URIs are compared, so a list with the same length and
     * ends but other items in between is ignored. An empty list, or any list while mPlayItems is
     * empty, is always loaded. Loading leaves mSelectedPlayItem and the playing item untouched and
     * sends onChangedPlaylist.
     */
    void setPlayList(List<RhymePlayerItem> playItems) {
        // skip when the same list is already loaded
        if ((playItems.size() == mOriginPlayItems.size()) &&
                !playItems.isEmpty() &&
                (playItems.get(0).getUri().equals(mOriginPlayItems.get(0).getUri())) &&
                (playItems.get(playItems.size() - 1).getUri().equals(mOriginPlayItems.get(mOriginPlayItems.size() - 1).getUri())) &&
                !mPlayItems.isEmpty()) {
            return;
        }
        mOriginPlayItems.clear();
        mOriginPlayItems.addAll(playItems);
        mPlayItems.clear();
        mPlayItems.addAll(mOriginPlayItems);

        applyShuffleMode();

        sendOnChangedPlaylist();
    }

    /**
     * Both getters return copies, so callers can change them without touching the player's lists.
     */
    List<RhymePlayerItem> getOriginPlayList() {
        return new ArrayList<RhymePlayerItem>(mOriginPlayItems);
    }

    List<RhymePlayerItem> getPlayList() {
        return new ArrayList<RhymePlayerItem>(mPlayItems);
    }

    /**
     * Resumes a paused, prepared item in place. Otherwise it starts the item at the current
     * position from its beginning, which is item 0 if the selected item is missing; an empty list
     * starts nothing.
     */
    void play() {
        if (mPause && mPrepared) {
            mMediaPlayer.start();

            requestAudioFocus();
            sendOnResumeItem(getPlayItem());
        } else {
            int playPosition = getPlayListPosition();
            if (playPosition != -1) {
                play(mPlayItems.get(playPosition));
            }
        }
        mPause = false;
    }

    void play(RhymePlayerItem playItem) {
        play(playItem, false);
    }

    /**
     * Skips only when the same item is already playing and no restart is forced. Choosing the
     * playing item again does nothing, while choosing it when paused or stopped starts it again
     * from the beginning.
     */
    void play(RhymePlayerItem playItem, boolean forceRestart) {
        if (forceRestart || !playItem.equals(mSelectedPlayItem) || !mMediaPlayer.isPlaying()) {
            mSelectedPlayItem = playItem;
            try {
                // stop then reset brings the player back to idle from whatever state it was in,
                // which setDataSource requires.
                mMediaPlayer.stop();
                mMediaPlayer.reset();

                mPrepared = false;
                mMediaPlayer.setDataSource(playItem.getUri());
                mMediaPlayer.prepareAsync();

                // Listeners hear onReadyItem now and onPlayItem once asynchronous preparation
                // finishes.
                sendOnReadyItem(playItem);
            } catch (Exception e) {
                Trace.Error("Error!!! " + e.toString());
                e.printStackTrace();
            }
            // Runs even after a failure, so any pause request is dropped once an item is started
            // here.
            mPause = false;
        }
    }

    /**
     * Records the pause even with nothing loaded, and always notifies listeners with the current
     * item, which is null on an empty list.
     */
    void pause() {
        mPause = true;

        // Pausing an idle or preparing player raises an error; onPrepared leaves a preparing one
        // unstarted instead.
        if (mPrepared) {
            mMediaPlayer.pause();
        }
        sendOnPauseItem(getPlayItem());
    }

    /**
     * Leaves mSelectedPlayItem and mPause as they are, so a later play() starts the same item
     * again from its start.
     */
    void stop() {
        abandonAudioFocus();

        mMediaPlayer.stop();
        mMediaPlayer.reset();

        mPrepared = false;

        sendOnStopItem(mSelectedPlayItem);
    }

    /**
     * Both wrap around: with 3 items, next from position 2 plays 0 and prev from 0 plays 2. With
     * one item the target is the same item, so it restarts only if it is not playing.
     */
    void next() {
        int playPosition = nextPlayListPosition();
        if (playPosition != -1) {
            play(mPlayItems.get(playPosition));
        }
    }

    void prev() {
        int playPosition = prevPlayListPosition();
        if (playPosition != -1) {
            play(mPlayItems.get(playPosition));
        }
    }

    /**
     * The long is cast to int because MediaPlayer.seekTo takes milliseconds as an int.
     */
    void seek(long msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) msec);
        }
    }

    boolean isPlaying() {
        boolean isPlaying = false;
        if (mPrepared) {
            isPlaying = mMediaPlayer.isPlaying();
        }
        return isPlaying;
    }

    long duration() {
        long duration = 0;
        if (mPrepared) {
            duration = mMediaPlayer.getDuration();
        }
        return duration;
    }

    long position() {
        long position = 0;
        if (mPrepared) {
            position = mMediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Returns the item at the current position, not necessarily mSelectedPlayItem: when that item
     * is missing, the first item comes back. It is null only for an empty list.
     */
    RhymePlayerItem getPlayItem() {
        int position = getPlayListPosition();
        return position != -1 ? mPlayItems.get(position) : null;
    }

    int getPlaylistCount() {
        return mPlayItems.size();
    }

    /**
     * With original [a,b,c] shuffled to [c,a,b] and b selected, this gives 1 while
     * getPlayListPosition gives 2.
     */
    int getOriginPlayListPosition() {
        return mOriginPlayItems.isEmpty() ? -1 : Math.max(mOriginPlayItems.indexOf(mSelectedPlayItem), 0);
    }

    int getPlayListPosition() {
        return mPlayItems.isEmpty() ? -1 : Math.max(mPlayItems.indexOf(mSelectedPlayItem), 0);
    }

    int nextPlayListPosition() {
        int ret = getPlayListPosition();
        if (ret != -1) {
            ret = (ret + 1) % mPlayItems.size();
        }
        return ret;
    }

    int prevPlayListPosition() {
        int ret = getPlayListPosition();
        if (ret != -1 && --ret < 0) {
            ret = (mPlayItems.size() - 1);
        }
        return ret;
    }

    void moveItem(int fromPosition, int toPosition) {
    }

    /**
     * Removes the first equal item from the original list only; applyShuffleMode then rebuilds the
     * play order. The current item keeps playing even if it was the one removed, and positions
     * then fall back to 0.
     */
    void removeItem(RhymePlayerItem playItem) {
        mOriginPlayItems.remove(playItem);
        applyShuffleMode();
        sendOnChangedPlaylist();
    }

    /**
     * Appends to the original order; in shuffle mode the whole play order is reshuffled rather
     * than the new item just being placed.
     */
    void addItem(RhymePlayerItem playItem) {
        mOriginPlayItems.add(playItem);
        applyShuffleMode();
        sendOnChangedPlaylist();
    }

    /**
     * Acts only on a change. The selected item keeps playing while its position moves to wherever
     * the rebuilt order puts it, and turning shuffle off restores the original order.
     */
    void setShuffleMode(boolean shuffleMode) {
        if (mShuffleMode != shuffleMode) {
            mShuffleMode = shuffleMode;
            applyShuffleMode();
            sendOnChangedShuffleMode(shuffleMode);
        }
    }

    boolean getShuffleMode() {
        return mShuffleMode;
    }

    /**
     * Any int is accepted; values other than the three REPEAT_ constants make the completion
     * handler only log an error.
     */
    void setRepeatMode(int repeatMode) {
        if (mRepeatMode != repeatMode) {
            int oldRepeatMode = mRepeatMode;

            mRepeatMode = repeatMode;
            sendOnChangedRepeatMode(oldRepeatMode, repeatMode);
        }
    }

    int getRepeatMode() {
        return mRepeatMode;
    }

    boolean isAutoMode() {
        return mAutoMode;
    }

    boolean hasPlayerItem() {
        return mPlayItems.size() > 0;
    }

    void setAutoMode(boolean mode) {
        mAutoMode = mode;
    }

    int getAudioSessionId() {
        int ret = -1;
        if (mPrepared) {
            ret = mMediaPlayer.getAudioSessionId();
        }
        return ret;
    }

    /**
     * stop comes first, so focus is abandoned and listeners hear onStopItem before they are
     * removed. The released MediaPlayer cannot be reused, and RhymePlayer drops this object right
     * after.
     */
    void release() {
        stop();
        mMediaPlayer.release();

        removeAllListeners();

        mOriginPlayItems.clear();
        mPlayItems.clear();
        mSelectedPlayItem = null;
    }

    /**
     * Called each time playback starts or resumes, always with the same listener object.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for play back
        audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * Rebuilds the whole play order from a copy of the original list, so any earlier shuffle is
     * discarded.
     */
    private void applyShuffleMode() {
        mPlayItems.clear();
        mPlayItems.addAll(getOriginPlayList());
        if (mShuffleMode) {
            Collections.shuffle(mPlayItems);
        }
    }

    /**
     * Example: a call rings while playing, so mCalling is set and playback pauses; when focus
     * returns, play() resumes the paused item. A loss outside a call also pauses, but regaining
     * focus then leaves it paused. Ducking losses reach default and are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    // resume playback
                    if (mCalling) {
                        mCalling = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS: {
                    TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (TelephonyManager.CALL_STATE_RINGING == manager.getCallState() ||
                            TelephonyManager.CALL_STATE_OFFHOOK == manager.getCallState()) {
                        if (isPlaying()) {
                            mCalling = true;
                        }
                    }
                    // pause playback
                    pause();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void removeAllListeners() {
        synchronized (mStateChangeListeners) {
            mStateChangeListeners.clear();
        }
    }

    /**
     * These senders call listeners while holding the lock on the live list, so a callback must not
     * add or remove listeners. Only sendOnChangedPlaylist iterates a copy.
     */
    private void sendOnReadyItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onReadyItem(playItem);
            }
        }
    }
    private void sendOnPlayItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onPlayItem(playItem);
            }
        }
    }
    private void sendOnResumeItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onResumeItem(playItem);
            }
        }
    }
    private void sendOnPauseItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onPauseItem(playItem);
            }
        }
    }
    private void sendOnStopItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onStopItem(playItem);
            }
        }
    }
    private void sendOnErrorItem(RhymePlayerItem playItem) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onErrorItem(playItem);
            }
        }
    }
    private void sendOnCompletePlayer() {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onCompletePlayer();
            }
        }
    }
    private void sendOnChangedPlaylist() {
        synchronized (mStateChangeListeners) {
            // A copy: a player screen rebuilds its playlist adapter here, which swaps its listener.
            for (StateChangeListener listener : new ArrayList<>(mStateChangeListeners)) {
                listener.onChangedPlaylist();
            }
        }
    }
    private void sendOnChangedRepeatMode(int oldRepeatMode, int repeatMode) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onChangedRepeatMode();
            }
        }
    }
    private void sendOnChangedShuffleMode(boolean shuffleMode) {
        synchronized (mStateChangeListeners) {
            for (StateChangeListener listener : mStateChangeListeners) {
                listener.onChangedShuffleMode();
            }
        }
    }
}
