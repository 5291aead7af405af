/*
 * Builds the audio player's control panel on top of MediaControlView. It adds a header with the
 * track title, album and artist, and repeat and shuffle buttons, alongside the base class's
 * transport buttons and seek bar. Each use fetches the RhymePlayer singleton by context.
 * Construction restores shuffle and repeat from AudioPlayerPreferences into the player, draws the
 * initial state, then registers a state listener. Player events refresh the play icon, the track
 * text, the loading view and the 300 ms position poll, whose handler onUpdateDuration also skips a
 * track that stops advancing; volume and playlist presses, and shuffle and repeat changes, go to
 * an optional delegate.
 */
package com.lge.lgsmartshare.view.player;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.preferences.AudioPlayerPreferences;
import com.lge.lgsmartshare.utils.FormatUtils;
import com.lge.lgsmartshare.view.LoadingView;

import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class AudioControlView extends MediaControlView {

    /**
     * Optional, set through setLoadingView; it is shown from an item's ready event until its play
     * event, and while null the loading helpers do nothing.
     */
    private LoadingView mLoadingView;

    private TextView mTitleTextView;
    private TextView mInfoTextView;

    private ImageButton mRepeatImageButton;
    private ImageButton mShuffleImageButton;

    /**
     * Context given at construction, used for preference writes; player lookups use getContext()
     * instead.
     */
    private Context mContext;
    /**
     * Optional receiver for volume and playlist presses and for shuffle and repeat changes; every
     * call site checks it for null.
     */
    private AudioControlViewDelegate mDelegate;

    /**
     * Position from the previous poll, compared with the new reading to detect a stall; starts at
     * -1 before any reading.
     */
    private int beginPosition = -1;
    /**
     * Counts the readings in a row that found the track playing at the same position.
     */
    private int retryCount = 0;

    /**
     * Handles only the two header buttons; the base class sends transport presses to the on*
     * overrides below.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_audio_control_ImageButton_repeat:
                    nextRepeat();
                    break;

                case R.id.header_audio_control_ImageButton_shuffle:
                    toggleShuffle();
                    break;
            }
        }
    };
    /**
     * Keeps the view in step with the player: every event refreshes the poll and the play/pause
     * icon, a ready or playing item also refreshes the text, and loading runs from ready until
     * play.
     */
    private RhymePlayer.StateChangeListener mStateChangeListener = new SimpleStateChangeListener() {
        public void onReadyItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
            updateAudioInfo();
            startLoading();
        }

        public void onPlayItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
            updateAudioInfo();
            stopLoading();
        }

        public void onResumeItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
        }

        public void onPauseItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
        }

        public void onStopItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
        }

        public void onCompletePlayer() {
            updateDurationHandler();
            updatePausePlay();
        }

        public void onErrorItem(RhymePlayerItem item) {
            updateDurationHandler();
            updatePausePlay();
        }
    };

    public AudioControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor ends in init, which runs after the base class has inflated its layout
        // and after this class's field initializers, so both listeners already exist.
        init(context);
    }

    public AudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioControlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // The base class's extra button serves as the playlist button here; onExtra forwards its
        // press to the delegate.
        setExtraImageResource(R.drawable.smartshare_player_list_selector);

        // Inflated without a parent; setHeaderView below places it in the base class's header
        // slot.
        View view = View.inflate(context, R.layout.header_audio_control, null);

        mTitleTextView = (TextView) view.findViewById(R.id.header_audio_control_TextView_title);
        mInfoTextView = (TextView) view.findViewById(R.id.header_audio_control_TextView_info);
        mRepeatImageButton = (ImageButton) view.findViewById(R.id.header_audio_control_ImageButton_repeat);
        mShuffleImageButton = (ImageButton) view.findViewById(R.id.header_audio_control_ImageButton_shuffle);
        mRepeatImageButton.setOnClickListener(mOnClickListener);
        mShuffleImageButton.setOnClickListener(mOnClickListener);

        // 60 dp converted to pixels for this screen, e.g. 120 px at a density of 2.0.
        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources()
                .getDisplayMetrics());
        setHeaderView(view, LayoutParams.MATCH_PARENT, headerHeight);

        // Saved preferences go into the player first and are then read back from it, so the
        // buttons show the modes the player actually holds.
        RhymePlayer player = RhymePlayer.getInstance(context);
        player.setShuffleMode(AudioPlayerPreferences.getInstance().isShuffle(context));
        player.setRepeatMode(AudioPlayerPreferences.getInstance().getRepeat(context));

        boolean shuffle = player.getShuffleMode();
        int repeat = player.getRepeatMode();
        mShuffleImageButton.setSelected(shuffle);
        // This sets the player's repeat mode again and would notify the delegate, but mDelegate is
        // still null during construction.
        updateRepeatMode(repeat);
        updatePausePlay();

        updateAudioInfo();
        updateDurationHandler();

        updateLayoutFromOrientation();

        // Registered last, so no player event reaches the listener before every view field above
        // is set.
        player.addStateChangeListener(mStateChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        player.removeStateChangeListener(mStateChangeListener);
        super.finalize();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once the view leaves the window, player events stop reaching it; the base class then
        // stops the position poll.
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        player.removeStateChangeListener(mStateChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutFromOrientation();
    }

    public void setLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDelegate(AudioControlViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels. Portrait shows the playlist button with
     * 20/14 sp text; landscape hides it with INVISIBLE, which keeps its space, and uses 18/12 sp.
     * Any other orientation leaves the views as they are.
     */
    private void updateLayoutFromOrientation() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();

        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setExtraImageVisibility(View.VISIBLE);
                mTitleTextView.setTextSize(20);
                mInfoTextView.setTextSize(14);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                setExtraImageVisibility(View.INVISIBLE);
                mTitleTextView.setTextSize(18);
                mInfoTextView.setTextSize(12);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSeekBarProgressChanged(int progress, boolean fromUser) {
        // The base class calls this only when a drag is released, with fromUser true, so a seek
        // happens once on release and not during the drag.
        if (fromUser) {
            RhymePlayer player = RhymePlayer.getInstance(getContext());
            player.seek(progress);
        }
    }

    @Override
    protected void onUpdateDuration() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // The player reports long times, narrowed to int for the seek bar and the formatted text.
        int duration = (int) player.duration();
        int position = (int) player.position();
        setDuration(duration);
        setPosition(position);
        setDurationText(FormatUtils.getTime(duration));
        setPositionText(FormatUtils.getTime(position));

        // 재생 중인데 위치가 그대로면 다음 항목으로 넘긴다
        if (player.isPlaying() && beginPosition == position && retryCount > 3) {
            // Reached only while playing, when the position equals the previous reading and more
            // than three readings before it found it stalled too: with the 300 ms poll, no progress
            // for about a second. The track is skipped and the count starts again.
            player.next();
            retryCount = 0;
        } else {
            // Otherwise the count grows by one per repeated reading while playing and resets on
            // any movement or pause. E.g. six readings of 5000 in a row while playing give counts
            // 0, 1, 2, 3, 4, and the sixth calls next().
            retryCount = (player.isPlaying() && beginPosition == position) ? retryCount + 1 : 0;
        }
        // Saved in both branches, so after a skip the next reading is compared with the stalled
        // position.
        beginPosition = position;
    }

    @Override
    protected void onVolume() {
        // Volume handling belongs to the delegate; without one the press is ignored.
        if (mDelegate != null) {
            mDelegate.onVolume();
        }
    }

    @Override
    protected void onPrev() {
        backward();
    }

    @Override
    protected void onPlay() {
        togglePausePlay();
    }

    @Override
    protected void onNext() {
        forward();
    }

    @Override
    protected void onExtra() {
        if (mDelegate != null) {
            mDelegate.onPlaylist();
        }
    }

    /**
     * Sets the displayed position to zero at once instead of waiting for the next poll or player
     * event.
     */
    private void forward() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        player.next();
        setPosition(0L);
        setPositionText(FormatUtils.getTime(0L));
    }

    /**
     * The same zero reset as forward, after moving to the previous item.
     */
    private void backward() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        player.prev();
        setPosition(0L);
        setPositionText(FormatUtils.getTime(0L));
    }

    private void toggleShuffle() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // The new mode is the inverse of the player's current one; it is saved, shown on the
        // button and applied before the delegate hears of it.
        boolean shuffle = !player.getShuffleMode();
        AudioPlayerPreferences.getInstance().setShuffle(mContext, shuffle);
        mShuffleImageButton.setSelected(shuffle);
        player.setShuffleMode(shuffle);

        if (mDelegate != null) {
            mDelegate.onChangedShuffleMode(shuffle);
        }
    }

    private void togglePausePlay() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // Branches on the player's state at the moment of the press. The icon and poll are
        // refreshed at once, without waiting for the pause or resume event.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }

        updatePausePlay();
        updateDurationHandler();
    }

    private void updatePausePlay() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // The button shows the action a press would take: pause while playing, play otherwise.
        if (player.isPlaying()) {
            setPlayImageResource(R.drawable.smartshare_player_btn_pause_selector);
        } else {
            setPlayImageResource(R.drawable.smartshare_player_btn_play_selector);
        }
    }

    private void updateCompleteState() {
        // Forces the idle play icon; stopping the poll also draws one last position.
        setPlayImageResource(R.drawable.smartshare_player_btn_play_selector);
        stopPositionHandle();
    }

    private void nextRepeat() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        int repeat = player.getRepeatMode();
        // Cycles none → current → all → none. Any other value goes back to none.
        switch (repeat) {
            case RhymePlayer.REPEAT_NONE:
                // updateRepeatMode applies the mode to the player and notifies the delegate before
                // the new mode is saved to preferences.
                updateRepeatMode(RhymePlayer.REPEAT_CURRENT);
                AudioPlayerPreferences.getInstance().setRepeat(mContext, RhymePlayer.REPEAT_CURRENT);
                break;

            case RhymePlayer.REPEAT_CURRENT:
                updateRepeatMode(RhymePlayer.REPEAT_ALL);
                AudioPlayerPreferences.getInstance().setRepeat(mContext, RhymePlayer.REPEAT_ALL);
                break;

            default:
                updateRepeatMode(RhymePlayer.REPEAT_NONE);
                AudioPlayerPreferences.getInstance().setRepeat(mContext, RhymePlayer.REPEAT_NONE);
                break;
        }
    }

    /**
     * Sets the player and picks the icon: REPEAT_NONE is off, REPEAT_CURRENT is repeat_1, anything
     * else is on. Then notifies the delegate if one is set.
     */
    private void updateRepeatMode(int repeat) {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // The player holds the new mode before the icon or the delegate changes, so the delegate
        // can read it back.
        player.setRepeatMode(repeat);

        switch (repeat) {
            case RhymePlayer.REPEAT_NONE:
                mRepeatImageButton.setImageResource(R.drawable.smartshare_player_repeat_off);
                break;

            case RhymePlayer.REPEAT_CURRENT:
                mRepeatImageButton.setImageResource(R.drawable.smartshare_player_repeat_1);
                break;

            default:
                mRepeatImageButton.setImageResource(R.drawable.smartshare_player_repeat_on);
                break;
        }

        if (mDelegate != null) {
            mDelegate.onChangedRepeatMode(repeat);
        }
    }

    private void updateDurationHandler() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());

        // The poll runs only while playing; stopping it still draws one final position, so a
        // paused track shows where it stopped.
        if (player.isPlaying()) {
            startPositionHandle();
        } else {
            stopPositionHandle();
        }
    }

    /**
     * getPlayItem()을 사용하여 현재 재생중인 Data의 타이틀, 앨범, 아티스트 정보를 update하는 작업
     */
    private void updateAudioInfo() {
        RhymePlayer player = RhymePlayer.getInstance(getContext());
        // Null when nothing is loaded, and the text views then keep their last contents; any other
        // item must be an AudioData or the cast fails.
        AudioData audioInfo = (AudioData) player.getPlayItem();
        if (audioInfo == null)
            return;

        String title = audioInfo.getTitle();
        mTitleTextView.setText(title);

        String album = audioInfo.getAlbum();
        String artist = audioInfo.getArtist();
        // Album and artist share one line, joined as "album | artist".
        mInfoTextView.setText(album + " | " + artist);

        // Refreshes the times at once for the new item; this also counts as a reading for the
        // stall check.
        onUpdateDuration();
    }

    private void startLoading() {
        if (null != mLoadingView) {
            mLoadingView.startLoading();
        }
    }

    private void stopLoading() {
        if (null != mLoadingView) {
            mLoadingView.stopLoading();
        }
    }

    /**
     * Receives what this view can't act on by itself: volume and playlist presses, and shuffle and
     * repeat changes after the player already has them.
     */
    public interface AudioControlViewDelegate {
        public void onVolume();

        public void onPlaylist();

        public void onChangedShuffleMode(boolean shuffle);

        public void onChangedRepeatMode(int repeat);
    }

}
