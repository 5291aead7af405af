/*
 * Drives a DLNA renderer to show images and run a timed slideshow, on top of the seek bar and
 * controller slot of MediaRemoteControlView. setDevice must come first: it resolves the device's
 * DLNA service and stops any media already playing before reporting ready. readyStatus then
 * subscribes to play state, so a Finished event can close the screen through shareFinished. play
 * and next build a MediaInfo with a thumbnail and hand it to the renderer, and
 * mMediaLaunchListener reports the outcome to the delegate and re-arms the slideshow timer. The
 * timer never picks an image itself; it calls the delegate's onNext, and release tears down the
 * subscription and session.
 */
package com.lge.lgsmartshare.view.remoteplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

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
import com.connectsdk.service.sessions.WebAppSession;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

public class ImageRemoteControlView extends MediaRemoteControlView {
    /**
     * Delay in milliseconds between a launch completing and the timer asking the delegate for the
     * next image.
     */
    private static final long INTERVAL_SLIDE_SHOW = 5000;

    /**
     * onPrev and onNext come from the buttons, and onNext also comes from the slideshow timer. The
     * three launch callbacks bracket each play or next request, and onLaunchError also carries
     * play-state subscription errors. onSeek carries the seek bar position where the user let go.
     */
    public interface ImageRemoteControlViewDelegate {
        void onPrev();
        void onNext();

        void onLaunchPrepare();
        void onLaunchSuccess();
        void onLaunchError(ServiceCommandError error);

        void onSeek(int position);
    }

    private ConnectableDevice mDevice;
    private DLNAService mDLNAService;
    private ImageRemoteControlViewDelegate mDelegate;
    /**
     * Session from the last successful launch, which release needs to close the media on the
     * renderer; it stays null until a launch succeeds.
     */
    private LaunchSession mLaunchSession;
    /**
     * Play-state subscription made by readyStatus, held so release can unsubscribe it.
     */
    private ServiceSubscription<MediaControl.PlayStateListener> mStatusLitener;

