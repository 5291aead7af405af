package com.lge.lgsmartshare.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lge.lgcloud.sdk.CloudTestSupport;
import com.lge.lgsmartshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/**
 * The version screen against the cloud stand-in (installed version 1.0.0): it shows the server's
 * version without its "b" and enables the update button only when the two differ.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionActivityTest {

    private AppVersionActivity showWithServerVersion(String version) throws Exception {
        CloudServer server = CloudTestSupport.startServer(version, "market://details?id=com.lge.lgsmartshare");
        try {
            AppVersionActivity activity = Robolectric.setupActivity(AppVersionActivity.class);
            TextView newVersion = activity.findViewById(R.id.activity_app_version_TextView_new_version);
            // Polls at most 500 times with a 10 ms sleep each, about five seconds in all, while
            // the text still starts with "loading". Idling the main looper lets results posted
            // back from the request reach the view.
            for (int i = 0; i < 500 && newVersion.getText().toString().startsWith("loading"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return activity;
        } finally {
            server.stop();
        }
    }

    private static String shown(AppVersionActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_app_version_TextView_new_version))
                .getText().toString();
    }

    @Test
    public void theSameVersionWithABLeavesTheUpdateButtonOff() throws Exception {
        // "1.0.0b" becomes "1.0.0" once the "b" is dropped, and that matches the installed 1.0.0,
        // so the button stays off.
        AppVersionActivity activity = showWithServerVersion("1.0.0b");
        assertEquals("1.0.0", shown(activity));
        assertFalse(activity.findViewById(R.id.activity_app_version_Button_update).isEnabled());
    }

    @Test
    public void aDifferentVersionTurnsTheUpdateButtonOn() throws Exception {
        // "1.0.1" differs from the installed 1.0.0 in its last part, and that is enough to enable
        // the button.
        AppVersionActivity activity = showWithServerVersion("1.0.1");
        assertEquals("1.0.1", shown(activity));
        assertTrue(activity.findViewById(R.id.activity_app_version_Button_update).isEnabled());
    }
}
