package com.lge.lgsmartshare.view.remoteplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.DLNAService;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.activity.SearchActivity;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.AudioRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.BaseRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.ImageRemotePlayerActivity;
import com.lge.lgsmartshare.activity.remoteplayer.VideoRemotePlayerActivity;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import standin.TvRenderer;

/** Photos, music and videos played on the TV stand-in, with the remote players' controls. */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteControlTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;
    private AppDriver phone;
    private ConnectableDevice device;

    @Before
    public void setUp() throws Exception {
        tv = TvRenderer.start(0);
        phone = new AppDriver(media.getRoot(), "127.0.0.1");
        device = TvSupport.discover(phone, tv);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void photoPickedInTheShareListShowsOnTheTvWithNextAndSlideshow() {
        ArrayList<ImageData> images = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            images.add(ImageData.newInstanceFromMediaStore(TvSupport.row(id, "photo" + id, "image/jpeg", 0)));
        }
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ImagePlayerActivity.class)
                .putExtra("EXTRA_IMAGE_LIST", images).putExtra("EXTRA_POSITION", 1));
        phone.click(R.id.view_title_ImageButton_rightButton);
        phone.until(() -> phone.screen().contains("Stand-in TV"), 5000);
        ListView list = listOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ConnectableDevice) {
                list.performItemClick(null, i, i);
            }
        }
        ImageRemotePlayerActivity player = phone.until(ImageRemotePlayerActivity.class, 5000);
        tvPlays("http://127.0.0.1:10123/image-item-2");
        // the seek bar holds the index of the image shown
        assertEquals(1, ((ImageRemoteControlView) player.findViewById(
                R.id.activity_image_remote_player_ImageRemoteControlView)).getPosition());

        phone.click(R.id.layout_image_remote_controller_LinearLayout_next);
        tvPlays("http://127.0.0.1:10123/image-item-3");
        phone.click(R.id.layout_image_remote_controller_Button_slideShow);
        tvPlays("http://127.0.0.1:10123/image-item-1");
    }

    @Test
    public void videoOnTheTvFollowsPlayPauseSeekAndVolume() throws Exception {
        VideoData video = VideoData.newInstanceFromMediaStore(TvSupport.row(7, "clip", "video/mp4", 120000));
        VideoRemotePlayerActivity player = startPlayer(VideoRemotePlayerActivity.class, "EXTRA_VIDEO_LIST", video);
        VideoRemoteControlView view = player.findViewById(R.id.activity_video_remote_player_VideoRemoteControlView);
        tvPlays("http://127.0.0.1:10123/video-item-7");
        assertTrue(tv.getMediaMetaData().contains("<dc:title>clip</dc:title>"));

        phone.run(2000).click(R.id.layout_video_remote_controller_ImageButton_pause);
        phone.until(() -> "PAUSED_PLAYBACK".equals(tv.getState()), 5000);
        phone.run(2000).click(R.id.layout_video_remote_controller_ImageButton_play);
        phone.until(() -> "PLAYING".equals(tv.getState()), 5000);

        phone.run(2000);
        view.onStartTrackingTouch();
        view.onStopTrackingTouch(60000);
        phone.until(() -> view.getPosition() >= 60000, 5000);
        phone.click(R.id.layout_video_remote_controller_ImageButton_prev);
        phone.until(() -> tv.getPosition() < 45000, 5000);
        phone.until(() -> view.getPosition() < 45000, 5000);
        phone.click(R.id.layout_video_remote_controller_ImageButton_next);
        phone.until(() -> tv.getPosition() >= 60000, 5000);

        phone.click(R.id.layout_video_remote_controller_ImageButton_volumeUp);
        phone.click(R.id.layout_video_remote_controller_ImageButton_volumeMute);
        View mute = player.findViewById(R.id.layout_video_remote_controller_ImageButton_volumeMute);
        phone.until(() -> tv.isMute() && mute.isSelected(), 5000);
        assertEquals(21, tv.getVolume());
    }

    @Test
    public void videoPlayerCountsItsOwnStopOfABusyTv() throws Exception {
        ((DLNAService) device.getServiceByName("DLNA")).playMedia(
                new MediaInfo("http://127.0.0.2:10123/video-item-1", "video/mp4", "other", null), false, null);
        phone.until(() -> "PLAYING".equals(tv.getState()), 5000);
        VideoData video = VideoData.newInstanceFromMediaStore(TvSupport.row(7, "clip", "video/mp4", 120000));
        VideoRemotePlayerActivity player = startPlayer(VideoRemotePlayerActivity.class, "EXTRA_VIDEO_LIST", video);
        tvPlays("http://127.0.0.1:10123/video-item-7");

        // the Finished that its stop of the other share brings
        ((VideoRemoteControlView) player.findViewById(R.id.activity_video_remote_player_VideoRemoteControlView))
                .shareFinished();
        assertFalse(player.isFinishing());
    }

    @Test
    public void musicOnTheTvGoesToTheNextAndPreviousTrack() throws Exception {
        AudioRemotePlayerActivity player = startPlayer(AudioRemotePlayerActivity.class, "EXTRA_AUDIO_LIST",
                song(21), song(22));
        tvPlays("http://127.0.0.1:10123/audio-item-21");
        phone.click(R.id.layout_audio_remote_controller_ImageButton_next);
        tvPlays("http://127.0.0.1:10123/audio-item-22");
        phone.click(R.id.layout_audio_remote_controller_ImageButton_prev);
        tvPlays("http://127.0.0.1:10123/audio-item-21");
    }

    @Test
    public void musicSearchResultReplacesTheListTheCounterCounts() throws Exception {
        AudioRemotePlayerActivity player = startPlayer(AudioRemotePlayerActivity.class, "EXTRA_AUDIO_LIST",
                song(21), song(22));
        tvPlays("http://127.0.0.1:10123/audio-item-21");
        phone.click(R.id.view_title_ImageButton_leftSearch_Button);
        SearchActivity search = phone.until(SearchActivity.class, 5000);
        search.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("DataList", new ArrayList<MediaData>(Arrays.asList(song(23))))
                .putExtra("MediaDataPosition", 0));
        search.finish();
        tvPlays("http://127.0.0.1:10123/audio-item-23");
        assertEquals("1/1", ((TextView) player.findViewById(R.id.view_title_TextView_title)).getText().toString());
    }

    @Test
    public void playerConnectsATvThatArrivesAsAnUpdate() throws Exception {
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        VideoData video = VideoData.newInstanceFromMediaStore(TvSupport.row(7, "clip", "video/mp4", 120000));
        VideoRemotePlayerActivity player = startPlayer(VideoRemotePlayerActivity.class, "EXTRA_VIDEO_LIST", video);
        Field field = BaseRemotePlayerActivity.class.getDeclaredField("mDiscoveryManagerListener");
        field.setAccessible(true);
        ((DiscoveryManagerListener) field.get(player)).onDeviceUpdated(DiscoveryManager.getInstance(), device);
        tvPlays("http://127.0.0.1:10123/video-item-7");
    }

    /** Waits until the TV plays uri, and a moment more for the player to hear so. */
    private void tvPlays(String uri) {
        phone.until(() -> uri.equals(tv.getMediaUri()) && "PLAYING".equals(tv.getState()), 10000);
        phone.run(1000);
    }

    private static AudioData song(long id) {
        return AudioData.newInstanceFromMediaStore(TvSupport.row(id, "song" + id, "audio/mpeg", 180000));
    }

    /** Starts a remote player for this TV as the players do after a TV is picked. */
    @SafeVarargs
    private final <T extends Activity, M extends MediaData> T startPlayer(Class<T> type, String listExtra, M... items) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(listExtra, new ArrayList<>(Arrays.asList(items)))
                .putExtra("EXTRA_POSITION", 0)
                .putExtra("EXTRA_TV_UUID", ConnectSDKUtils.getServiceUUID(device)));
        return phone.top(type);
    }

    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listOf(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
