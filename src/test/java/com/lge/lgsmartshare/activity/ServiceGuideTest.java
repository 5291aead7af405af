/*
 * Covers the service guide that follows a fresh launch, and two of the widgets it uses. The first
 * test lets the guide page on by itself, ticks "do not show again" on the page on show, leaves by
 * OK, and launches again to check that the guide never reaches the top. The other two tests build
 * PageIndicator and LineBreakTextView on their own in a bare Robolectric activity, and check a
 * measured width and a shortened text.
 */
package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.view.widget.LineBreakTextView;
import com.lge.lgsmartshare.view.widget.PageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The service guide pages on by itself; "do not show again" keeps it away at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGuideTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    @Test
    public void doNotShowAgainSkipsTheGuideAtTheNextStart() throws Exception {
        AppDriver phone = new AppDriver(mMedia.getRoot(), "127.0.0.1").launch();
        // The guide comes after the intro, so the wait allows up to a minute.
        phone.until(ServiceGuideActivity.class, 60000);
        // Seven seconds of looper time let the pager move by itself to its third page, index 2,
        // where the OK button shows.
        phone.run(7000);
        ViewPager pager = (ViewPager) phone.find(R.id.activity_service_guide_ViewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, phone.find(R.id.activity_service_guide_Button_ok).getVisibility());
        // The pager also keeps its neighbouring pages as children, so the checkbox row is looked
        // for in each one and ticked only on the page that is actually shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.view_service_guide_page_LinearLayout_doNotShow).isShown()) {
                pager.getChildAt(i).findViewById(R.id.view_service_guide_page_ImageButton_doNotShow).performClick();
            }
        }
        // first is kept so the next launch's MainActivity can be told apart from this one.
        MainActivity first = phone.click(R.id.activity_service_guide_Button_ok).until(MainActivity.class, 1000);

        // On every poll the lambda records whether the guide was ever on top; the wait ends at a
        // MainActivity other than first.
        boolean[] guideShown = new boolean[1];
        phone.launch().until(() -> {
            guideShown[0] |= phone.top() instanceof ServiceGuideActivity;
            return phone.top() instanceof MainActivity && phone.top() != first;
        }, 60000);
        assertFalse(guideShown[0]);
    }

    /** The guide's page dots, as wide as their content, widen when pages are added after layout. */
    @Test
    public void pageDotsWidenWithPagesAddedAfterLayout() {
        // The indicator is laid out with wrap_content, and 100 ms of main-looper time lets layout
        // run before the width is read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageIndicator dots = new PageIndicator(activity);
        dots.setTotalPage(2);
        activity.setContentView(dots, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int twoPages = dots.getWidth();
        // Going from 2 to 4 pages after layout must trigger a new measure, so the width grows.
        dots.setTotalPage(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(dots.getWidth() + " after " + twoPages, dots.getWidth() > twoPages);
    }

    /** Text broken by character keeps the max lines set in its XML and ends with "..." past them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void characterBrokenTextKeepsItsXmlMaxLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // maxLines of 2 comes through an attribute set as if from XML, and native graphics mode
        // gives real text measurement.
        LineBreakTextView text = new LineBreakTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "2").build());
        text.setLineBreak(LineBreakTextView.LineBreak.CHARACTER);
        // The view is laid out before the text is set, so a width of 100 is known. 300 characters
        // cannot fit on two lines at that width, so the text must end in "...".
        text.layout(0, 0, 100, 100);
        text.setText("abcdefghij".repeat(30));
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("..."));
    }
}
