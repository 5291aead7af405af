/*
 * Hosts a seek bar and a replaceable controller slot for remote media screens, and forwards seek
 * bar events to protected hooks that subclasses override. A subclass inflates its own controls and
 * installs them with setController. Position, duration and their labels pass straight through to
 * the MediaSeekView. stopCount links subclasses that stop playback themselves with shareFinished,
 * which closes the host activity only for a Finished event not caused by such a stop.
 */
package com.lge.lgsmartshare.view.remoteplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseActivity;
import com.lge.lgsmartshare.view.MediaSeekView;

public class MediaRemoteControlView extends FrameLayout {

    private ViewGroup mControllerLayout;
    private MediaSeekView mMediaSeekView;

    /**
     * Number of Finished events still expected from stops this view requested; incrementStopCount
     * raises it and shareFinished lowers it.
     */
    protected volatile int stopCount = 0;

    private ConnectableDevice mDevice;

    public interface DeviceReadyStatusDelegate
    {
        public void onReady();
        public void onError();
    }

    /**
     * Each seek bar event goes to the matching protected hook, so subclasses never register their
     * own listener.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, the hook receives the bar's final progress.
            MediaRemoteControlView.this.onStopTrackingTouch(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            MediaRemoteControlView.this.onStartTrackingTouch();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            MediaRemoteControlView.this.onProgressChanged(progress, fromUser);
        }
    };

    public MediaRemoteControlView(Context context) {
        super(context);
        init(context);
    }

    public MediaRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaRemoteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with this view as parent, so the layout's children become children of this view
        // and the lookups below can find them.
        View.inflate(context, R.layout.view_media_remote_control, this);

        mMediaSeekView = (MediaSeekView)findViewById(R.id.view_media_remote_control_MediaSeekView);
        mControllerLayout = (ViewGroup)findViewById(R.id.view_media_remote_control_FrameLayout_controller);

        mMediaSeekView.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {
        relaese();
        super.finalize();
    }

    @Override
    protected void onDetachedFromWindow() {
        relaese();
        super.onDetachedFromWindow();
    }

    private void relaese(){
        if(mDevice != null){
            mDevice = null;
        }
    }

    protected void setController(View controller){
        // Removing first keeps only one controller at a time; it spans the slot's width and takes
        // its own height.
        mControllerLayout.removeAllViews();
        mControllerLayout.addView(controller, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setPosition(long position){
        mMediaSeekView.setPosition(position);
    }

    public long getPosition(){
        return mMediaSeekView.getPosition();
    }

    public long getDuration(){
        return mMediaSeekView.getDuration();
    }

    public void setPositionText(String text){
        mMediaSeekView.setPositionText(text);
    }

    public void setDuration(long duration){
        mMediaSeekView.setDuration(duration);
    }

    public void setDurationText(String text){
        mMediaSeekView.setDurationText(text);
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    protected void onStartTrackingTouch(){}
    protected void onStopTrackingTouch(int position){}
    protected void onProgressChanged(int position, boolean fromUser){}

    protected void incrementStopCount() {
        stopCount++;
    }

    public void shareFinished() {
        // Finish events caused by our own stop requests are consumed instead of closing the screen
        if(stopCount == 0) {
            Context context = getContext();

            if (context instanceof Activity) {
                ((BaseActivity) context).finish();
            }
        } else {
            // For example, one stop makes the count 1, the first Finished only lowers it to 0, and
            // the next Finished closes the activity.
            stopCount--;
        }
    }
}
