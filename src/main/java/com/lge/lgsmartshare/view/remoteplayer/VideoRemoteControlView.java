/*
 * Plays one video on a remote device through its DLNA service and mirrors the remote state in the
 * inherited seek bar and time labels. The caller first passes a device to setDevice, which builds
 * the volume controller, finds the DLNA service and stops any playback already running there
 * before reporting ready. readyStatus then subscribes to play-state changes, and play(VideoData)
 * launches the media and creates a position controller. Play-state reports start or stop that
 * controller's polling, and its position reports move the seek bar. Buttons and seek-bar touches
 * go to the volume controller, the DLNA service or the position controller, and release ends the
 * subscription, the launch session and the polling.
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
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.manager.remoteplayer.RemotePositionController;
import com.lge.lgsmartshare.manager.remoteplayer.RemoteVolumeController;
import com.lge.lgsmartshare.utils.FormatUtils;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

/**
 * The button bar is inflated in init and handed to the parent through setController; setDuration,
 * setPosition and the label setters used below come from MediaRemoteControlView.
 */
public class VideoRemoteControlView extends MediaRemoteControlView {


    private ConnectableDevice mDevice;

    private VideoData mVideoData;

    private VideoRemoteControlViewDelegate mDelegate;

    /**
     * DLNA service of the device, looked up by name in setDevice; while it is null, readyStatus
     * subscribes nothing and play(VideoData) sends no launch.
     */
    private DLNAService mDLNAService;

    /**
     * Last state reported by the play-state subscription; play() only sends play when this is not
     * Playing, and pause() only sends pause when it is Playing. It stays Unknown until the first
     * report, so pause is ignored before then.
     */
    private MediaControl.PlayStateStatus mLastPlayState = MediaControl.PlayStateStatus.Unknown;

    /**
     * The volume controller is made per device in setDevice, and the position controller is made
     * per video in play(VideoData) and dropped in release, so each use of either is null-checked.
     */
    private RemoteVolumeController mVolumeController;
    private RemotePositionController mPositionController;

    /**
     * Set when playMedia succeeds; play() and pause() send nothing while it is null, and release
     * closes and clears it.
     */
    private LaunchSession mLaunchSession;

    /**
     * Kept so the mute listener can show the mute state through the button's selected flag.
     */
    private ImageButton mMuteButton;

    /**
     * Handle returned by subscribePlayState in readyStatus, needed to unsubscribe in release.
     */
    private ServiceSubscription<MediaControl.PlayStateListener> mStatusLitener;

    /* =================================================================================================
     * Inner Interfaces
     * ================================================================================================= */
    public interface VideoRemoteControlViewDelegate {
        /**
         * Last onSuccess Media Play
         */
        void onLaunchSuccess();

        /**
         * Prepaired media network
         */
        void onLaunchPrepare();

        /**
         * Media playback error
         *
         * @param error
         */
        void onLaunchError(ServiceCommandError error);

        void onNext();

        void onPrev();
    }

    /* =================================================================================================
     * Constructors
     * ================================================================================================= */
    public VideoRemoteControlView(Context context) {
        super(context);

        init(context);
    }

