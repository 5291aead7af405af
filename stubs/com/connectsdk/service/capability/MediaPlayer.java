/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

/** Puts media on the TV. */
public interface MediaPlayer {
    class MediaLaunchObject {
        public LaunchSession launchSession;

        /**
         * The Connect SDK's MediaLaunchObject also carries a MediaControl.
         */
        public MediaLaunchObject(LaunchSession launchSession) {
            this.launchSession = launchSession;
        }
    }

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }
}
