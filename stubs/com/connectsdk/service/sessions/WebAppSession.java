/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaPlayer;

/** A web app running on a TV. The app names it but never gets one. */
public abstract class WebAppSession extends LaunchSession {
    /**
     * Abstract in this stub, whereas the Connect SDK's WebAppSession is a concrete class.
     */
    public abstract void playMedia(String url, String mimeType, String title, String description,
            String iconSrc, boolean shouldLoop, MediaPlayer.LaunchListener listener);
}
