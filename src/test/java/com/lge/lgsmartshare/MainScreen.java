/*
 * Drives the main screen for tests as a user would, always on the MainActivity that the
 * constructor reaches through phone.toMain(). Each action method returns this, so steps chain, as
 * in start().tab(2).type(...). page() finds the list page on show by matching each fragment's page
 * position against the pager's current item. list() and count() then read from that page and from
 * the activity.
 */
package com.lge.lgsmartshare;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.fragment.MediaListFragment;

import org.robolectric.fakes.RoboMenuItem;

/**
 * The main screen as a user works it: the media type drop-down, the device tabs, the sort menu and
 * the list page on show. Starts the app on the phone and goes through the guide.
 */
public class MainScreen {
    public final AppDriver phone;
    public final MainActivity main;

    public MainScreen(AppDriver phone) {
        this.phone = phone;
        main = phone.toMain();
    }

    /** Picks a type in the title's drop-down (a view_mediatype_select row). */
    public MainScreen type(int rowId) {
        // The first click opens the drop-down and the second picks the row. The 500 ms of run lets
        // the list reload before the next step looks at it.
        phone.click(R.id.view_title_ImageButton_leftButton).click(rowId).run(500);
        return this;
    }

    /** Taps a device tab: 0 all devices, 1 this phone. */
    public MainScreen tab(int index) {
        // The strip's first child holds the tab views in order, so index counts tabs from the
        // left. A third tab (index 2) exists only once another device has been found.
        ViewGroup strip = main.findViewById(R.id.activity_main_PagerSlidingTabStrip);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        phone.run(500);
        return this;
    }

    /** Menu: Sorting, then the category and OK in the dialog. */
    public MainScreen sortBy(String category) {
        // Menu item id 2 opens the sorting dialog. run(0) lets the dialog show before its texts
        // are clicked.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        phone.run(0).clickText(category).clickText("OK").run(500);
        return this;
    }

    public MediaListFragment page() {
        ViewPager pager = main.findViewById(R.id.activity_main_ExtendedViewPager_contentList);
        // Every fragment is checked, and the one whose page position equals the pager's current
        // item is returned. If none match, the AssertionError below is thrown.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (((MediaListFragment) fragment).getPagePosition() == pager.getCurrentItem()) {
                return (MediaListFragment) fragment;
            }
        }
        throw new AssertionError("no page on show");
    }

    public ListView list() {
        return page().getView().findViewById(R.id.fragment_media_list_ListView);
    }

    /** The count line above the list, such as "60 files". */
    public String count() {
        return ((TextView) main.findViewById(R.id.view_media_list_info_TextView_count)).getText().toString();
    }
}
