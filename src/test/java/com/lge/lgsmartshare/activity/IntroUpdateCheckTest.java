/*
 * Checks how the intro reacts to the version reported by a local CloudServer, with 1.0.0 as the
 * installed version. Each test starts the server through CloudTestSupport with a version and a
 * store link, launches the app with AppDriver, and then either waits for a dialog and inspects its
 * buttons or waits until IntroActivity is no longer on top. The check runs on a real thread, so
 * the waits poll in wall-clock time, and tearDown stops any server a test started. The last test
 * replaces the server with a raw ServerSocket so that it can hold the request open and fail it
 * only after the intro has gone.
 */
package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.lgcloud.sdk.CloudTestSupport;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;

import standin.CloudServer;

/**
 * The intro's update check against the cloud stand-in (installed version 1.0.0): more than one
 * minor version ahead forces the update, a smaller step offers it, the same version goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroUpdateCheckTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();
    /**
     * Stays null in the test that opens its own socket, which is why tearDown checks it.
     */
    private CloudServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * The server is started before the launch, so it is already answering when the intro checks.
     */
    private AppDriver launchWithServerVersion(String version) throws Exception {
        mServer = CloudTestSupport.startServer(version, "market://details?id=com.lge.lgsmartshare");
        return new AppDriver(mMedia.getRoot(), "127.0.0.1").launch();
    }

    /** Waits in real time, as the check runs on a real thread against the real server. */
    private static Dialog awaitDialog(AppDriver phone) throws InterruptedException {
        // Up to 500 rounds of a looper turn and a 10 ms sleep, about five seconds in all. After
        // that the wait fails, with the screen's content in the message.
        for (int i = 0; i < 500; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            // phone.run(0) gives the main looper a turn, so a result the check's thread has posted
            // can open the dialog.
            phone.run(0);
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog:\n" + phone.screen());
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the given one,
     * and returns null when there is none. The tests use the null result to show that a button is
     * absent.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the string from the app's resources, so the assertions compare against the same text
     * the dialog shows.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void aVersionMoreThanOneMinorStepAheadForcesTheUpdate() throws Exception {
        // 1.2.0 is two minor steps past 1.0.0, so the dialog offers only OK and no Cancel, and the
        // update cannot be skipped.
        AppDriver phone = launchWithServerVersion("1.2.0");
        View content = awaitDialog(phone).getWindow().getDecorView();
        assertTrue(phone.screen(), phone.screen().contains(text(R.string.msg_move_to_update_page)));
        assertTrue(findText(content, text(R.string.text_ok)) != null);
        assertTrue(findText(content, text(R.string.text_cancel)) == null);
    }

    @Test
    public void aSmallerStepOffersTheUpdateAndCancelGoesOn() throws Exception {
        // 1.0.5b is ahead only in its last part, so the dialog asks, and Cancel lets the intro go
        // on.
        AppDriver phone = launchWithServerVersion("1.0.5b");
        View content = awaitDialog(phone).getWindow().getDecorView();
        assertTrue(phone.screen(), phone.screen().contains(text(R.string.msg_would_you_update_new_version)));
        findText(content, text(R.string.text_cancel)).performClick();
        // The condition also holds when no activity is on top at all, since null is no instance of
        // IntroActivity.
        phone.until(() -> !(phone.top() instanceof IntroActivity), 60000);
    }

    /**
     * Shared by the no-dialog cases: the intro must move on, and the latest dialog, if there is
     * one, must not be showing.
     */
    private void assertGoesOnWithoutADialog(String serverVersion) throws Exception {
        AppDriver phone = launchWithServerVersion(serverVersion);
        phone.until(() -> !(phone.top() instanceof IntroActivity), 60000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void theSameVersionGoesOnWithoutADialog() throws Exception {
        // 1.0.0b differs from the installed 1.0.0 only by its suffix, and no dialog may follow.
        assertGoesOnWithoutADialog("1.0.0b");
    }

    /** 0.12.0 is older than 1.0.0: its minor part does not count as a major one. */
    @Test
    public void anOlderVersionWithATwoDigitMinorGoesOnWithoutADialog() throws Exception {
        assertGoesOnWithoutADialog("0.12.0");
    }

    @Test
    public void aLaunchWithATvIdGoesOnToo() throws Exception {
        // The app's own launch intent, with EXTRA_TV_UUID added, is started directly instead of
        // through launch().
        mServer = CloudTestSupport.startServer("1.0.0b", "market://details?id=com.lge.lgsmartshare");
        AppDriver phone = new AppDriver(mMedia.getRoot(), "127.0.0.1");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lge.lgsmartshare").putExtra("EXTRA_TV_UUID", "tv-1");
        phone.start(launch).until(() -> !(phone.top() instanceof IntroActivity), 60000);
    }

    @Test
    public void aCheckAnsweredAfterTheIntroIsLeftOpensNothing() throws Exception {
        AppDriver phone;
        // A bare socket on the port the app is configured with accepts the check's connection and
        // never answers, so the check stays pending. try-with-resources closes the listening
        // socket at the end of the block.
        try (ServerSocket server = new ServerSocket(CloudTestSupport.configuredPort())) {
            phone = new AppDriver(mMedia.getRoot(), "127.0.0.1").launch();
            Socket check = server.accept();
            // Back leaves the intro while the check is still waiting, and the connection is closed
            // only after that.
            phone.back();
            // the check fails only now, after the intro is gone
            check.close();
        }
        // Ten seconds of looper time let the failed check come back. With the intro gone, nothing
        // may open, so no activity is on top.
        phone.run(10000);
        assertNull(phone.screen(), phone.top());
    }
}
