/*
 * Wraps a Connect SDK VolumeControl. Volume up and down are one-way commands whose failures are
 * only logged, while mute is a read-then-write pair of asynchronous calls. The constructor asks
 * the TV for its mute state at once, and every confirmed state, whether initial or toggled,
 * reaches the single OnMuteListener through sendOnMute.
 */
package com.lge.lgsmartshare.manager.remoteplayer;

import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.utils.Trace;

/**
 * Volume up, down and a mute toggle on the TV. The mute listener hears the TV's mute state, on the
 * main thread: once after construction and after each toggle.
 */
public class RemoteVolumeController {

    public interface OnMuteListener {
        void onMute(boolean mute);
    }

    private VolumeControl mVolumeControl;
    private OnMuteListener mOnMuteListener;

    /**
     * Shared by volumeUp and volumeDown. Success carries nothing the class needs, so only errors
     * are traced.
     */
    private ResponseListener<Object> mLogListener = new ResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onError(ServiceCommandError error) {
            Trace.Error("Volume failed :: " + error);
        }
    };

    public RemoteVolumeController(VolumeControl volumeControl) {
        mVolumeControl = volumeControl;

        // The answer arrives asynchronously. If it comes before setOnMuteListener is called,
        // sendOnMute finds no listener and the initial state is dropped.
        mVolumeControl.getMute(new VolumeControl.MuteListener() {
            @Override
            public void onSuccess(Boolean mute) {
                sendOnMute(mute);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Trace.Error("Mute state failed :: " + error);
            }
        });
    }

    public void setOnMuteListener(OnMuteListener listener) {
        mOnMuteListener = listener;
    }

    public void volumeUp() {
        mVolumeControl.volumeUp(mLogListener);
    }

    public void volumeDown() {
        mVolumeControl.volumeDown(mLogListener);
    }

    /**
     * Reads the TV's mute state and sets the opposite.
     */
    public void volumeMute() {
        // The toggle needs the current state first, so a failed read leaves the mute unchanged and
        // the listener is not told anything.
        mVolumeControl.getMute(new VolumeControl.MuteListener() {
            @Override
            public void onSuccess(Boolean mute) {
                // Example: the TV reports true (muted), so false is sent. The value is final so
                // the inner callback can report it.
                final boolean newMute = !mute;
                mVolumeControl.setMute(newMute, new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // The listener gets the value that was set, not a fresh read from the TV.
                        sendOnMute(newMute);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Trace.Error("Mute failed :: " + error);
                    }
                });
            }

            @Override
            public void onError(ServiceCommandError error) {
                Trace.Error("Mute state failed :: " + error);
            }
        });
    }

    /**
     * The state is dropped while no listener is set.
     */
    private void sendOnMute(boolean mute) {
        if (mOnMuteListener != null) {
            mOnMuteListener.onMute(mute);
        }
    }
}