    public VideoRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public VideoRemoteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The layout is inflated without a parent and passed to the superclass through setController
     * rather than added to this view. All seven buttons share one click listener that switches on
     * the view id.
     */
    private void init(Context context) {

        View controller = inflate(context, R.layout.layout_video_remote_controller, null);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_volumeUp)
                .setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_volumeDown)
                .setOnClickListener(mOnClickListener);

        mMuteButton = (ImageButton) controller.findViewById(R.id.layout_video_remote_controller_ImageButton_volumeMute);
        mMuteButton.setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_prev)
                .setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_next)
                .setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_play)
                .setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_video_remote_controller_ImageButton_pause)
                .setOnClickListener(mOnClickListener);


        setController(controller);
    }

    /**
     * Passes the start of a seek-bar drag on to the position controller after the superclass
     * handling; nothing happens before play(VideoData) or after release.
     */
    @Override
    protected void onStartTrackingTouch() {
        super.onStartTrackingTouch();

        if (mPositionController != null) {
            mPositionController.onStartTrackingTouch();
        }
    }

    /**
     * Forwards the final progress of a drag to the position controller; nothing happens before
     * play(VideoData) or after release.
     */
    @Override
    protected void onStopTrackingTouch(int progress) {
        super.onStopTrackingTouch(progress);

        if (mPositionController != null) {
            mPositionController.onStopTrackingTouch(progress);
        }
    }

    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
        super.onProgressChanged(progress, fromUser);

        // Only user drags rewrite the label here, so it follows the thumb while dragging;
        // positions from polling set their own text in onPosition.
        if (fromUser) {
            setPositionText(FormatUtils.getTime(progress));
        }
    }

    /**
     * Ends the play-state subscription, closes the launch session and drops the position
     * controller, which stops polling. The volume controller and device stay set, so a later
     * play(VideoData) can start again.
     */
    public void release() {
        if (mDLNAService != null && mStatusLitener != null) {
            mDLNAService.unsubscribe(mStatusLitener);
            mStatusLitener = null;
        }

        if (mLaunchSession != null) {
            mDLNAService.closeLaunchSession(mLaunchSession, null);
            mLaunchSession = null;
        }

        if (mPositionController != null) {
            mPositionController.release();
            mPositionController = null;
        }

    }

    /**
     * Volume buttons go to the volume controller, play and pause to the public methods, and prev
     * and next seek by 30 * 1000 in the units of getPosition.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_video_remote_controller_ImageButton_volumeUp:
                    if (mVolumeController != null) {
                        mVolumeController.volumeUp();
                    }
                    break;
                case R.id.layout_video_remote_controller_ImageButton_volumeDown:
                    if (mVolumeController != null) {
                        mVolumeController.volumeDown();
                    }
                    break;
                case R.id.layout_video_remote_controller_ImageButton_volumeMute:
                    if (mVolumeController != null) {
                        mVolumeController.volumeMute();
                    }
                    break;
                case R.id.layout_video_remote_controller_ImageButton_play:
                    play();
                    break;
                case R.id.layout_video_remote_controller_ImageButton_pause:
                    pause();
                    break;
                case R.id.layout_video_remote_controller_ImageButton_prev:
                    // Jumps back 30000 but not below 0: at position 20000, max(20000 - 30000, 0)
                    // gives 0.
                    long prev = Math.max(getPosition() - 30 * 1000, 0);
                    setSeekPosition(prev);
                    break;
                case R.id.layout_video_remote_controller_ImageButton_next:
                    // Jumps ahead 30000 but no later than 2000 before the end: position 100000
                    // with duration 110000 gives min(130000, 108000) = 108000.
                    long next = Math.min(getPosition() + 30 * 1000, getDuration() - 2 * 1000);
                    Trace.Error("Current Position :: " + getPosition() + " Next Position :: " + next);
                    setSeekPosition(next);
                    break;
                default:
                    break;
            }
        }
    };

    /* =================================================================================================
     * Callback Listeners
     * ================================================================================================= */
    private MediaPlayer.LaunchListener mMediaLaunchListener = new MediaPlayer.LaunchListener() {

        // Keeps the launch session, which play(), pause() and release need, before telling the
        // delegate the launch succeeded.
        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            mLaunchSession = object.launchSession;
            if (mDelegate != null) {
                mDelegate.onLaunchSuccess();
            }
        }

        // A failed launch only reaches the delegate; mLaunchSession keeps whatever it held before.
        @Override
        public void onError(ServiceCommandError error) {
            if (mDelegate != null) {
                mDelegate.onLaunchError(error);
            }
        }
    };

    /**
     * Receives the states of the subscription made in readyStatus and runs position polling only
     * while the remote reports Playing.
     */
    private MediaControl.PlayStateListener mPlayStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onSuccess(MediaControl.PlayStateStatus object) {
            Trace.Error("OnSuccess: " + object.toString());
            switch (object) {
                // Finished has no break, so after shareFinished it falls through to the Paused
                // branch and polling stops as well.
                case Finished:
                    shareFinished();
                case Paused:
                    if (mPositionController != null) {
                        mPositionController.stopPositionHandle();
                    }
                    break;
                case Buffering:
                    if (mPositionController != null) {
                        mPositionController.stopPositionHandle();
                    }
                    break;

                case Playing:
                    if (mPositionController != null) {
                        mPositionController.startPositionHandle();
                    }

                    break;
            }

            // States the switch does not list change no polling but are still stored here for
            // play() and pause().
            mLastPlayState = object;
        }

        @Override
        public void onError(ServiceCommandError error) {
            mDelegate.onLaunchError(error);
        }
    };

    /* =================================================================================================
     * Public Methods
     * ================================================================================================= */



    public void setDelegate(VideoRemoteControlViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Must run before readyStatus and play(VideoData), since it sets mDLNAService and the volume
     * controller. Each call ends in onReady or onError on the delegate once the current play state
     * is known and, where needed, stopped.
     */
    public void setDevice(ConnectableDevice device, final DeviceReadyStatusDelegate delegate) {
        mDevice = device;

        mVolumeController = new RemoteVolumeController(device.getVolumeControl());
        // The mute listener keeps mMuteButton in step with the mute state the controller reports.
        mVolumeController.setOnMuteListener(mOnMuteListener);

        mDLNAService = (DLNAService) device.getServiceByName("DLNA");

        // 같은 단말에서 진행된 다른 재생을 종료하는 코드
        // Target ex) Photo SlideShow / VideoShare / null(applyUri없는 상태)
        mDLNAService.getPlayState(new MediaControl.PlayStateListener() {

            @Override
            public void onSuccess(MediaControl.PlayStateStatus object) {
                // Paused, Buffering and Playing share one stop path; every other state reports
                // ready straight away.
                switch (object) {
                    case Paused:
                    case Buffering:
                    case Playing:
                        // onReady waits for the stop to complete. If the stop fails, the delegate
                        // gets onError rather than onReady. The stop is counted first, so the
                        // Finished it causes does not close the screen.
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
                    default:
                        delegate.onReady();
                        break;
                }
            }

            // If the current state cannot be read, the delegate is told the device is not ready.
            @Override
            public void onError(ServiceCommandError error) {
                delegate.onError();
            }
        });
    }

    /**
     * Subscribes mPlayStateListener and keeps the handle for release; does nothing until setDevice
     * has found the DLNA service.
     */
    public void readyStatus() {
        if (mDLNAService != null) {
            mStatusLitener = mDLNAService.subscribePlayState(mPlayStateListener);
        }
    }

    /**
     * DLNAService Video Play
     *
     * @param videoData
     */
    public void play(VideoData videoData) {

        mVideoData = videoData;

        String mediaUrl = null;
        String mediaSubtitle = null;
        String mediaIcon = null;

        // video uri
        if (videoData.isLocalMedia()) {
            // Local and remote items take their media, subtitle and thumbnail URIs from different
            // Utils helpers; all three go into MediaInfo and ImageInfo below.
            mediaUrl = Utils.getLocalUri(videoData);
            mediaSubtitle = Utils.getLocalSubtitleUri(videoData);
            mediaIcon = Utils.getLocalThumbnailUri(videoData);
        } else {
            mediaUrl = Utils.getRemoteUri(videoData);
            mediaSubtitle = Utils.getRemoteSubtitleUri(videoData);
            mediaIcon = Utils.getRemoteThumbnailUri(videoData);
        }

        // prepare media playstate viewing control performer
        if (mDelegate != null) {
            // The delegate hears onLaunchPrepare before the launch request, then onLaunchSuccess
            // or onLaunchError later through mMediaLaunchListener.
            mDelegate.onLaunchPrepare();
        }

        // Seek bar and labels are reset to 0 of the new duration before the launch, so they show
        // the new video while the device is still starting.
        long duration = videoData.getDuration();
        setDuration(duration);
        setDurationText(FormatUtils.getTime(duration));
        setPosition(0);
        setPositionText(FormatUtils.getTime(0));

        // setting
        if (mDLNAService != null) {
            // Title, MIME type and subtitle URI go in MediaInfo, and the thumbnail goes along as a
            // 500 by 500 Thumb image.
            MediaInfo mediaInfo = new MediaInfo(mediaUrl, videoData.getMimeType(), videoData.getTitle(), mediaSubtitle);
            ImageInfo imageInfo = new ImageInfo(mediaIcon);
            imageInfo.setType(ImageInfo.ImageType.Thumb);
            imageInfo.setWidth(500);
            imageInfo.setHeight(500);
            mediaInfo.addImages(imageInfo);
            mDLNAService.playMedia(mediaInfo, false, mMediaLaunchListener);
        }

        // Built per video and wired to mOnPositionListener; it polls only after the subscription
        // reports Playing or a seek answers.
        mPositionController = new RemotePositionController(mDLNAService);
        mPositionController.setOnPositionListener(mOnPositionListener);
    }

    /**
     * Resumes the launched media; skipped while the last reported state is already Playing or
     * before a launch session exists.
     */
    public void play() {
        if (mLastPlayState != MediaControl.PlayStateStatus.Playing) {
            if (mDLNAService != null && mLaunchSession != null) {
                mDLNAService.play(null);
            }
        }
    }

    /**
     * Sends pause only while the last reported state is Playing and a launch session exists.
     */
    public void pause() {
        if (mLastPlayState == MediaControl.PlayStateStatus.Playing) {
            if (mLaunchSession != null) mDLNAService.pause(null);
        }
    }


    /* =================================================================================================
     * Private Methods
     * ================================================================================================= */

    private void setSeekPosition(long position) {
        // no controller before playback starts or after release
        if (mPositionController == null) {
            return;
        }
        // Polling is stopped for the seek and resumed on both success and error, so a failed seek
        // still leaves position updates running; after release() the answer resumes nothing.
        mPositionController.stopPositionHandle();
        mPositionController.needSeekPrepair(Math.round(position), new ResponseListener<Object>() {

            @Override
            public void onError(ServiceCommandError error) {
                if (mPositionController != null) {
                    mPositionController.startPositionHandle();
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (mPositionController != null) {
                    mPositionController.startPositionHandle();
                }
            }
        });
    }

    /* =================================================================================================
     * Position Listener
     * ================================================================================================= */
    private RemotePositionController.OnPositionListener mOnPositionListener = new RemotePositionController.OnPositionListener() {

        // Called by the position controller with each polled position; moves the seek bar and
        // rewrites the position label.
        @Override
        public void onPosition(long position) {
            setPosition(position);
            setPositionText(FormatUtils.getTime(position));
        }
    };

    /* =================================================================================================
     * Mute Listener
     * ================================================================================================= */
    private RemoteVolumeController.OnMuteListener mOnMuteListener = new RemoteVolumeController.OnMuteListener() {

        // Shows the reported mute state as the selected state of the mute button.
        @Override
        public void onMute(boolean mute) {
            mMuteButton.setSelected(mute);
        }
    };

}
