/*
 * Opens SearchActivity from the main screen's menu over a small library. It then runs several
 * keywords and checks the counts line, the empty view, the effect of clearing the keyword during a
 * search, and that a hit opens in ImagePlayerActivity. search() types the keyword and taps search.
 * It then waits for SearchActivity's task field to become null and for the loading view to hide,
 * and returns the counts text.
 */
package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.view.TitleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;

/** Searching the library by keyword from the main screen's menu, then opening a hit. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    private AppDriver mPhone;

    /**
     * A non-null mSearchMediaAsyncTask on the activity on top means the search has not ended. The
     * loop stops after five seconds of wall time, and the wait that follows bounds the loading
     * view at five seconds as well.
     */
    private String search(String keyword) throws Exception {
        Field task = SearchActivity.class.getDeclaredField("mSearchMediaAsyncTask");
        task.setAccessible(true);
        Object search = mPhone.top();
        ((EditText) mPhone.find(R.id.view_search_ImeBackEditText_keyword)).setText(keyword);
        mPhone.click(R.id.view_search_ImageButton_search);
        // the spinner shows only over an empty list, so the search's own end is waited for too
        for (long end = System.currentTimeMillis() + 5000; task.get(search) != null && System.currentTimeMillis() < end;) {
            mPhone.run(50);
        }
        mPhone.until(() -> mPhone.find(R.id.activity_search_LoadingView).getVisibility() != View.VISIBLE, 5000);
        return ((TextView) mPhone.find(R.id.view_media_list_info_TextView_count)).getText().toString();
    }

    @Test
    public void searchCountsTitleArtistAndAlbumHitsAndOpensOne() throws Exception {
        // Hits for "sun": sunset, sunrise, the title Sun Song and sun.mp4, which makes 4. Hits for
        // "moon": moon.png and the song by Moonwalkers, which makes 2. "sunr" matches only
        // sunrise.
        File root = mMedia.getRoot();
        SampleMedia.image(new File(root, "Camera"), "sunset.png", 3);
        SampleMedia.image(new File(root, "Camera"), "sunrise.jpg", 2);
        SampleMedia.image(new File(root, "Camera"), "moon.png", 1);
        SampleMedia.mp3(new File(root, "Music"), "a.mp3", "Sun Song", "Moonwalkers", "Sky", 4);
        SampleMedia.video(new File(root, "Movies"), "sun.mp4", 5);
        mPhone = new AppDriver(root, "127.0.0.1");
        // The menu item with id 3 opens the search screen, as the wait for SearchActivity that
        // follows expects.
        mPhone.toMain().onOptionsItemSelected(new RoboMenuItem(3));
        mPhone.until(SearchActivity.class, 1000);

        assertEquals("4 files", search("sun"));
        assertTrue(mPhone.screen(), mPhone.screen().contains("Sun Song"));
        assertEquals("2 files", search("moon"));
        assertEquals("0 files", search("xyz"));
        // With no hit, the empty view shows and the counts line reads 0 files.
        assertEquals(View.VISIBLE, mPhone.find(R.id.activity_search_MediaEmptyView).getVisibility());

        // the keyword cleared while a search still runs
        ((EditText) mPhone.find(R.id.view_search_ImeBackEditText_keyword)).setText("sun");
        // performClick on the button does not wait for the result the way search() does, so the
        // clear lands while the search is still running. The loading view must then be gone rather
        // than left spinning.
        mPhone.find(R.id.view_search_ImageButton_search).performClick();
        mPhone.click(R.id.view_search_ImageButton_clear).run(1000);
        assertEquals(View.GONE, mPhone.find(R.id.activity_search_LoadingView).getVisibility());

        // The counts line says "files" even for a single hit.
        assertEquals("1 files", search("sunr"));
        mPhone.clickText("sunrise");
        ImagePlayerActivity player = mPhone.until(ImagePlayerActivity.class, 1000);
        // The player pages through the search hits only, so the title reads 1/1 rather than
        // counting all three photos.
        assertEquals("1/1", ((TextView) player.findViewById(R.id.view_title_TextView_title)).getText().toString());
    }
}
