/*
 * Tests the three local players (image, music and video), each opened through MainScreen from a
 * list on the phone's own tab, and also tests ImagePageAdapter on its own. Media files come from
 * SampleMedia in a temporary folder. For sound and video, playable() registers each file's length
 * and preparation delay with ShadowMediaPlayer, which needs media info for every data source. For
 * video, prepare() supplies the view's prepared player, and seek() drags the seek bar through
 * MediaSeekView's tracking callbacks. title() and text() read text views of the screen on top.
 */
package com.lge.lgsmartshare.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.MainScreen;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.adapter.media.ImagePageAdapter;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.preferences.AudioPlayerPreferences;
import com.lge.lgsmartshare.view.MediaSeekView;
import com.lge.lgsmartshare.view.widget.ScaleVideoView;

import net.alralia.rhyme.player.RhymePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** The local players, each opened by a tap in the main screen's list. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    /**
     * Set by openType, and used by the helpers below to reach the screen on top.
     */
    private AppDriver mPhone;

    /** Opens the type on this phone's tab and returns the list on show. */
    private ListView openType(int rowId) throws Exception {
        // A new AppDriver is made on each call. Each test calls this once, after writing its
        // files, so the library already holds them.
        mPhone = new AppDriver(mMedia.getRoot(), "127.0.0.1");
        return new MainScreen(mPhone).tab(1).type(rowId).list();
    }

    private String title() {
        return ((TextView) mPhone.find(R.id.view_title_TextView_title)).getText().toString();
    }

    private String text(int viewId) {
        return ((TextView) mPhone.find(viewId)).getText().toString();
    }

    @Test
    public void imagePlayerPagesOnPastTheLoadedFiftyAndFollowsTheStrip() throws Exception {
        // Sixty photos are ten more than the 50 loaded at once, so both the strip and the pager
        // must reach past the first load.
        for (int i = 0; i < 60; i++) {
            SampleMedia.image(new File(mMedia.getRoot(), "Camera"), String.format("p%02d.png", i), i + 1);
        }
        openType(R.id.view_mediatype_select_LinearLayout_image)
                .findViewById(R.id.row_media_grid_MediaGridColumn_column01).performClick();
        mPhone.until(ImagePlayerActivity.class, 1000);
        // The title counts the whole library, 60, although only 50 photos are loaded.
        assertEquals("1/60", title());

        // The strip's first child holds one view per loaded photo, 50 at first.
        ViewGroup strip = (ViewGroup) ((ViewGroup) mPhone.find(R.id.activity_image_player_HorizontalListView)).getChildAt(0);
        assertEquals(50, strip.getChildCount());
        // Tapping the third thumbnail moves the pager to index 2 (title 3/60) and shows that
        // thumbnail's selection box.
        strip.getChildAt(2).performClick();
        mPhone.run(100);
        ViewPager pager = (ViewPager) mPhone.find(R.id.activity_image_player_ExtendedViewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/60", title());
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.id_row_item_select_box).getVisibility());

        // Index 49 is the last loaded photo. Reaching it loads the rest, after which the strip
        // holds all 60 and index 59 can be shown.
        pager.setCurrentItem(49);
        mPhone.run(500);
        assertEquals("50/60", title());
        assertEquals(60, strip.getChildCount());
        pager.setCurrentItem(59);
        mPhone.run(100);
        assertEquals("60/60", title());
    }

    /** The image pages with their list replaced by an empty one, then taken off the pager. */
    @Test
    public void imagePagesTakeTheirListEmptied() {
        // A bare pager receives three images built from media-store rows, and measuring it at 480
        // by 480 lets it create its pages.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        ArrayList<ImageData> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            images.add(ImageData.newInstanceFromMediaStore(TvSupport.row(i, "p" + i, "image/png", 0)));
        }
        ImagePageAdapter adapter = new ImagePageAdapter(activity, images, null);
        pager.setAdapter(adapter);
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        pager.measure(size, size);
        // The list is swapped for an empty one while pages exist, the pager is measured again and
        // the adapter is removed. The pager must end up with no child views.
        adapter.setImageData(new ArrayList<ImageData>());
        pager.measure(size, size);
        pager.setAdapter(null);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void musicPlayerFollowsButtonsPlaylistAndNotification() throws Exception {
        // Every song is 600000 ms long with no preparation delay, but the third one stalls: 2000
        // ms into play it underruns for 60000 ms.
        File music = new File(mMedia.getRoot(), "Music");
        ShadowMediaPlayer.MediaInfo stalling = new ShadowMediaPlayer.MediaInfo(600000, 0);
        stalling.scheduleBufferUnderrunAtOffset(2000, 60000);
        playable(SampleMedia.mp3(music, "a.mp3", "Stone Road", "Amp", "Loud", 5), new ShadowMediaPlayer.MediaInfo(600000, 0));
        playable(SampleMedia.mp3(music, "b.mp3", "Iron Sky", "Amp", "Loud", 6), new ShadowMediaPlayer.MediaInfo(600000, 0));
        playable(SampleMedia.mp3(music, "c.mp3", "Blue Hour", "Bop", "Night", 7), stalling);
        ListView songs = openType(R.id.view_mediatype_select_LinearLayout_audio);
        // Iron Sky is the second of three songs, so the title reads 2/3.
        mPhone.clickText(songs, "Iron Sky");
        mPhone.until(MusicPlayerActivity.class, 1000);
        RhymePlayer player = RhymePlayer.getInstance();
        mPhone.until(player::isPlaying, 1000);
        assertEquals("2/3", title());
        assertEquals("Iron Sky", text(R.id.header_audio_control_TextView_title));

        // Next goes from 2/3 to 3/3, and two prev clicks go back to 1/3.
        mPhone.click(R.id.view_media_control_ImageButton_next).run(100);
        assertEquals("3/3", title());
        mPhone.click(R.id.view_media_control_ImageButton_prev).click(R.id.view_media_control_ImageButton_prev).run(100);
        assertEquals("1/3", title());

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is the player's. Its NEXT action moves from the first song to Iron Sky,
        // PLAY pauses the song that is playing, and FINISH removes the notification.
        assertNotNull(shadowOf(notifications).getNotification(1));
        app.sendBroadcast(new Intent("ACTION_NOTIFICATION_NEXT"));
        mPhone.run(100);
        assertEquals("Iron Sky", text(R.id.header_audio_control_TextView_title));
        app.sendBroadcast(new Intent("ACTION_NOTIFICATION_PLAY"));
        mPhone.run(100);
        assertFalse(player.isPlaying());
        app.sendBroadcast(new Intent("ACTION_NOTIFICATION_FINISH"));
        mPhone.run(100);
        assertNull(shadowOf(notifications).getNotification(1));

        // One click on repeat selects repeat-one: the toast names it, the preference stores 1 and
        // the player takes REPEAT_CURRENT. Shuffle is stored and passed to the player the same
        // way.
        mPhone.click(R.id.header_audio_control_ImageButton_repeat);
        assertEquals(app.getString(R.string.toast_repeat_one_song),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLabel)).getText().toString());
        assertEquals(1, AudioPlayerPreferences.getInstance().getRepeat(app));
        assertEquals(RhymePlayer.REPEAT_CURRENT, player.getRepeatMode());
        mPhone.click(R.id.header_audio_control_ImageButton_shuffle);
        assertTrue(AudioPlayerPreferences.getInstance().isShuffle(app));
        assertTrue(player.getShuffleMode());

        // Choosing Blue Hour in the playlist starts it, and back on the player the title reads
        // 3/3.
        mPhone.click(R.id.view_media_control_ImageButton_extra).until(AudioPlaylistActivity.class, 1000);
        mPhone.clickText("Blue Hour").until(player::isPlaying, 1000);
        mPhone.back().until(MusicPlayerActivity.class, 1000);
        assertEquals("3/3", title());
        assertEquals("Blue Hour", text(R.id.header_audio_control_TextView_title));
        // Four seconds later Blue Hour is inside its underrun, which began at 2000 ms, so the
        // player must have moved to another track.
        mPhone.run(4000);
        assertFalse("a track that stalls is skipped", "Blue Hour".equals(text(R.id.header_audio_control_TextView_title)));
    }

    @Test
    public void musicPausedWhilePreparingOrStoppedStaysPausedAndReleasesItsPlayer() throws Exception {
        File music = new File(mMedia.getRoot(), "Music");
        // Both songs take 1000 ms to prepare, so the pause arrives while the first is still
        // preparing. Two seconds later preparation has ended, and playback must still not have
        // started.
        playable(SampleMedia.mp3(music, "a.mp3", "Stone Road", "Amp", "Loud", 5), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        playable(SampleMedia.mp3(music, "b.mp3", "Iron Sky", "Amp", "Loud", 6), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        ListView songs = openType(R.id.view_mediatype_select_LinearLayout_audio);
        mPhone.clickText(songs, "Stone Road").until(MusicPlayerActivity.class, 500);
        RhymePlayer player = RhymePlayer.getInstance();
        player.pause();
        mPhone.run(2000);
        assertFalse("paused while preparing", player.isPlaying());
        player.play();
        assertTrue(player.isPlaying());

        // The player reports calls made in a state that does not allow them, as a phone's does.
        ShadowMediaPlayer mediaPlayer = Shadow.extract(
                ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mRhymePlayerImpl"), "mMediaPlayer"));
        // This is set only after play(), so the stop and the calls that follow it are the ones
        // checked. The player is reached through mRhymePlayerImpl's mMediaPlayer by reflection.
        mediaPlayer.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // FINISH stops playback, and a pause made after the stop must leave it stopped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_NOTIFICATION_FINISH"));
        mPhone.run(100);
        player.pause(); // as sharing to a TV does
        mPhone.run(2000);
        assertFalse("paused after a stop", player.isPlaying());

        // release() must take the underlying MediaPlayer to its END state.
        player.release();
        assertEquals(ShadowMediaPlayer.State.END, mediaPlayer.getState());
    }

    @Test
    public void videoPlayerShowsLocalSubtitlesAtThePositionAndMovesToTheNextVideo() throws Exception {
        File movies = new File(mMedia.getRoot(), "Movies");
        SampleMedia.video(movies, "clipA.mp4", 1);
        // The .srt file is written in MS949 with CRLF line ends. It shows Hello from 1000 to 2000
        // ms and an italic Bye from 3000 to 4500 ms.
        SampleMedia.text(movies, "clipA.srt", "1\r\n00:00:01,000 --> 00:00:02,000\r\nHello\r\n\r\n"
                + "2\r\n00:00:03,000 --> 00:00:04,500\r\n<i>Bye</i>\r\n", "MS949");
        SampleMedia.video(movies, "clipB.mp4", 2);
        // clipB's SAMI file shows First from 500 ms and Last line from 2000 ms.
        SampleMedia.text(movies, "clipB.smi", "<SAMI><BODY>\n<SYNC Start=500><P Class=KRCC>First\n"
                + "<SYNC Start=2000><P Class=KRCC>Last line\n</BODY></SAMI>", "UTF-8");
        ListView videos = openType(R.id.view_mediatype_select_LinearLayout_video);
        mPhone.clickText(videos, "clipA");
        Activity video = mPhone.until(VideoPlayerActivity.class, 1000);
        assertEquals("1/2", title());

        ScaleVideoView videoView = video.findViewById(R.id.activity_video_player_VideoView);
        // prepare() gives the view a 10000 ms duration and starts it, so the seeks to 1500 and
        // 2500 fall inside the clip.
        prepare(videoView);
        assertTrue(shadow(videoView).getVideoURIString(), shadow(videoView).getVideoURIString().endsWith("/Movies/clipA.mp4"));
        // 1500 ms falls inside Hello's cue (1000 to 2000), and 2500 lies between cues, so the line
        // is empty.
        seek(1500);
        assertEquals("Hello", text(R.id.activity_video_player_TextView_subtitle).trim());
        seek(2500);
        assertEquals("", text(R.id.activity_video_player_TextView_subtitle));

        // Play while playing pauses the video, and the extra button switches the scale to
        // SCALE_BEST_FIT. Menu item 2 makes the subtitle line invisible, and it is selected again
        // before the test moves on.
        mPhone.click(R.id.view_media_control_ImageButton_play);
        assertFalse(videoView.isPlaying());
        mPhone.click(R.id.view_media_control_ImageButton_extra);
        assertEquals(ScaleVideoView.SCALE_BEST_FIT, videoView.getScale());
        video.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(View.INVISIBLE, mPhone.find(R.id.activity_video_player_TextView_subtitle).getVisibility());
        video.onOptionsItemSelected(new RoboMenuItem(2));

        // The next-video button gives 2/2, and clipB is prepared the same way. At 1000 ms its line
        // reads First, whose cue runs from 500 until 2000.
        mPhone.click(R.id.activity_video_player_ImageButton_nextVideo);
        assertEquals("2/2", title());
        prepare(videoView);
        assertTrue(shadow(videoView).getVideoURIString().endsWith("/Movies/clipB.mp4"));
        seek(1000);
        assertEquals("First", text(R.id.activity_video_player_TextView_subtitle).trim());
    }

    /**
     * Registers the info under the file's path so ShadowMediaPlayer can prepare that source, and
     * returns the path for setDataSource.
     */
    private static String playable(File file, ShadowMediaPlayer.MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file.getPath();
    }

    private static ShadowVideoView shadow(ScaleVideoView view) {
        return Shadow.extract(view);
    }

    /**
     * The video view reports its stream prepared and plays as its player was told to (Robolectric's
     * VideoView has no player of its own).
     */
    private void prepare(ScaleVideoView videoView) throws Exception {
        // The player is prepared on the view's own URI with a 10000 ms clip and no delay, and the
        // view gets the same duration. The assertion shows the view's prepared listener started
        // the player before the view itself is started.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(playable(new File(shadow(videoView).getVideoURIString()),
                new ShadowMediaPlayer.MediaInfo(10000, 0)));
        mediaPlayer.prepare();
        shadow(videoView).setDuration(10000);
        shadow(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());
        videoView.start();
        mPhone.run(100);
    }

    /** Drags the seek bar's thumb to the position and lets go. */
    private void seek(int position) {
        // Start tracking, set the progress, then stop tracking: the same order as a real drag, so
        // MediaSeekView acts on release.
        MediaSeekView seekView = (MediaSeekView) mPhone.find(R.id.view_media_control_MediaSeekView);
        SeekBar seekBar = (SeekBar) mPhone.find(R.id.view_media_seek_SeekBar);
        seekView.onStartTrackingTouch(seekBar);
        seekBar.setProgress(position);
        seekView.onStopTrackingTouch(seekBar);
        mPhone.run(100);
    }
}
