/*
 * A view that draws a row of page markers with the current page highlighted. It measures itself to
 * fit one marker per page plus the gaps between them. Both kinds of marker share one box as large
 * as the bigger of the two, and the row is centred in the view. Changes that affect size request a
 * new layout, while a change of page only redraws.
 */
package com.lge.lgsmartshare.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class PageIndicator extends View {
    
    /**
     * Drawn for every page except the current one; a plain gray colour until setIndicator replaces
     * it.
     */
    private Drawable mIndicator;
    private Drawable mCurrentIndicator;
    /**
     * Horizontal gap between neighbouring markers, in pixels.
     */
    private int mIndicatorPadding;
    
    private int mTotalPage;
    /**
     * Expected to lie in 0..mTotalPage-1; any other value matches no page, so no marker is
     * highlighted.
     */
    private int mCurrentPage;
    
    private int mIndicatorDefaultSize;
    
    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PageIndicator(Context context) {
        super(context);

        init(context);
    }
    
    private void init(Context context) {
        mIndicator = new ColorDrawable(Color.GRAY);
        mCurrentIndicator = new ColorDrawable(Color.GREEN);
        
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        
        // The default size is 10dp converted to pixels for this screen. At a density factor of 2
        // it is 20px, making the default gap 10px.
        mIndicatorDefaultSize = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10.0f, dm);
        mIndicatorPadding = mIndicatorDefaultSize/2;
    }

    /**
     * Set total page
     * 
     * @param totalPage
     */
    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        
        // The page count sets the measured width, so it is recomputed as well as redrawn.
        requestLayout();
        invalidate();
    }
    
    /**
     * Set current page
     * 
     * @param currentPage
     */
    public void setCurrentPage(int currentPage) {
        // The current page does not change the size, so a redraw is enough.
        mCurrentPage = currentPage;
        
        invalidate();
    }
    
    /**
     * Set Indicator resource
     * 
     * @param resId
     */
    public void setIndicator(int resId) {
        // A new drawable may have a different intrinsic size, which changes the measured width and
        // height.
        mIndicator = getResources().getDrawable(resId);
        
        requestLayout();
        invalidate();
    }
    
    /**
     * Set current Indicator resource
     * 
     * @param resId
     */
    public void setCurrentIndicator(int resId) {
        mCurrentIndicator = getResources().getDrawable(resId);
        
        requestLayout();
        invalidate();
    }

    /**
     * Set indicator padding
     * 
     * @param padding padding size in pixels
     */
    public void setIndicatorPadding(int padding) {
        mIndicatorPadding = padding;
        
        requestLayout();
        invalidate();
    }
    
    public int getIndicatorWidth() {
        int width = mIndicator.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, as a ColorDrawable does, and the 10dp
        // default is used instead.
        if (width == -1) width = mIndicatorDefaultSize;
        
        return width;
    }
    
    public int getIndicatorHeight() {
        int height = mIndicator.getIntrinsicHeight();
        if (height == -1) height = mIndicatorDefaultSize;
        
        return height;        
    }
    
    public int getCurrentIndicatorWidth() {
        int width = mCurrentIndicator.getIntrinsicWidth();
        if (width == -1) width = mIndicatorDefaultSize;
        
        return width;
    }
    
    public int getCurrentIndicatorHeight() {
        int height = mCurrentIndicator.getIntrinsicHeight();
        if (height == -1) height = mIndicatorDefaultSize;
        
        return height;        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize fits the wanted size to the parent's spec: an exact spec wins, and an
        // at-most spec caps the wanted size.
        int minWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int minHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        
        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        int minWidth = super.getSuggestedMinimumWidth();
        int drawWidth = getSuggestedDrawWidth();
        
        // The larger of the View's own minimum and the space the markers need.
        return Math.max(minWidth, drawWidth); 
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int minHeight = super.getSuggestedMinimumHeight();
        int drawHeight = getSuggestedDrawHeight();
        
        return Math.max(minHeight, drawHeight); 
    }
    
    private int getSuggestedDrawWidth() {
        return getDrawWidth();
    }
 
    private int getSuggestedDrawHeight() {
        return getDrawHeight();
    }
    
    private int getDrawWidth() {
        int indicatorWidth = Math.max(getIndicatorWidth(), getCurrentIndicatorWidth());
        
        // Example: 3 pages, 20px markers and a 10px gap give 3*20 + 10*2 = 80px.
        return mTotalPage*indicatorWidth + mIndicatorPadding*(mTotalPage - 1);
    }
    
    private int getDrawHeight() {
        return Math.max(getIndicatorHeight(), getCurrentIndicatorHeight());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mTotalPage == 0 || mIndicator == null || mCurrentIndicator == null)
            return;
        
        // Both kinds of marker use the same box, so a smaller drawable is stretched to the larger
        // size and the markers stay evenly spaced.
        int indicatorWidth = Math.max(getIndicatorWidth(), getCurrentIndicatorWidth());
        int indicatorHeight = Math.max(getIndicatorHeight(), getCurrentIndicatorHeight());
        
        int drawWidth = getDrawWidth();
        int drawHeight = getDrawHeight();

        int width = getWidth();
        int height = getHeight();
        
        // The row is centred. An 80px row in a 100px wide view starts at x = 10.
        int x = (int)((width - drawWidth) / 2.0f);
        int y = (int)((height - drawHeight) / 2.0f);
        
        for (int page = 0; page < mTotalPage; page++) {
            if (page == mCurrentPage) {
                mCurrentIndicator.setBounds(x, y, x + indicatorWidth, y + indicatorHeight);
                mCurrentIndicator.draw(canvas);
            } else {
                mIndicator.setBounds(x, y, x + indicatorWidth, y + indicatorHeight);
                mIndicator.draw(canvas);
            }
            
            // The step to the next marker is one box width plus the gap, matching the width
            // computed by getDrawWidth.
            x += indicatorWidth + mIndicatorPadding;
        }
    }
}
