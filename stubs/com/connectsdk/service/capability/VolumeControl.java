/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/** The TV's volume and mute. */
public interface VolumeControl {
    interface MuteListener extends ResponseListener<Boolean> {
    }

    /**
     * The Connect SDK's VolumeControl also has setVolume and getVolume.
     */
    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    void setMute(boolean mute, ResponseListener<Object> listener);

    void getMute(MuteListener listener);
}
