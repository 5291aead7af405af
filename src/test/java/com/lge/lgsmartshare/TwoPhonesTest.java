/*
 * Tests the app against a second phone sharing the same media. start() writes five files, starts
 * OtherPhone before the app (the order OtherPhone needs), makes every prepared MediaPlayer report
 * 60 s, and waits for Phone B's tab. Each test then either drives the UI through MainScreen and
 * AppDriver, or acts as the other phone through a MediaController built on its control point.
 * tearDown stops only the other phone; the app left running is stopped by stopEarlierApps when the
 * next OtherPhone starts.
 */
package com.lge.lgsmartshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.activity.player.MusicPlayerActivity;
import com.lge.lgsmartshare.activity.player.VideoPlayerActivity;
import com.lge.lgsmartshare.activity.settings.DeviceManagementActivity;
import com.lge.lgsmartshare.activity.settings.SettingsActivity;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.dialog.ShareConfirmDialog;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.service.DLNAMediaService;
import com.lge.lgsmartshare.service.MediaStreamService;
import com.lge.lgsmartshare.utils.SmartShareUtils;

import net.alralia.dlna.upnp.controller.MediaController;
import net.alralia.dlna.upnp.object.DIDLLite;
import net.alralia.dlna.upnp.object.item.ItemNode;
import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.rhyme.player.RhymePlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The app (on 127.0.0.1) and another phone (OtherPhone, on 127.0.0.2) with the same media: seeing
 * and playing the other phone's media, beams both ways, and what "my device" changes for the other.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    private OtherPhone mOther;
    private AppDriver mPhone;

    private MainScreen start() throws Exception {
        File media = mMedia.getRoot();
        // Dated 4, 3, 2 and 1 minutes ago, so sky.png is the oldest and clip.mp4 the newest.
        // clip.srt shares clip.mp4's base name and holds one cue, from 1 s to 2 s.
        SampleMedia.image(media, "sky.png", 4);
        SampleMedia.mp3(media, "far.mp3", "Far Song", "Band", "Record", 3);
        SampleMedia.mp3(media, "near.mp3", "Near Song", "Band", "Record", 2);
        SampleMedia.video(media, "clip.mp4", 1);
        SampleMedia.text(media, "clip.srt", "1\r\n00:00:01,000 --> 00:00:02,000\r\nFar away\r\n", "UTF-8");
        mOther = new OtherPhone(media, "Phone B");
        mPhone = new AppDriver(media, "127.0.0.1");
        // Any source reports a 60000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainScreen screen = new MainScreen(mPhone);
        // its tab (an icon) comes after those of all devices and this phone
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.main.findViewById(R.id.activity_main_PagerSlidingTabStrip)).getChildAt(0);
        // Waits up to 60 s.
        mPhone.until(() -> tabs.getChildCount() == 3, 60000);
        return screen;
    }

    @After
    public void tearDown() {
        if (mOther != null) {
            mOther.stop();
        }
    }

    /** The URI is the other phone's, and it serves it. */
    private static void assertServed(String uri, String path) throws Exception {
        // The URI must start with the other phone's address, port 10123 and the given path prefix,
        // and fetching it must return at least one byte.
        assertTrue(uri, uri.startsWith("http://" + OtherPhone.ADDRESS + ":10123" + path));
        try (InputStream in = new URL(uri).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    private String text(int viewId) {
        return ((TextView) mPhone.find(viewId)).getText().toString();
    }

    @Test
    public void seesTheOtherPhoneAsATabAndPlaysItsMediaOverHttp() throws Exception {
        // Tab 2 is Phone B's tab, shown with its images.
        MainScreen screen = start().tab(2).type(R.id.view_mediatype_select_LinearLayout_image);
        assertTrue(mPhone.screen(), mPhone.screen().contains("Phone B"));
        View column = screen.list().findViewById(R.id.row_media_grid_MediaGridColumn_column01);
        ImageView thumbnail = column.findViewById(R.id.column_media_grid_ImageView_thumbnail);
        // Clicks only after the remote thumbnail has loaded into the first grid column.
        mPhone.until(() -> thumbnail.getDrawable() instanceof RecyclingBitmapDrawable, 10000);
        column.performClick();
        ViewGroup pager = mPhone.until(ImagePlayerActivity.class, 1000).findViewById(R.id.activity_image_player_ExtendedViewPager);
        // the photo itself (16 pixels wide, decoded at half size), which replaces its thumbnail
        ImageView photo = (ImageView) pager.getChildAt(0);
        mPhone.until(() -> photo.getDrawable() instanceof RecyclingBitmapDrawable
                && ((RecyclingBitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8, 5000);
        mPhone.back().until(MainActivity.class, 1000);

        screen.type(R.id.view_mediatype_select_LinearLayout_audio);
        mPhone.clickText(screen.list(), "Far Song").until(MusicPlayerActivity.class, 1000);
        mPhone.until(RhymePlayer.getInstance()::isPlaying, 1000);
        assertServed(((AudioData) RhymePlayer.getInstance().getPlayItem()).getUri(), "/audio-item-");
        mPhone.back().until(MainActivity.class, 1000);

        screen.type(R.id.view_mediatype_select_LinearLayout_video);
        mPhone.clickText(screen.list(), "clip");
        VideoView video = mPhone.until(VideoPlayerActivity.class, 1000).findViewById(R.id.activity_video_player_VideoView);
        ShadowVideoView shadow = Shadow.extract(video);
        assertServed(shadow.getVideoPath(), "/video-item-");
        // The shadow VideoView does not prepare anything itself. So a MediaPlayer is prepared on
        // the same path (60 s, from the provider set in start()) and handed to the activity's
        // OnPreparedListener, as a real VideoView would do.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadow.getVideoPath());
        player.prepare();
        shadow.getOnPreparedListener().onPrepared(player);
        // 1500 ms falls inside the cue's 1000 to 2000 ms.
        video.seekTo(1500);
        // the subtitle comes over HTTP on a thread of its own, in real time
        mPhone.until(() -> "Far away".equals(text(R.id.activity_video_player_TextView_subtitle).trim()), 30000);
    }

    /** A thumbnail whose body breaks off midway is fetched again, not shown from the cut file. */
    @Test
    public void aThumbnailCutOffMidwayIsFetchedAgain() throws Exception {
        byte[] png = Files.readAllBytes(SampleMedia.image(mMedia.getRoot(), "sky.png", 1).toPath());
        mPhone = new AppDriver(mMedia.getRoot(), "127.0.0.1");
        // Binds to the other phone's address and the app's HTTP port, so the loader's request for
        // the node's base URL reaches this socket with no OtherPhone running.
        try (ServerSocket server = new ServerSocket(MediaStreamService.HTTP_PORT, 5, InetAddress.getByName(OtherPhone.ADDRESS))) {
            new Thread(() -> {
                // The first connection gets a header promising the whole PNG but only 10 bytes of
                // body before the socket closes; every later connection gets the whole file. The
                // thread ends when accept fails, which happens once try-with-resources closes the
                // server socket.
                for (int sent = 10; ; sent = png.length) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads the request up to its blank line without parsing it.
                        while (!request.readLine().isEmpty()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                        out.write(png, 0, sent);
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            ItemNode node = new ItemNode();
            node.setID("7");
            node.setTitle("sky");
            node.setBaseUrl("http://" + OtherPhone.ADDRESS);
            // nanoTime makes the UDN differ on every run.
            ImageData image = ImageData.newInstanceFromItemNode("uuid:cut-" + System.nanoTime(), null, node);
            Context app = RuntimeEnvironment.getApplication();
            // The first load meets the cut body and returns null. The second fetches again and
            // decodes the full 16-pixel image at width 8.
            assertNull(RemoteThumbnailLoader.getInstance().loadBitmapSync(app, image));
            assertEquals(8, RemoteThumbnailLoader.getInstance().loadBitmapSync(app, image).getBitmap().getWidth());
        }
    }

    @Test
    public void aBeamToTheAppAsksThenPlaysAndOneFromItReachesTheOtherPhone() throws Exception {
        start();
        // beams come from the app's own media server only: another app's broadcast of the action reaches nothing
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_BEAM"));
        // 100 ms of run, so the broadcast has been handled before the real beam arrives.
        mPhone.run(100);
        // the other phone beams its two songs, the second one first
        DIDLLite didl = new DIDLLite();
        // Each song becomes an item under the other phone's UDN and HTTP base URL.
        for (MediaData song : DatabaseAdapter.getInstance().getLocalMediaData(2, 0, 10, "media_id")) {
            ItemNode item = new ItemNode();
            item.setID(String.valueOf(song.getMediaId()));
            item.setTitle(song.getTitle());
            item.setUPnPClass("object.item.audioItem.audio");
            item.setUDN(mOther.server.getUDN());
            item.setBaseUrl("http://" + OtherPhone.ADDRESS + ":10123");
            didl.addContentNode(item);
        }
        // The app as the other phone's control point sees it, found by the app's local UDN.
        MediaController app = new MediaController(mOther.sees(mPhone, SmartShareUtils.getLocalUDNString()));
        // Beam position 1 is the second item, so the player opens on it: the title reads 2/2 and
        // the song is Near Song.
        assertTrue(app.beam("Phone B", didl.toString(), 1));
        mPhone.until(ShareConfirmDialog.class, 10000);
        assertTrue(mPhone.screen(), mPhone.screen().contains("Phone B"));
        mPhone.clickText("OK").until(MusicPlayerActivity.class, 1000);
        mPhone.until(RhymePlayer.getInstance()::isPlaying, 1000);
        assertEquals("2/2", text(R.id.view_title_TextView_title));
        assertEquals("Near Song", text(R.id.header_audio_control_TextView_title));
        assertServed(((AudioData) RhymePlayer.getInstance().getPlayItem()).getUri(), "/audio-item-");

        // The right title button lists Phone B among the targets, and picking it beams the
        // playlist back to the other phone.
        mPhone.click(R.id.view_title_ImageButton_rightButton).until(() -> mPhone.screen().contains("Phone B"), 5000);
        mPhone.clickText("Phone B");
        String beam = mOther.beams.poll(10, TimeUnit.SECONDS);
        // The queued string starts with the app's display name and the position 1 of the song now
        // playing, and its DIDL holds both songs.
        assertTrue(beam, beam.startsWith(DeviceManager.getInstance().getLocalDevice().getDisplayName() + "|1|"));
        assertTrue(beam, beam.contains("Far Song") && beam.contains("Near Song"));
    }

    /**
     * Wi-Fi connected again: the app serves again, and lets go of the Wi-Fi lock it held before. (The
     * shadow's count of all locks is no measure: a released multicast lock that is collected counts
     * down again.)
     */
    @Test
    public void aWifiReconnectServesAgainWithoutAnotherWifiLock() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        DLNAMediaService service = mPhone.service(DLNAMediaService.class);
        // The private lock field is read by reflection before and after the reconnect.
        WifiManager.WifiLock before = ReflectionHelpers.getField(service, "mMediaServiceLock");
        // the service takes the first change it hears for the state it started in
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // One second of run after each broadcast, so the service handles each one in turn.
            mPhone.run(1000);
        }
        WifiManager.WifiLock after = ReflectionHelpers.getField(service, "mMediaServiceLock");
        // The service now holds a new lock, and the old one has been released.
        assertTrue(before != after && !before.isHeld() && after.isHeld());
        MediaController phone = new MediaController(mOther.sees(mPhone, SmartShareUtils.getLocalUDNString()));
        // The other phone browses the app again, and container "1" still lists its one item.
        assertEquals(1, phone.browse("1", 0, 50).size());
    }

    @Test
    public void aTypeSwitchedOffOrANewNameInMyDeviceReachesTheOtherPhone() throws Exception {
        // Menu item 4 opens SettingsActivity. Container "1" is browsed first to show its one item
        // before the change.
        start().main.onOptionsItemSelected(new RoboMenuItem(4));
        String udn = SmartShareUtils.getLocalUDNString();
        MediaController app = new MediaController(mOther.sees(mPhone, udn));
        assertEquals(1, app.browse("1", 0, 50).size());
        mPhone.until(SettingsActivity.class, 1000);
        mPhone.clickText("My device information").until(DeviceManagementActivity.class, 1000);
        // After the first "On" is clicked, the device is looked up again. Container "1" is now
        // empty and its image revision is 0, while container "2" still lists both songs.
        mPhone.clickText("On").run(1000);
        app = new MediaController(mOther.sees(mPhone, udn));
        assertEquals(0, app.revision().getImageRevision());
        assertEquals(0, app.browse("1", 0, 50).size());
        assertEquals(2, app.browse("2", 0, 50).size());

        mPhone.click(R.id.activity_device_management_Button_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content);
        ((EditText) content.getChildAt(0)).setText("Den");
        // 11 s of run, past the 10 s wait before the server restarts.
        mPhone.clickText("OK").run(11000);
        // the server starts again 10 s after the rename, under the new name
        mPhone.until(() -> "Den".equals(mOther.sees(mPhone, udn).getFriendlyName()), 30000);
    }
}
