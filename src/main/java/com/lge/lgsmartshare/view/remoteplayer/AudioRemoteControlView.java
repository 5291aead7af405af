/*
 * Drives audio playback on a DLNA renderer from an on-screen controller. setDevice builds the
 * volume and position controllers around the device's DLNA service and stops anything already
 * playing before it reports readiness; readyStatus then subscribes to play-state changes.
 * play(AudioData) and next(AudioData) build a MediaInfo with album art and launch it. Position
 * ticks move the seek bar and arm a near-end flag, which the Finished state reads to choose
 * between advancing, repeating or exiting the player. release() tears down the pending launch
 * listener, the subscription, the media session and the position controller.
 */
package com.lge.lgsmartshare.view.remoteplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.manager.remoteplayer.RemotePositionController;
import com.lge.lgsmartshare.manager.remoteplayer.RemoteVolumeController;
import com.lge.lgsmartshare.utils.FormatUtils;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

public class AudioRemoteControlView extends MediaRemoteControlView {
    /**
     * Compared against getRepeatModeTag() when a track finishes near its end and the delegate has
     * no next item.
     */
    private static final int REPEAT_MODE_NONE = 0;
    private static final int REPEAT_MODE_ONE_SONG = 1;
    private static final int REPEAT_MODE_ALL_SONG = 2;

    private Context mContext;
    private ConnectableDevice mDevice;
    private DLNAService mDLNAService;
    private AudioRemoteControlViewDelegate mDelegate;
    private RemoteVolumeController mVolumeController;

    /**
     * Kept as a field so onMute can mirror the renderer's mute state through the button's selected
     * state.
     */
    private ImageButton mMuteImageButton;


    /**
     * Session from the latest successful launch; release() closes the media on the renderer with
     * it.
     */
    private LaunchSession mLaunchSession;
    /**
     * Updated only by the play-state subscription. play() and pause() consult it so they skip
     * commands that would not change the state. It starts as Unknown, so play() sends a command
     * until the first update arrives.
     */
    private MediaControl.PlayStateStatus mLastPlayState = MediaControl.PlayStateStatus.Unknown;
    /**
     * Set once a polled position comes within 3 * 1000 of the duration. It is cleared when a
     * launch starts and again when it succeeds. A Finished state with the flag set is a natural
     * end of the track; without it, the player exits.
     */
    private boolean isNextMusic = false;
    /**
     * Listener of the most recent launch only; earlier ones are destroyed so their late callbacks
     * are ignored.
     */
    private MediaPlayListener mMediaPlayListener;
    private AudioData mAudioData;

    public AudioRemoteControlView(Context context) {
        super(context);
        init(context);
    }

