/*
 * Walks the settings' NFC tag set-up and then uses the tag. The first test writes one photo,
 * starts a TvRenderer and lets the phone find it, initializes a blank tag from the settings, and
 * picks the TV in NfcDeviceSelectActivity. It then writes the tag in NfcDeviceRegistrationActivity
 * and checks that the payload is the TV's service UUID. Finally it opens the photo and taps the
 * tag again, which must move playback to the TV. The second test shows that a blank tag tapped on
 * the main screen leads to the tag set-up screen.
 */
package com.lge.lgsmartshare.activity.nfc;

import static org.junit.Assert.assertEquals;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.MainScreen;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.ImageRemotePlayerActivity;
import com.lge.lgsmartshare.activity.settings.NfcTagInitActivity;
import com.lge.lgsmartshare.activity.settings.SettingsActivity;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.TvRenderer;

/** NFC: a tag set up for a TV in the settings, then held to the phone while a player is in front. */
@RunWith(RobolectricTestRunner.class)
public class NfcDeviceSelectActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Only the first test starts a renderer, so tearDown stops it only when set.
     */
    private TvRenderer tv;

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
    }

    @Test
    public void tagSetUpForThePickedTvSendsThePhotoOnShowToIt() throws Exception {
        SampleMedia.image(media.getRoot(), "p1.png", 1);
        TvSupport.NfcTag tag = new TvSupport.NfcTag();
        tv = TvRenderer.start(0);
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1");
        TvSupport.forgetEarlierApps();
        MainScreen screen = new MainScreen(phone);
        ConnectableDevice device = TvSupport.found(phone);

        // The menu item with id 4 opens SettingsActivity, as the wait that follows expects.
        screen.main.onOptionsItemSelected(new RoboMenuItem(4));
        phone.until(SettingsActivity.class, 1000);
        phone.clickText("Initialize NFC tag").until(NfcTagInitActivity.class, 1000);
        // The tag is tapped only after the init button, so that first tap is the one the set-up
        // takes.
        phone.click(R.id.activity_nfc_tag_init_Button_tagInit);
        tag.tap(phone);
        // the tag is set up; the TVs found are listed to pick the one it is for
        phone.until(NfcDeviceSelectActivity.class, 5000);
        phone.until(() -> phone.screen().contains("Stand-in TV"), 5000).clickText("Stand-in TV");
        phone.until(NfcDeviceRegistrationActivity.class, 1000);
        // The second tap writes the tag for the picked TV, and OK returns to the settings.
        tag.tap(phone);
        phone.clickText("OK").until(SettingsActivity.class, 1000);
        // The payload of the tag's first record, read as US-ASCII, must equal the UUID of the TV
        // found earlier.
        assertEquals(ConnectSDKUtils.getServiceUUID(device), new String(tag.message.getRecords()[0].getPayload(), "US-ASCII"));

        phone.back().until(MainActivity.class, 1000);
        screen.tab(1).type(R.id.view_mediatype_select_LinearLayout_image).list()
                .findViewById(R.id.row_media_grid_MediaGridColumn_column01).performClick();
        phone.until(ImagePlayerActivity.class, 1000);
        // With the image player in front, the tap switches to ImageRemotePlayerActivity. Within
        // ten seconds the TV must report the expected media URI and the PLAYING state.
        tag.tap(phone);
        phone.until(ImageRemotePlayerActivity.class, 1000);
        phone.until(() -> "http://127.0.0.1:10123/image-item-1".equals(tv.getMediaUri()) && "PLAYING".equals(tv.getState()), 10000);
    }

    @Test
    public void blankTagHeldToTheMainScreenOpensTheTagSetUp() throws Exception {
        TvSupport.NfcTag tag = new TvSupport.NfcTag();
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1");
        phone.toMain();
        // Nothing has been written to this tag, and tapping it on the main screen opens
        // NfcTagInitActivity.
        tag.tap(phone);
        phone.until(NfcTagInitActivity.class, 1000);
    }
}
