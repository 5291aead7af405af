package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service guide pages on by itself; "do not show again" keeps it away at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGuideTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    @Test
    public void doNotShowAgainSkipsTheGuideAtTheNextStart() throws Exception {
        AppDriver phone = new AppDriver(mMedia.getRoot(), "127.0.0.1").launch();
        phone.until(ServiceGuideActivity.class, 60000);
        phone.run(7000);
        ViewPager pager = (ViewPager) phone.find(R.id.activity_service_guide_ViewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, phone.find(R.id.activity_service_guide_Button_ok).getVisibility());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.view_service_guide_page_LinearLayout_doNotShow).isShown()) {
                pager.getChildAt(i).findViewById(R.id.view_service_guide_page_ImageButton_doNotShow).performClick();
            }
        }
        MainActivity first = phone.click(R.id.activity_service_guide_Button_ok).until(MainActivity.class, 1000);

        boolean[] guideShown = new boolean[1];
        phone.launch().until(() -> {
            guideShown[0] |= phone.top() instanceof ServiceGuideActivity;
            return phone.top() instanceof MainActivity && phone.top() != first;
        }, 60000);
        assertFalse(guideShown[0]);
    }
}
