/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.IOException;

/**
 * The TV's second-screen service. It starts apps the DIAL way: an HTTP POST to
 * "<Application-URL>/<app id>" (the Application-URL header of the TV's description), answered
 * with 2xx when the app was started.
 */
public class WebOSTVService extends DeviceService implements Launcher {

    public WebOSTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public void launchApp(final String appId, AppLaunchListener listener) {
        send(new Command<LaunchSession>() {
            @Override
            public LaunchSession run() throws Exception {
                String applicationURL = serviceDescription.getApplicationURL();
                if (applicationURL == null) {
                    throw new IOException("The TV gave no Application-URL");
                }
                if (!applicationURL.endsWith("/")) {
                    applicationURL += "/";
                }
                // Apps start here by a DIAL POST to the Application-URL, unlike the Connect SDK's
                // WebOSTVService, which launches them over its webOS socket connection.
                post(applicationURL + appId, "text/plain; charset=\"utf-8\"", null, "");
                return new LaunchSession();
            }
        }, listener);
    }
}
