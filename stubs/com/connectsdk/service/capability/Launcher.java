/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

/** Starts an app on the TV. */
public interface Launcher {
    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    /**
     * The Connect SDK's Launcher declares many more launch methods.
     */
    void launchApp(String appId, AppLaunchListener listener);
}
