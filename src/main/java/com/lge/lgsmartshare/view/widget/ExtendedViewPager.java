/*
 * A ViewPager whose swiping can be switched off at run time. While paging is disabled, touch
 * events are neither consumed nor intercepted, so they pass to the pager's children. While it is
 * enabled, both methods defer to ViewPager.
 */
package com.lge.lgsmartshare.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtendedViewPager extends ViewPager {

    /**
     * Starts true in init, so a new pager behaves like a plain ViewPager until
     * setPagingEnabled(false) is called.
     */
    private boolean mPagerEnabled;

    public ExtendedViewPager(Context context) {
        super(context);
        init(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPagerEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false tells the parent the event was not handled, so the pager neither scrolls
        // nor keeps the gesture.
        return mPagerEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when paging is disabled, so children receive every touch undisturbed.
        boolean intercepted = false;
        if (mPagerEnabled) {
            try {
                intercepted = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // ignored: the event is simply not intercepted
            }
        }

        return intercepted;
    }

    public void setPagingEnabled(boolean enabled) {
        mPagerEnabled = enabled;
    }

}
