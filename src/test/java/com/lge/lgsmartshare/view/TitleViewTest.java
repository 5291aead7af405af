package com.lge.lgsmartshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lge.lgsmartshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TitleViewTest {
    @Test
    public void titleButtonsReachTheDelegateFromTheInflatedLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleView title = new TitleView(activity);
        final List<String> clicks = new ArrayList<>();
        title.setDelegate(new TitleView.TitleViewDelegate() {
            public void onClickLeftButton(View view) { clicks.add("left"); }
            public void onClickRightButton(View view) { clicks.add("right"); }
            public void onClickMenuButton(View view) { clicks.add("menu"); }
            public void onClickSearchButton(View view) { clicks.add("search"); }
        });
        title.findViewById(R.id.view_title_ImageButton_leftButton).performClick();
        title.findViewById(R.id.view_title_ImageButton_rightButton).performClick();
        title.findViewById(R.id.view_title_ImageButton_menuButton).performClick();
        assertEquals("[left, right, menu]", clicks.toString());
    }
}
