/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/** Play state and position of the media on the TV. */
public interface MediaControl {
    /**
     * The Connect SDK's MediaControl also declares play, pause and seek.
     */
    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    /** Position in milliseconds. */
    interface PositionListener extends ResponseListener<Long> {
    }
}
