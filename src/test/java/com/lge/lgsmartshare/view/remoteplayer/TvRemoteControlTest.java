/*
 * Drives the whole app through AppDriver and MainScreen against a TvRenderer started before the
 * app. The tests query the renderer for the media URI, transport state, position, volume and mute
 * it holds. setUp writes two songs, a video and three images in a fixed order so their MediaStore
 * ids are known, and TvSupport finds the TV as a ConnectableDevice; tearDown stops the renderer.
 * Most tests pick an item in the main screen's list, share it from the local player through
 * shareToTv, and wait in tvPlays until the TV plays that item's URL on the phone's port 10123.
 * Further steps press remote-player buttons, or call control-view methods directly, and wait with
 * phone.until for the TV or the view to follow.
 */
package com.lge.lgsmartshare.view.remoteplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DLNAService;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.MainScreen;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.activity.SearchActivity;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.activity.player.MusicPlayerActivity;
import com.lge.lgsmartshare.activity.player.VideoPlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.AudioRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.BaseRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.ImageRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.VideoRemotePlayerActivity;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.TvRenderer;

/**
 * Photos, music and videos played on the TV stand-in, which is on before the app starts: each picked
 * in the main screen's list, then the TV in the player's share list; then the remote players' controls.
 */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteControlTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;
    private AppDriver phone;
    private MainScreen screen;
    private ConnectableDevice device;

    /** MediaStore ids follow the file names: a1.mp3 1, a2.mp3 2, clip.mp4 3, p1.png 4, p2.png 5, p3.png 6. */
    @Before
    public void setUp() throws Exception {
        File root = media.getRoot();
        song(root, "a1.mp3");
        song(root, "a2.mp3");
        // an MP4 that is only its movie header: 120 s
        Files.write(new File(root, "clip.mp4").toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes())
                .putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(120000).array());
        for (int i = 1; i <= 3; i++) {
            SampleMedia.image(root, "p" + i + ".png", i);
        }
        // Started before the AppDriver, so the TV is already on the network when the app comes up.
        tv = TvRenderer.start(0);
        phone = new AppDriver(root, "127.0.0.1");
        TvSupport.forgetEarlierApps();
        screen = new MainScreen(phone);
        // Kept for the tests that drive the TV directly through its DLNA service or pass its
        // service UUID to a remote player.
        device = TvSupport.found(phone);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, because each setUp starts a new renderer.
        tv.stop();
    }

    @Test
    public void photoPickedInTheShareListShowsOnTheTvWithNextAndSlideshow() {
        ListView grid = screen.tab(1).type(R.id.view_mediatype_select_LinearLayout_image).list();
        // The second column of the first row is p2.png, id 5. That is why the TV then plays
        // image-item-5 and the zero-based index shown is 1.
        grid.findViewById(R.id.row_media_grid_MediaGridColumn_column02).performClick();
        ImageRemotePlayerActivity player = shareToTv(ImagePlayerActivity.class, ImageRemotePlayerActivity.class);
        tvPlays("http://127.0.0.1:10123/image-item-5");
        // the seek bar holds the index of the image shown
        assertEquals(1, ((ImageRemoteControlView) player.findViewById(
                R.id.activity_image_remote_player_ImageRemoteControlView)).getPosition());

        // Next moves from id 5 to id 6. The slideshow started from the last image then goes on to
        // the first, id 4.
        phone.click(R.id.layout_image_remote_controller_LinearLayout_next);
        tvPlays("http://127.0.0.1:10123/image-item-6");
        phone.click(R.id.layout_image_remote_controller_Button_slideShow);
        tvPlays("http://127.0.0.1:10123/image-item-4");

        // released, the view no longer hears the TV: the stop of its photo leaves the screen alone
        ((ImageRemoteControlView) player.findViewById(R.id.activity_image_remote_player_ImageRemoteControlView)).release();
        // Waits for the TV to stop, then runs 2 s more so any late event has time to reach the
        // player before checking it stayed open.
        phone.until(() -> "STOPPED".equals(tv.getState()), 5000).run(2000);
        assertFalse(player.isFinishing());
    }

    @Test
    public void videoOnTheTvFollowsPlayPauseSeekAndVolume() throws Exception {
        VideoRemotePlayerActivity player = shareVideo();
        VideoRemoteControlView view = player.findViewById(R.id.activity_video_remote_player_VideoRemoteControlView);
        // The metadata sent to the TV carries the title taken from clip.mp4 without its extension.
        assertTrue(tv.getMediaMetaData().contains("<dc:title>clip</dc:title>"));

        // Each run(2000) lets playback go on before the press, and each until then waits up to 5 s
        // for the TV's state to follow.
        phone.run(2000).click(R.id.layout_video_remote_controller_ImageButton_pause);
        phone.until(() -> "PAUSED_PLAYBACK".equals(tv.getState()), 5000);
        phone.run(2000).click(R.id.layout_video_remote_controller_ImageButton_play);
        phone.until(() -> "PLAYING".equals(tv.getState()), 5000);

        phone.run(2000);
        view.onStartTrackingTouch();
        // The seek goes through the view's touch-tracking callbacks. The thresholds only bound the
        // jumps: from 60000 ms or later, prev must land the TV and the view below 45000, and next
        // must bring the TV back to 60000 or more.
        view.onStopTrackingTouch(60000);
        phone.until(() -> view.getPosition() >= 60000, 5000);
        phone.click(R.id.layout_video_remote_controller_ImageButton_prev);
        phone.until(() -> tv.getPosition() < 45000, 5000);
        phone.until(() -> view.getPosition() < 45000, 5000);
        phone.click(R.id.layout_video_remote_controller_ImageButton_next);
        phone.until(() -> tv.getPosition() >= 60000, 5000);

        // One press up and then mute. The mute button's selected state must follow the TV's mute,
        // and the TV's volume is then expected to read 21.
        phone.click(R.id.layout_video_remote_controller_ImageButton_volumeUp);
        phone.click(R.id.layout_video_remote_controller_ImageButton_volumeMute);
        View mute = player.findViewById(R.id.layout_video_remote_controller_ImageButton_volumeMute);
        phone.until(() -> tv.isMute() && mute.isSelected(), 5000);
        assertEquals(21, tv.getVolume());

        // released before the TV answers a seek: the answer and the stop find nothing to drive
        player.findViewById(R.id.layout_video_remote_controller_ImageButton_prev).performClick();
        // The prev click has sent a seek, and release comes at once, before any phone.run lets the
        // TV's answer in.
        view.release();
        phone.until(() -> "STOPPED".equals(tv.getState()), 5000).run(2000);
        assertFalse(player.isFinishing());
    }

    @Test
    public void videoPlayerCountsItsOwnStopOfABusyTv() throws Exception {
        ((DLNAService) device.getServiceByName("DLNA")).playMedia(
                new MediaInfo("http://127.0.0.2:10123/video-item-1", "video/mp4", "other", null), false, null);
        phone.until(() -> "PLAYING".equals(tv.getState()), 5000);
        VideoRemotePlayerActivity player = shareVideo();

        // the Finished that its stop of the other share brings
        ((VideoRemoteControlView) player.findViewById(R.id.activity_video_remote_player_VideoRemoteControlView))
                .shareFinished();
        // shareFinished is called directly, standing for the Finished event the player's own stop
        // causes; the player must count it as its own and stay open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void musicOnTheTvGoesToTheNextAndPreviousTrack() throws Exception {
        shareSong();
        // Next moves from a1, id 1, to a2, id 2, and prev goes back to id 1.
        phone.click(R.id.layout_audio_remote_controller_ImageButton_next);
        tvPlays("http://127.0.0.1:10123/audio-item-2");
        phone.click(R.id.layout_audio_remote_controller_ImageButton_prev);
        tvPlays("http://127.0.0.1:10123/audio-item-1");
    }

    @Test
    public void musicSearchResultReplacesTheListTheCounterCounts() throws Exception {
        AudioRemotePlayerActivity player = shareSong();
        phone.click(R.id.view_title_ImageButton_leftSearch_Button);
        SearchActivity search = phone.until(SearchActivity.class, 5000);
        AudioData found = AudioData.newInstanceFromMediaStore(TvSupport.row(23, "song23", "audio/mpeg", 180000));
        // The search result is built by hand: a one-item list holding a row with id 23, at
        // position 0. Finishing the search delivers it to the player, which plays audio-item-23
        // and shows 1/1 because its list is replaced by this single item.
        search.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("DataList", new ArrayList<MediaData>(Arrays.asList(found)))
                .putExtra("MediaDataPosition", 0));
        search.finish();
        tvPlays("http://127.0.0.1:10123/audio-item-23");
        assertEquals("1/1", ((TextView) player.findViewById(R.id.view_title_TextView_title)).getText().toString());
    }

    @Test
    public void playerConnectsATvThatArrivesAsAnUpdate() throws Exception {
        // The remote player is started directly here, not from the main screen, so
        // DiscoveryManager is initialised first.
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        VideoData video = VideoData.newInstanceFromMediaStore(TvSupport.row(7, "clip", "video/mp4", 120000));
        phone.start(new Intent(RuntimeEnvironment.getApplication(), VideoRemotePlayerActivity.class)
                .putExtra("EXTRA_VIDEO_LIST", new ArrayList<>(Arrays.asList(video)))
                .putExtra("EXTRA_TV_UUID", ConnectSDKUtils.getServiceUUID(device)));
        // Reflection reaches the activity's private discovery listener. onDeviceUpdated then
        // reports the TV again, as discovery would, and the player must connect to it and play the
        // row with id 7.
        Field field = BaseRemotePlayerActivity.class.getDeclaredField("mDiscoveryManagerListener");
        field.setAccessible(true);
        ((DiscoveryManagerListener) field.get(phone.top())).onDeviceUpdated(DiscoveryManager.getInstance(), device);
        tvPlays("http://127.0.0.1:10123/video-item-7");
    }

    private VideoRemotePlayerActivity shareVideo() {
        phone.clickText(screen.tab(1).type(R.id.view_mediatype_select_LinearLayout_video).list(), "clip");
        VideoRemotePlayerActivity player = shareToTv(VideoPlayerActivity.class, VideoRemotePlayerActivity.class);
        tvPlays("http://127.0.0.1:10123/video-item-3");
        return player;
    }

    private AudioRemotePlayerActivity shareSong() {
        phone.clickText(screen.tab(1).type(R.id.view_mediatype_select_LinearLayout_audio).list(), "a1");
        AudioRemotePlayerActivity player = shareToTv(MusicPlayerActivity.class, AudioRemotePlayerActivity.class);
        tvPlays("http://127.0.0.1:10123/audio-item-1");
        return player;
    }

    /** In the player opened, taps share and picks the TV in the list. */
    private <T extends Activity> T shareToTv(Class<? extends Activity> localPlayer, Class<T> remotePlayer) {
        // The local player must open within 1 s of the pick, and the TV's name must appear in the
        // share list within 5 s.
        phone.until(localPlayer, 1000);
        phone.click(R.id.view_title_ImageButton_rightButton);
        phone.until(() -> phone.screen().contains("Stand-in TV"), 5000).clickText("Stand-in TV");
        return phone.until(remotePlayer, 5000);
    }

    /** Waits until the TV plays uri, and a moment more for the player to hear so. */
    private void tvPlays(String uri) {
        // Both the URI and the PLAYING state must match within 10 s. The extra second after that
        // lets the player receive the TV's report.
        phone.until(() -> uri.equals(tv.getMediaUri()) && "PLAYING".equals(tv.getState()), 10000);
        phone.run(1000);
    }

    /** An MP3 file of 8 kbit/s frames, 180 s long, that the phone's player can play too. */
    private static void song(File dir, String name) throws IOException {
        // Only the first three bytes are set; the rest stay zero. addMediaInfo registers a
        // duration of 180000 ms and no preparation delay with Robolectric's MediaPlayer shadow, so
        // the local player can play the file.
        byte[] data = new byte[180000 + 128];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xf3;
        data[2] = 0x10;
        File file = Files.write(new File(dir, name).toPath(), data).toFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }
}
