/*
 * Starts the app as the launcher would and prints each screen's text on the way to the main
 * screen. If the service guide comes up, it is shown for 7 s, printed and accepted. The main
 * screen is then watched for the given number of seconds, printing only when its text changes.
 */
package com.lge.lgsmartshare;

import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.ServiceGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start under Robolectric (README): the application from the manifest, then the launcher
 * activity, through the intro (update check, media sync) and the service guide to the main screen,
 * printing what each screen shows. Run with
 * {@code mvn -q test -Dtest=Start -Dmedia=FOLDER [-Dip=127.0.0.1] [-Dseconds=0]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppDriver phone = new AppDriver(new File(System.getProperty("media", "media")),
                System.getProperty("ip", "127.0.0.1")).launch();
        System.out.println(phone.screen());
        // Either screen may come next; the guide branch below runs only if the guide is the one in
        // front.
        phone.until(() -> phone.top() instanceof ServiceGuideActivity || phone.top() instanceof MainActivity, 60000);
        if (phone.top() instanceof ServiceGuideActivity) {
            phone.run(7000);
            System.out.println(phone.screen());
            phone.click(R.id.activity_service_guide_Button_ok);
        }
        phone.until(MainActivity.class, 60000);
        String shown = "";
        // With the default of 0 the loop runs once: one second of run, then a print. A value of 3
        // gives four passes. Because shown starts empty, the first non-empty screen is always
        // printed.
        long seconds = Long.getLong("seconds", 0);
        for (long waited = 0; waited <= seconds * 1000; waited += 1000) {
            phone.run(1000);
            if (!phone.screen().equals(shown)) {
                shown = phone.screen();
                System.out.println(shown);
            }
        }
    }
}
