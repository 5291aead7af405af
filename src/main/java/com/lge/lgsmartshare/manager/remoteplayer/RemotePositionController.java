/*
 * Keeps a seek bar in step with a TV through DLNAService: a PositionPoll asks for the position,
 * forwards it, and reposts itself on the main handler a second after each answer. A generation
 * counter ties each poll chain to one start, so stop, restart and release cut off older chains
 * even while an answer is still in flight. The seek-bar touch callbacks pause forwarding and, on
 * release, seek and restart polling.
 */
package com.lge.lgsmartshare.manager.remoteplayer;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.utils.Trace;

/**
 * Polls the TV's play position once a second while started and hands it to the listener on the
 * main thread. While the user drags the seek bar, positions are not handed on; letting go seeks
 * the TV there and polls again.
 */
public class RemotePositionController {
    /**
     * Delay in milliseconds from an answer to the next poll, so one chain never has two requests
     * out at once.
     */
    private static final long POSITION_INTERVAL = 1000;

    public interface OnPositionListener {
        void onPosition(long position);
    }

    private DLNAService mDLNAService;
    private OnPositionListener mOnPositionListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * While true, answers still schedule the next poll but are not forwarded.
     */
    private boolean isTracking = false;
    /**
     * Raised by every start and stop, so an answer to a poll of an earlier run schedules nothing.
     */
    private int mGeneration = 0;

    /**
     * service may be null; then nothing is polled and seeks fail.
     */
    public RemotePositionController(DLNAService service) {
        mDLNAService = service;
    }

    public void setOnPositionListener(OnPositionListener listener) {
        mOnPositionListener = listener;
    }

    public void startPositionHandle() {
        // Stopping first ends any running chain, so repeated starts never leave two chains
        // polling.
        stopPositionHandle();
        if (mDLNAService != null) {
            // The poll captures the generation the stop just raised; any later start or stop makes
            // it stale.
            mHandler.post(new PositionPoll(mGeneration));
        }
    }

    public void stopPositionHandle() {
        mGeneration++;
        // Drops polls already queued; an answer still in flight is stopped by the generation check
        // instead.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onStartTrackingTouch() {
        isTracking = true;
    }

    /**
     * Seeks to the released position (ms), then polls again.
     */
    public void onStopTrackingTouch(int position) {
        isTracking = false;
        // Polling restarts on success and on error alike, so a failed seek does not leave the bar
        // frozen.
        needSeekPrepair(position, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                startPositionHandle();
            }

            @Override
            public void onError(ServiceCommandError error) {
                Trace.Error("Seek failed :: " + error);
                startPositionHandle();
            }
        });
    }

    /**
     * Seeks the TV to position (ms); listener hears the TV's answer.
     */
    public void needSeekPrepair(int position, ResponseListener<Object> listener) {
        if (mDLNAService == null) {
            listener.onError(new ServiceCommandError("No TV to seek"));
            return;
        }
        mDLNAService.seek(position, listener);
    }

    public void release() {
        stopPositionHandle();
        mOnPositionListener = null;
        // With the service cleared, later starts post nothing and seeks fail at once.
        mDLNAService = null;
    }

    private class PositionPoll implements Runnable, MediaControl.PositionListener {
        private final int mRun;

        PositionPoll(int run) {
            mRun = run;
        }

        @Override
        public void run() {
            // A stale poll stops here, so the chain of an earlier run ends quietly.
            if (mRun == mGeneration) {
                mDLNAService.getPosition(this);
            }
        }

        @Override
        public void onSuccess(Long position) {
            if (mRun != mGeneration) {
                return;
            }
            if (!isTracking && mOnPositionListener != null) {
                mOnPositionListener.onPosition(position);
            }
            // Reposts this same object, so the chain keeps its generation. E.g. a poll started at
            // generation 4 is cut off once a stop raises it to 5.
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }

        @Override
        public void onError(ServiceCommandError error) {
            Trace.Error("Position failed :: " + error);
            // Errors keep polling at the same pace, so a TV that misses one answer is asked again
            // a second later.
            if (mRun == mGeneration) {
                mHandler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    }
}