    /**
     * True from startSlideShow until stopSlideShow; the launch listener reads it to decide whether
     * to post another timer tick.
     */
    private boolean isSlideShow = false;
    private ImageData mImageData;
    /**
     * Its selected state is the user's slideshow on/off choice, which survives the temporary timer
     * stops made by play, next and seek touches.
     */
    private Button mSlideShowButton;
    private Handler mSlideShowHandler;

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_image_remote_controller_LinearLayout_prev:
                    if(mDelegate!=null){
                        mDelegate.onPrev();
                    }
                    break;
                case R.id.layout_image_remote_controller_LinearLayout_next:
                    if(mDelegate!=null){
                        mDelegate.onNext();
                    }
                    break;
                // When no delegate is set, the toggle does nothing, so the button keeps both its
                // state and its label.
                case R.id.layout_image_remote_controller_Button_slideShow:
                    if(mDelegate!=null){
                        boolean isSelected = !v.isSelected();
                        mSlideShowButton.setSelected(isSelected);

                        // v is mSlideShowButton, the only view registered with this id, so this
                        // reads the state just set: selecting shows the on label and starts the
                        // timer, while deselecting shows off and cancels any pending tick.
                        if(v.isSelected()){
                            startSlideShow();
                            ((Button)v).setText(R.string.text_on);
                        }else{
                            stopSlideShow();
                            ((Button)v).setText(R.string.text_off);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private MediaPlayer.LaunchListener mMediaLaunchListener = new MediaPlayer.LaunchListener() {

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            // Resumes the timer after a launch because play and next stop it before launching, so
            // the delegate's onNext fires 5000 ms later.
            if(mSlideShowButton.isSelected()){
                startSlideShow();
            }

            // Kept so release can close this media on the renderer.
            mLaunchSession = object.launchSession;

            if(mDelegate!=null){
                mDelegate.onLaunchSuccess();
            }

            if(isSlideShow){
                mSlideShowHandler.postDelayed(mSlideShowRunnable, INTERVAL_SLIDE_SHOW);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            // A failed image also restarts the timer, so the slideshow still moves on to the next
            // image after the interval.
            if(mSlideShowButton.isSelected()){
                startSlideShow();
            }

            if(mDelegate!=null){
                mDelegate.onLaunchError(error);
            }
        }
    };

    private MediaControl.PlayStateListener mPlayStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onSuccess(MediaControl.PlayStateStatus object) {
            Trace.Error("OnSuccess: " + object.toString());

            switch (object) {
                // A Finished state closes the host activity through shareFinished, unless it is
                // absorbed as the result of a stop this view requested.
                case Finished:
                    shareFinished();
                    break;

                default:

                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {

            if (mDelegate != null) {
                mDelegate.onLaunchError(error);
            }
        }
    };

    private Runnable mSlideShowRunnable = new Runnable() {

        @Override
        public void run() {
            // A tick only asks the delegate for the next image and does not repost itself; the
            // following tick is posted when that image's launch completes.
            if(mDelegate!=null){
                mDelegate.onNext();
            }
        }
    };

    public ImageRemoteControlView(Context context) {
        super(context);
        init(context);
    }

    public ImageRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageRemoteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The Handler created here binds to the looper of the thread running the constructor, so
     * slideshow ticks run on that thread.
     */
    private void init(Context context){
        View controller = View.inflate(context, R.layout.layout_image_remote_controller, null);

        mSlideShowButton = (Button)controller.findViewById(R.id.layout_image_remote_controller_Button_slideShow);
        mSlideShowButton.setOnClickListener(mOnClickListener);

        controller.findViewById(R.id.layout_image_remote_controller_LinearLayout_prev).setOnClickListener(mOnClickListener);
        controller.findViewById(R.id.layout_image_remote_controller_LinearLayout_next).setOnClickListener(mOnClickListener);

        mSlideShowHandler = new Handler();

        setController(controller);
    }

    @Override
    protected void onStartTrackingTouch() {
        super.onStartTrackingTouch();
        // Dragging the seek bar cancels the timer so it cannot switch images mid-drag, and nothing
        // in this method restarts it.
        stopSlideShow();
    }

    @Override
    protected void onStopTrackingTouch(int position) {
        super.onStopTrackingTouch(position);
        if(mDelegate!=null){
            // No image is changed here; the delegate receives the released position and decides
            // what to show.
            mDelegate.onSeek(position);
        }
    }

    @Override
    protected void onProgressChanged(int position, boolean fromUser) {
        super.onProgressChanged(position, fromUser);

        if (fromUser) {
            // Progress is zero-based while the label is one-based, so dragging to progress 0 shows
            // "1" and progress 4 shows "5".
            setPositionText(String.valueOf(position + 1));
        }
    }

    private void startSlideShow(){
        isSlideShow = true;

        mSlideShowHandler.postDelayed(mSlideShowRunnable, INTERVAL_SLIDE_SHOW);
    }

    private void stopSlideShow(){
        isSlideShow = false;

        mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
    }

    /**
     * Ends the play-state subscription. The renderer's media is closed only if a launch has
     * succeeded. Clearing mDLNAService afterwards turns later play and next calls into no-ops,
     * apart from the delegate's onLaunchPrepare.
     */
    public void release(){
        if (mDLNAService != null && mStatusLitener != null) {
            mDLNAService.unsubscribe(mStatusLitener);
            mStatusLitener = null;
        }
        if (mLaunchSession != null) {
            if (mDLNAService != null) {
                mDLNAService.closeMedia(mLaunchSession, null);
            }

            mLaunchSession = null;
            mDLNAService = null;
        }

        mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
    }

    public void setDelegate(ImageRemoteControlViewDelegate delegate){
        this.mDelegate = delegate;
    }

    /**
     * The device must have a service named DLNA that is a DLNAService, or the cast or the
     * getPlayState call fails. After the play-state query, the delegate receives either onReady or
     * onError.
     */
    public void setDevice(ConnectableDevice device, final DeviceReadyStatusDelegate delegate) {
        mDevice = device;
        mDLNAService = (DLNAService) device.getServiceByName("DLNA");
        mDLNAService.getPlayState(new MediaControl.PlayStateListener() {

            @Override
            public void onSuccess(MediaControl.PlayStateStatus object) {

                switch (object) {
                    case Paused:
                    case Buffering:
                    case Playing:
                        // Counted before stopping, so the Finished state this stop produces is
                        // absorbed by shareFinished instead of closing the screen.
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

                    // Any other state, such as Finished or Idle, needs no stop, so the device is
                    // ready at once.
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
     * Has an effect only after setDevice has set mDLNAService, and only until release clears it.
     */
    public void readyStatus() {
        if(mDLNAService != null){
            mStatusLitener = mDLNAService.subscribePlayState(mPlayStateListener);
        }
    }

    public void next(ImageData data) {
        // Cancels the pending tick so it cannot request yet another image while this one launches;
        // the launch listener restarts the timer if the button is still selected.
        stopSlideShow();
        
        mImageData = data;
        
        if(mDelegate!=null){
            mDelegate.onLaunchPrepare();
        }
        
        if(mDLNAService != null){
            String mimeType = data.getMimeType();
            String title = data.getTitle();
            String description = null;
            String iconUri;
            String contentUri;

            // Local and remote images take both their content and thumbnail URIs from different
            // Utils methods. The title and MIME type come from the data, and the description is
            // always null.
            if(data.isLocalMedia()){
            	contentUri = Utils.getLocalUri(data);
                iconUri = Utils.getLocalThumbnailUri(data);
            }else{
            	contentUri = Utils.getRemoteUri(data);
                iconUri = Utils.getRemoteThumbnailUri(data);
            }
            
            MediaInfo mediaInfo = new MediaInfo(contentUri, mimeType, title, description);
    		ImageInfo imageInfo = new ImageInfo(iconUri);
    		imageInfo.setType(ImageInfo.ImageType.Thumb);
    		// The thumbnail is advertised to the renderer as 500 by 500.
    		imageInfo.setWidth(500);
    		imageInfo.setHeight(500);
    		mediaInfo.addImages(imageInfo);
    		
			// The renderer receives this item as the following media, while play uses
			// displayImage; both report through mMediaLaunchListener.
			mDLNAService.next(mediaInfo, mMediaLaunchListener);
        }
    }

    /**
     * Follows the same steps as next, except that the renderer is asked to display the image
     * directly.
     */
    public void play(ImageData data) {
        stopSlideShow();
        
        mImageData = data;
        
        if(mDelegate!=null){
            mDelegate.onLaunchPrepare();
        }
        
        if(mDLNAService != null){
            String mimeType = data.getMimeType();
            String title = data.getTitle();
            String description = null;
            String iconUri;
            String contentUri;

            if(data.isLocalMedia()){
            	contentUri = Utils.getLocalUri(data);
                iconUri = Utils.getLocalThumbnailUri(data);
            }else{
            	contentUri = Utils.getRemoteUri(data);
                iconUri = Utils.getRemoteThumbnailUri(data);
            }
            
            MediaInfo mediaInfo = new MediaInfo(contentUri, mimeType, title, description);
    		ImageInfo imageInfo = new ImageInfo(iconUri);
    		imageInfo.setType(ImageInfo.ImageType.Thumb);
    		imageInfo.setWidth(500);
    		imageInfo.setHeight(500);
    		mediaInfo.addImages(imageInfo);

            mDLNAService.displayImage(mediaInfo, mMediaLaunchListener);
        }

    }

    /**
     * Builds the same URIs as play but passes them straight to a web app session, so no 500 by 500
     * thumbnail entry is attached.
     */
    private void play(WebAppSession webAppSession, ImageData data) {
        String mimeType = data.getMimeType();
        String title = data.getTitle();
        String description = null;
        String iconUri;
        String contentUri;

        if(data.isLocalMedia()){
            contentUri = Utils.getLocalUri(data);
            iconUri = Utils.getLocalThumbnailUri(data);
        }else{
            contentUri = Utils.getRemoteUri(data);
            iconUri = Utils.getRemoteThumbnailUri(data);
        }

        webAppSession.playMedia(contentUri, mimeType, title, description, iconUri, false, mMediaLaunchListener);
    }
}
