/*
 * Drives the main screen's tab 1, which holds this phone's media, through MainScreen and AppDriver
 * over a library written into a temporary folder: 55 camera photos, 5 screenshots, three tagged
 * songs and two videos. Each test starts from start(), picks a media type, and then checks the
 * counts line, the row texts and the loaded page while phone.run turns the main looper. The
 * refresh test also reads MediaListFragment's loader executor by reflection, to see that it is
 * shut down once the fragment's view is rebuilt. The last test uses DeviceNavigationView on its
 * own inside a bare activity.
 */
package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.MainScreen;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.fragment.MediaListFragment;
import com.lge.lgsmartshare.task.LocalMediaSyncTask;
import com.lge.lgsmartshare.view.DeviceNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** Browsing this phone's media on its tab of the main screen: type, sort categories, paging, refresh. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * JUnit deletes this folder after each test, so every test starts from the same files.
     */
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    private MainScreen start() throws Exception {
        File root = mMedia.getRoot();
        // 55 is more than the 50 photos the list loads at once, so a second load is needed; %02d
        // keeps the names two digits wide, cam00 to cam54.
        for (int i = 0; i < 55; i++) {
            SampleMedia.image(new File(root, "Camera"), String.format("cam%02d.png", i), 100 + i);
        }
        // The five screenshots form the second folder, which is opened later for its 5 files.
        for (int i = 0; i < 5; i++) {
            SampleMedia.image(new File(root, "Screenshots"), "shot" + i + ".jpg", 10 + i);
        }
        SampleMedia.mp3(new File(root, "Music/Rock"), "r1.mp3", "Stone Road", "Amp", "Loud", 5);
        SampleMedia.mp3(new File(root, "Music/Rock"), "r2.mp3", "Iron Sky", "Amp", "Loud", 6);
        SampleMedia.mp3(new File(root, "Music/Jazz"), "j1.mp3", "Blue Hour", "Bop", "Night", 7);
        // The default video order follows this last argument: zebra (1) comes before apple (2),
        // and only the Name sort puts apple first.
        SampleMedia.video(new File(root, "Movies"), "zebra.mp4", 1);
        SampleMedia.video(new File(root, "Movies"), "apple.mp4", 2);
        return new MainScreen(new AppDriver(root, "127.0.0.1")).tab(1);
    }

    /**
     * Joins the texts of the rows on show into one string. The tests use it both as the assertion
     * message and for indexOf checks on which title comes first.
     */
    private static String shown(MainScreen screen) {
        return AppDriver.texts(screen.list());
    }

    @Test
    public void photosLoadFiftyAtATimeAndSortIntoFolders() throws Exception {
        MainScreen screen = start().type(R.id.view_mediatype_select_LinearLayout_image);
        // Only 50 items are loaded, yet the counts line already reads the library's full 60.
        assertEquals(50, screen.page().getMediaCount());
        assertEquals("60 files", screen.count());

        ListView list = screen.list();
        // Scrolling to the last row and then reporting the scroll as idle, through the list's own
        // scroll listener, asks for the next page. After that load the page holds 50 + 10 = 60
        // items.
        list.setSelection(list.getCount() - 1);
        screen.phone.run(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        screen.phone.run(500);
        assertEquals(60, screen.page().getMediaCount());

        // Sorting by Folder gives one row per folder, so Camera and Screenshots read "2 Folder".
        screen.sortBy("Folder");
        assertEquals("2 Folder", screen.count());
        screen.phone.clickText(screen.list(), "Screenshots").run(500);
        assertEquals(5, screen.page().getMediaCount());
        assertEquals("5 files", screen.count());

        // A photo opened inside a folder pages through that folder only.
        screen.list().findViewById(R.id.row_media_grid_MediaGridColumn_column01).performClick();
        ImagePlayerActivity player = screen.phone.until(ImagePlayerActivity.class, 1000);
        ((ViewPager) player.findViewById(R.id.activity_image_player_ExtendedViewPager)).setCurrentItem(4);
        screen.phone.run(500);
        // Page index 4 is the folder's fifth and last photo, so the title counts within the
        // folder: 5/5, not x/60.
        assertEquals("5/5", ((TextView) player.findViewById(R.id.view_title_TextView_title)).getText().toString());
        // The first back leaves the player for MainActivity, and the second leaves the opened
        // folder for the folder list.
        screen.phone.back().until(MainActivity.class, 1000);
        screen.phone.back().run(500);
        assertEquals("2 Folder", screen.count());
    }

    @Test
    public void musicGroupsByAlbumAndArtistAndVideosSortByName() throws Exception {
        // The counts line names its unit: songs here, files for photos and videos, and the sort's
        // name for groups.
        MainScreen screen = start().type(R.id.view_mediatype_select_LinearLayout_audio);
        assertEquals("3 songs", screen.count());
        // Album groups songs by their album tag: Loud holds two songs and Night one, which gives
        // "2 Album" and 2 items inside Loud.
        screen.sortBy("Album");
        assertEquals("2 Album", screen.count());
        screen.phone.clickText(screen.list(), "Loud").run(500);
        assertEquals(2, screen.page().getMediaCount());
        assertTrue(shown(screen), shown(screen).contains("Stone Road"));
        screen.phone.back().run(500);
        // Artist groups give Amp (two songs) and Bop (one song), and Bop holds only Blue Hour.
        screen.sortBy("Artist");
        assertEquals("2 Artist", screen.count());
        screen.phone.clickText(screen.list(), "Bop").run(500);
        assertEquals(1, screen.page().getMediaCount());
        assertTrue(shown(screen), shown(screen).contains("Blue Hour"));

        screen.type(R.id.view_mediatype_select_LinearLayout_video);
        // The videos keep their default order, zebra ahead of apple, until the Name sort reverses
        // them.
        assertTrue(shown(screen), shown(screen).indexOf("zebra") < shown(screen).indexOf("apple"));
        screen.sortBy("Name");
        assertTrue(shown(screen), shown(screen).indexOf("apple") < shown(screen).indexOf("zebra"));
    }

    /** The list shows the app's library: a file added to the phone shows after a sync and Refresh. */
    @Test
    public void refreshShowsWhatTheSyncAdded() throws Exception {
        MainScreen screen = start().type(R.id.view_mediatype_select_LinearLayout_video);
        // The new file does not show until LocalMediaSyncTask adds it and the menu item with id 1
        // reloads the list. get() blocks until the sync has ended, so the refresh sees the result.
        SampleMedia.video(new File(mMedia.getRoot(), "Movies"), "fresh.mp4", 0);
        new LocalMediaSyncTask(screen.main).execute().get();
        screen.main.onOptionsItemSelected(new RoboMenuItem(1));
        screen.phone.run(500);
        assertEquals("3 files", screen.count());
        // fresh was written with the smallest last argument (0), so the default order puts it
        // ahead of zebra.
        assertTrue(shown(screen), shown(screen).indexOf("fresh") < shown(screen).indexOf("zebra"));

        // The page's view made anew, as when the pager pages away and back: the old view's loader
        // thread ends, and the new view loads.
        MediaListFragment page = screen.page();
        // The executor is read before the detach, so the assertion checks the one the old view
        // held.
        Field executor = MediaListFragment.class.getDeclaredField("mLoadExecutor");
        executor.setAccessible(true);
        ExecutorService loads = (ExecutorService) executor.get(page);
        FragmentManager fragments = screen.main.getSupportFragmentManager();
        // commitNow applies each transaction at once. Detach and then attach destroys and rebuilds
        // the fragment's view while keeping the fragment itself.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        screen.phone.run(500);
        assertTrue(loads.isShutdown());
        assertEquals("3 files", screen.count());
    }

    /** Device icons go six to a page: the right arrow shows, and selects, the next six. */
    @Test
    public void deviceArrowsPageSixDevicesAtATime() {
        // The view needs only a context, so it runs inside a bare activity built by Robolectric,
        // outside the app's screens.
        DeviceNavigationView navigation = new DeviceNavigationView(Robolectric.buildActivity(Activity.class).setup().get());
        List<DeviceItem> devices = new ArrayList<>();
        // Eight devices are more than the six shown at once, so a second page exists, starting at
        // index 6.
        for (int i = 0; i < 8; i++) {
            devices.add(DeviceItem.newRemoteDeviceItem("uuid:" + i, "127.0.0." + (i + 2), "Model", "Phone " + i));
        }
        // A one-element array lets the lambda record the position it receives; -1 means no
        // selection has arrived.
        int[] selected = { -1 };
        navigation.setDelegate((position, deviceItem) -> selected[0] = position);
        navigation.setData(devices);
        navigation.notifyDataSetChanged();
        // The right arrow selects the second page's first device, index 6, and the left arrow
        // becomes visible to go back.
        navigation.findViewById(R.id.right_only).performClick();
        assertEquals(6, selected[0]);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.left_only).getVisibility());
    }
}