    public AudioRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRemoteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every button shares mOnClickListener, which dispatches on the view id. The inflated view is
     * handed to the superclass through setController.
     */
    private void init(Context context) {
        mContext = context;

        View controllerView = View.inflate(context,
                R.layout.layout_audio_remote_controller, null);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_volumeUp)
                .setOnClickListener(mOnClickListener);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_volumeDown)
                .setOnClickListener(mOnClickListener);
        mMuteImageButton = (ImageButton) controllerView.findViewById(R.id
                .layout_audio_remote_controller_ImageButton_volumeMute);
        mMuteImageButton.setOnClickListener(mOnClickListener);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_prev)
                .setOnClickListener(mOnClickListener);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_next)
                .setOnClickListener(mOnClickListener);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_play)
                .setOnClickListener(mOnClickListener);
        controllerView.findViewById(R.id.layout_audio_remote_controller_ImageButton_pause)
                .setOnClickListener(
                        mOnClickListener);

        setController(controllerView);
    }

    /**
     * Polling stops during a drag so that incoming positions don't move the seek bar under the
     * user's finger.
     */
    @Override
    protected void onStartTrackingTouch() {
        super.onStartTrackingTouch();
        if (mPositionController != null) {
            mPositionController.stopPositionHandle();
            mPositionController.onStartTrackingTouch();
        }
    }

    @Override
    protected void onStopTrackingTouch(int progress) {
        super.onStopTrackingTouch(progress);

        if (mPositionController != null) {
            mPositionController.onStopTrackingTouch(progress);
        }
    }

    /**
     * Only user drags update the text here; polled positions set both bar and text in onPosition.
     */
    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
        super.onProgressChanged(progress, fromUser);
        if (fromUser) {
            setPositionText(FormatUtils.getTime(progress));
        }
    }

    /**
     * The launch listener is destroyed first, so a launch completing during teardown cannot store
     * a session or touch the controller that is nulled below.
     */
    public void release() {
        if (mMediaPlayListener != null) {
            mMediaPlayListener.destroy();
        }

        if (mDLNAService != null) {
            if (mStatusLitener != null) {
                mDLNAService.unsubscribe(mStatusLitener);
            }
            if (mLaunchSession != null) {
                mDLNAService.closeMedia(mLaunchSession, null);
            }
        }
        if (mPositionController != null) {
            mPositionController.release();
            mPositionController = null;
        }
    }

    public void setDelegate(AudioRemoteControlViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Both values come from the last successful launch and from position polling, and they feed
     * the near-end check in onPosition.
     */
    private long currentPosition;
    private long duration;

    /**
     * Handle returned by readyStatus; release() unsubscribes with it.
     */
    private ServiceSubscription<MediaControl.PlayStateListener> mStatusLitener;

    /**
     * Assumes the device has a service named DLNA that is a DLNAService. Both the cast and the
     * getPlayState call run without a null check.
     */
    public void setDevice(final ConnectableDevice device, final DeviceReadyStatusDelegate delegate) {
        mDevice = device;

        mVolumeController = new RemoteVolumeController(device.getVolumeControl());
        mVolumeController.setOnMuteListener(mOnMuteListener);

        mDLNAService = (DLNAService) mDevice.getServiceByName("DLNA");
        mPositionController = new RemotePositionController(mDLNAService);
        mPositionController.setOnPositionListener(mOnPositionListener);

        // One-off state query. When the renderer is Paused, Buffering or Playing, it is stopped
        // first and delegate.onReady is called only after the stop succeeds. Any other state is
        // ready at once, and any error goes to delegate.onError.
        mDLNAService.getPlayState(new MediaControl.PlayStateListener() {
            @Override
            public void onSuccess(MediaControl.PlayStateStatus object) {
                Trace.Error("OnSuccess Get Status : " + object.toString());
                switch (object) {
                    case Paused:
                    case Buffering:
                    case Playing:
                        incrementStopCount();
                        mDLNAService.stop(new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {
                                delegate.onReady();
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                delegate.onError();
                            }
                        });
                        break;

                    case Idle:
                    case Finished:
                    case Unknown:
                    default:
                        delegate.onReady();
                        break;
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                delegate.onError();
            }
        });
    }

    /**
     * Must follow setDevice; before that mDLNAService is null and nothing is subscribed.
     */
    public void readyStatus() {
        if (mDLNAService != null) {
            mStatusLitener = mDLNAService.subscribePlayState(mPlayStateListener);
        }
    }

    /**
     * Builds the same MediaInfo as play(AudioData) but queues it through DLNAService.next instead
     * of playMedia. onLaunchPrepare fires even when there is no service to launch with.
     */
    public void next(AudioData data) {
        mAudioData = data;
        isNextMusic = false;

        if (mDelegate != null) {
            mDelegate.onLaunchPrepare();
        }

        if (mDLNAService != null) {
            String mediaUrl;

            // Local items get a local URI and remote items a remote one; the thumbnail below
            // follows the same choice.
            if (data.isLocalMedia()) {
                mediaUrl = Utils.getLocalUri(data);
            } else {
                mediaUrl = Utils.getRemoteUri(data);
            }

            MediaInfo mediaInfo = new MediaInfo(mediaUrl, mAudioData.getMimeType(), mAudioData
                    .getTitle(), null);

            String imageUrl;
            if (data.isLocalMedia()) {
                imageUrl = Utils.getLocalThumbnailUri(data);
            } else {
                imageUrl = Utils.getRemoteThumbnailUri(data);
            }

            ImageInfo imageInfo = new ImageInfo(imageUrl);
            imageInfo.setType(ImageInfo.ImageType.Album_Art);
            // Album art is always declared as 500 by 500, whatever the image's real size.
            imageInfo.setWidth(500);
            imageInfo.setHeight(500);
            mediaInfo.addImages(imageInfo);

            // Destroying the previous listener keeps a slow, older launch from overwriting
            // mLaunchSession or resetting the seek bar after this one.
            if (mMediaPlayListener != null) mMediaPlayListener.destroy();
            mMediaPlayListener = new MediaPlayListener();
            mDLNAService.next(mediaInfo, mMediaPlayListener);
        }
    }

    /**
     * Stores the item so MediaPlayListener can read its duration once the launch succeeds, then
     * launches it with playMedia, passing false as the second argument.
     */
    public void play(AudioData data) {
        mAudioData = data;
        isNextMusic = false;

        if (mDelegate != null) {
            mDelegate.onLaunchPrepare();
        }

        if (mDLNAService != null) {
            String mediaUrl;

            if (data.isLocalMedia()) {
                mediaUrl = Utils.getLocalUri(data);
            } else {
                mediaUrl = Utils.getRemoteUri(data);
            }

            MediaInfo mediaInfo = new MediaInfo(mediaUrl, mAudioData.getMimeType(), mAudioData
                    .getTitle(), null);

            String imageUrl;
            if (data.isLocalMedia()) {
                imageUrl = Utils.getLocalThumbnailUri(data);
            } else {
                imageUrl = Utils.getRemoteThumbnailUri(data);
            }

            ImageInfo imageInfo = new ImageInfo(imageUrl);
            imageInfo.setType(ImageInfo.ImageType.Album_Art);
            imageInfo.setWidth(500);
            imageInfo.setHeight(500);

            mediaInfo.addImages(imageInfo);

            if (mMediaPlayListener != null) mMediaPlayListener.destroy();
            mMediaPlayListener = new MediaPlayListener();

            mDLNAService.playMedia(mediaInfo, false, mMediaPlayListener);
        }
    }

    /**
     * Resumes without a response listener; the new state arrives through the play-state
     * subscription.
     */
    public void play() {
        if (mLastPlayState != MediaControl.PlayStateStatus.Playing && mDLNAService != null) {
            mDLNAService.play(null);
        }
    }

    /**
     * Sent only when the last reported state is Playing, so a pause tap while buffering or idle
     * does nothing.
     */
    public void pause() {
        if (mLastPlayState == MediaControl.PlayStateStatus.Playing && mDLNAService != null) {
            mDLNAService.pause(null);
        }
    }

    /**
     * Callbacks to the owner of the playlist, which decides what prev, next and repeat mean and
     * shows messages.
     */
    public interface AudioRemoteControlViewDelegate {
        void onLaunchPrepare();

        void onLaunchSuccess();

        void onLaunchError(ServiceCommandError error);

        void onExitPlayer();

        boolean hasNext();

        void onNext();

        boolean hasPrev();

        void onPrev();

        void onRepeat();

        void onShuffle(boolean shuffle);

        void showToastView(CharSequence string);
    }

    /**
     * Receives each state change after readyStatus. Polling runs only while Playing; Buffering,
     * Paused and Finished stop it.
     */
    private MediaControl.PlayStateListener mPlayStateListener = new MediaControl
            .PlayStateListener() {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus object) {
            mLastPlayState = object;

            Trace.Error("OnSuccess: " + object.toString());
            switch (object) {
                case Playing:
                    if (mPositionController != null) mPositionController.startPositionHandle();
                    break;
                case Buffering:
                    if (mPositionController != null) mPositionController.stopPositionHandle();
                    break;

                case Unknown:
                    break;

                case Paused:
                    if (mPositionController != null) mPositionController.stopPositionHandle();
                    break;

                // Example: with duration 180000, a tick at 177500 gives 177500 + 3000 = 180500 >=
                // 180000, so the flag is set and Finished advances. A Finished with the flag
                // unset, such as a stop well before the end, exits the player.
                case Finished:
                    // Near the end of the track: advance or repeat; otherwise leave the player
                    if (isNextMusic) {
                        // A next item from the delegate takes priority; only the last item falls
                        // through to the repeat mode.
                        if (mDelegate != null && mDelegate.hasNext()) {
                            if (mDelegate != null) mDelegate.onNext();
                        } else {
                            switch (getRepeatModeTag()) {
                                case REPEAT_MODE_ONE_SONG:
                                    if (mDelegate != null) mDelegate.onRepeat();
                                    break;
                                case REPEAT_MODE_ALL_SONG:
                                    if (mDelegate != null) mDelegate.onNext();
                                    break;
                                // With no repeat, only the seek bar is rewound to 0; nothing is
                                // relaunched.
                                default:
                                    setPosition(0L);
                                    setPositionText(FormatUtils.getTime(0L));
                                    break;
                            }
                        }
                    } else {
                        if (mDelegate != null) mDelegate.onExitPlayer();
                    }

                    // Runs in every Finished branch, so polling never continues after a track
                    // ends.
                    if (mPositionController != null) mPositionController.stopPositionHandle();
                    break;

                case Idle:
                    break;
            }
        }

        // Subscription failures are reported to the delegate as launch errors.
        @Override
        public void onError(ServiceCommandError error) {
            if (mDelegate != null) mDelegate.onLaunchError(error);
        }
    };

    private RemotePositionController mPositionController;
    /**
     * Each polled position moves the seek bar and its text, then re-checks the near-end margin.
     */
    private RemotePositionController.OnPositionListener mOnPositionListener = new
            RemotePositionController
                    .OnPositionListener() {
        @Override
        public void onPosition(long position) {
            currentPosition = position;
            setPosition(position);
            setPositionText(FormatUtils.getTime(position));

            // Before any launch has succeeded, duration is 0, so any non-negative position sets
            // the flag.
            if (currentPosition + 3 * 1000 >= duration) {
                isNextMusic = true;
            }
        }
    };

    private RemoteVolumeController.OnMuteListener mOnMuteListener = new RemoteVolumeController
            .OnMuteListener() {
        @Override
        public void onMute(boolean isMute) {
            mMuteImageButton.setSelected(isMute);
        }
    };

    /**
     * Volume buttons go to the volume controller, and play and pause go through the state-guarded
     * methods.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_audio_remote_controller_ImageButton_volumeUp:
                    if (mVolumeController != null) mVolumeController.volumeUp();
                    break;
                case R.id.layout_audio_remote_controller_ImageButton_volumeDown:
                    if (mVolumeController != null) mVolumeController.volumeDown();
                    break;
                case R.id.layout_audio_remote_controller_ImageButton_volumeMute:
                    if (mVolumeController != null) mVolumeController.volumeMute();
                    break;

                case R.id.layout_audio_remote_controller_ImageButton_play:
                    play();
                    break;
                case R.id.layout_audio_remote_controller_ImageButton_pause:
                    pause();
                    break;

                // Prev and next do nothing unless the delegate reports a neighbouring item.
                case R.id.layout_audio_remote_controller_ImageButton_prev:
                    if (mDelegate != null && mDelegate.hasPrev()) {
                        mDelegate.onPrev();
                    }
                    break;
                case R.id.layout_audio_remote_controller_ImageButton_next:
                    if (mDelegate != null && mDelegate.hasNext()) {
                        mDelegate.onNext();
                    }
                    break;
            }
        }
    };

    /**
     * One instance per launch. destroy() marks it stale instead of detaching it from the service,
     * and both callbacks check that mark.
     */
    private class MediaPlayListener implements MediaPlayer.LaunchListener {
        private boolean isDestroy = false;

        public void destroy() {
            isDestroy = true;
        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            // Resets the flag and the position, and takes the duration from mAudioData, the item
            // of the launch this listener belongs to, because any later launch destroys this
            // listener.
            if (!isDestroy) {
                mLaunchSession = object.launchSession;
                if (mDelegate != null) mDelegate.onLaunchSuccess();

                isNextMusic = false;

                long totalTime = mAudioData.getDuration();

                currentPosition = 0;
                duration = totalTime;

                setDuration(totalTime);
                setDurationText(FormatUtils.getTime(totalTime));

                setPosition(0L);
                setPositionText(FormatUtils.getTime(0L));

                // Runs without a null check on mPositionController; release() sets it to null only
                // after destroying this listener, so this line is not reached after release.
                mPositionController.startPositionHandle();

            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (!isDestroy) {
                if (mDelegate != null) mDelegate.onLaunchError(error);
            }
        }
    }

    private void setRepeatModeTag(int modeType) {
    }

    /**
     * Returns REPEAT_MODE_ALL_SONG on every call, so a finished last track calls onNext on the
     * delegate.
     */
    private int getRepeatModeTag() {
        return REPEAT_MODE_ALL_SONG;

    }

    private void setRepeatButton(int modeType) {
    }
}
