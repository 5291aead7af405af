/*
 * Drives the app through its settings screens with an AppDriver rooted in a temporary media
 * folder. Each test opens the main screen, picks the settings menu item, then clicks through
 * subscreens by visible text. It checks both what the screen shows and what was stored in
 * preferences or the database. Any sample media must be written before openSettings, because the
 * driver is created there. Toasts and dialogs are read through Robolectric's shadows, so they
 * always reflect the most recent one shown.
 */
package com.lge.lgsmartshare.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.preferences.DevicePreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings screens, reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Gives each test its own empty media root, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    /**
     * Assigned only in openSettings, so every test must call that before using it.
     */
    private AppDriver mPhone;

    private void openSettings() throws Exception {
        mPhone = new AppDriver(mMedia.getRoot(), "127.0.0.1");
        // The menu item with id 4 is the one that opens settings here. The driver then blocks
        // until SettingsActivity is in front, with 1000 as its limit.
        mPhone.toMain().onOptionsItemSelected(new RoboMenuItem(4));
        mPhone.until(SettingsActivity.class, 1000);
    }

    private static String toast() {
        // Reads the toastLabel view inside the latest toast's custom view, so it only works for
        // toasts built with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLabel)).getText().toString();
    }

    /** Types the name into the rename dialog and presses OK. */
    private void rename(String name) {
        // The rename dialog is taken to be the latest dialog shown. The first child of its content
        // frame is the name field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content);
        ((EditText) content.getChildAt(0)).setText(name);
        mPhone.clickText("OK");
    }

    @Test
    public void myDeviceTogglesSharingPerTypeAndRenames() throws Exception {
        File root = mMedia.getRoot();
        // Two images in Camera and one song in Music: the device screen counts the two images as
        // "2 Files / ".
        SampleMedia.image(new File(root, "Camera"), "a.png", 2);
        SampleMedia.image(new File(root, "Camera"), "b.png", 1);
        SampleMedia.mp3(new File(root, "Music"), "c.mp3", "Song", "Band", "Record", 3);
        openSettings();
        Activity activity = mPhone.clickText("My device information").until(DeviceManagementActivity.class, 1000);
        assertTrue(mPhone.screen(), mPhone.screen().contains("2 Files / "));

        // On this device's screen the first "On" toggle controls image sharing. Turning it off
        // leaves audio public, and its label changes to "Off".
        mPhone.clickText("On");
        assertFalse(DevicePreferences.getInstance().isImagePublic(activity));
        assertTrue(DevicePreferences.getInstance().isAudioPublic(activity));
        assertTrue(mPhone.screen(), mPhone.screen().contains("Off"));

        mPhone.click(R.id.activity_device_management_Button_rename);
        // "Den/s" contains a slash and is rejected with the illegal-characters toast. Only the
        // second rename, "Den", is stored and shown.
        rename("Den/s");
        assertEquals(activity.getString(R.string.msg_illegal_characters), toast());
        rename("Den");
        assertEquals(activity.getString(R.string.toast_device_name_has_changed), toast());
        assertEquals("Den", DevicePreferences.getInstance().getDisplayName(activity));
        assertTrue(mPhone.screen(), mPhone.screen().contains("Den"));
    }

    @Test
    public void connectedDevicesFaqLicenceVersionAndNfcTagSteps() throws Exception {
        openSettings();
        mPhone.clickText("Manage connected devices").until(ConnectedDeviceListActivity.class, 1000);
        assertTrue(mPhone.find(R.id.activity_connected_device_list_View_empty).isShown());
        // The device is added only after the empty view has been checked. run(100) lets the list
        // refresh before its name is clicked.
        DeviceManager.getInstance().addDeviceItem(
                DeviceItem.newRemoteDeviceItem("uuid:phone-2", "127.0.0.2", "Model 2", "Kim's phone"));
        mPhone.run(100).clickText("Kim's phone").until(DeviceManagementActivity.class, 1000);
        assertTrue(mPhone.screen(), mPhone.screen().contains("Receiving"));
        // For a remote device, the "On" toggle sets receiving, which is stored per uuid in
        // DatabaseAdapter and then shown as "Not receiving".
        mPhone.clickText("On");
        assertFalse(DatabaseAdapter.getInstance().isRemoteReceive("uuid:phone-2"));
        assertTrue(mPhone.screen(), mPhone.screen().contains("Not receiving"));
        // Two backs: one leaves the device screen, one leaves the connected device list.
        mPhone.back().back().until(SettingsActivity.class, 1000);

        mPhone.clickText("FAQ").until(FAQActivity.class, 1000);
        mPhone.click(R.id.faq_row_1);
        assertTrue(mPhone.find(R.id.txt_faq_desc_1).isShown());
        // FAQ rows behave as an accordion: opening row 2 hides row 1's description.
        mPhone.click(R.id.faq_row_2);
        assertFalse(mPhone.find(R.id.txt_faq_desc_1).isShown());
        assertTrue(mPhone.find(R.id.txt_faq_desc_2).isShown());
        mPhone.back().until(SettingsActivity.class, 1000);

        mPhone.clickText("Open source licenses").until(OpenSourceActivity.class, 1000);
        WebView webView = (WebView) mPhone.find(R.id.webview);
        // The licence page is loaded with loadDataWithBaseURL, so its HTML is read back through
        // the WebView shadow.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Android Support Library"));
        mPhone.back().until(SettingsActivity.class, 1000);

        mPhone.clickText("Version information").until(AppVersionActivity.class, 1000);
        assertEquals("1.0.0", ((TextView) mPhone.find(R.id.activity_app_version_TextView_version)).getText().toString());
        mPhone.back().until(SettingsActivity.class, 1000);

        mPhone.clickText("Initialize NFC tag").until(NfcTagInitActivity.class, 1000);
        TextView step = (TextView) mPhone.find(R.id.activity_nfc_tag_init_TextView_step);
        assertEquals("Step 1", step.getText().toString());
        // Pressing the button moves to Step 2 and hides the button layout. The first back returns
        // to Step 1 on the same screen, and only the second back leaves it.
        mPhone.click(R.id.activity_nfc_tag_init_Button_tagInit);
        assertEquals("Step 2", step.getText().toString());
        assertEquals(View.INVISIBLE, mPhone.find(R.id.activity_nfc_tag_init_FrameLayout_tagInitButtonLayout).getVisibility());
        mPhone.back();
        assertEquals("Step 1", step.getText().toString());
        mPhone.back().until(SettingsActivity.class, 1000);
    }
}
