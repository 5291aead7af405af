/*
 * Shows the three guide pages in a ViewPager with a page indicator and advances them automatically
 * every 3000 until the last page. The last page carries a do-not-show option and is the only page
 * where the OK button becomes visible. OK stores that option in GuidePreferences and finishes.
 * Auto-advance is one self-rescheduling runnable. It is started in onResume, removed in onPause,
 * stopped while the user drags, and rescheduled whenever scrolling returns to idle.
 */
package com.lge.lgsmartshare.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.animation.AnimationFactory;
import com.lge.lgsmartshare.preferences.GuidePreferences;
import com.lge.lgsmartshare.view.ServiceGuidePageView;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.widget.PageIndicator;

public class ServiceGuideActivity extends BaseActivity {

    /**
     * Array order is page order, and its length sets both the adapter's page count and the
     * indicator's total.
     */
    private static final GuideData[] GUIDE_DATAS = {
            new GuideData(R.string.msg_service_guide01, R.drawable.smartshare_service_guide_image01),
            new GuideData(R.string.msg_service_guide02, R.drawable.smartshare_service_guide_image02),
            new GuideData(R.string.msg_service_guide03, R.drawable.smartshare_service_guide_image03),
    };

    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private GuidePagerAdapter mPagerAdapter;
    private Button mOkButton;
    private Handler autoPageMoveHandler;
    /**
     * Each run moves one page forward with a smooth scroll and schedules the next run. On the last
     * page it does neither, so the advance stops there.
     */
    private Runnable runAutoPageMove = new Runnable() {
        @Override
        public void run() {
            int currPage = mViewPager.getCurrentItem();
            if (!mPagerAdapter.isLastPage(currPage)) {
                mViewPager.setCurrentItem(currPage + 1, true);
                autoPageMoveHandler.postDelayed(runAutoPageMove, 3000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_guide);

        autoPageMoveHandler = new Handler();
        TitleView titleView = (TitleView)findViewById(R.id.activity_service_guide_TitleView);
        titleView.setLeftButtonVisibility(View.GONE);
        titleView.setRightButtonVisibility(View.GONE);
        titleView.setTitleText(getString(R.string.title_service_guide));

        mViewPager = (ViewPager)findViewById(R.id.activity_service_guide_ViewPager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        mPageIndicator = (PageIndicator)findViewById(R.id.activity_service_guide_PageIndicator);
        mOkButton = (Button)findViewById(R.id.activity_service_guide_Button_ok);

        mPagerAdapter = new GuidePagerAdapter(this, GUIDE_DATAS);
        mPageIndicator.setIndicator(R.drawable.smartshare_gesture_button_off);
        mPageIndicator.setCurrentIndicator(R.drawable.smartshare_gesture_button_on);
        mPageIndicator.setTotalPage(GUIDE_DATAS.length);
        // Converts 3 dp into pixels for the current density; at density 2.0 this gives 6, and any
        // fraction is dropped by the cast.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mPageIndicator.setIndicatorPadding(padding);

        mViewPager.setAdapter(mPagerAdapter);

        mOkButton.setOnClickListener(mClickListener);

        // Marks page 0 in the indicator. With three pages it is not the last page, so the OK
        // button is not shown.
        updateLayout(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the auto-advance that onPause removed.
        autoPageMoveHandler.postDelayed(runAutoPageMove, 3000);
    }

    @Override
    protected void onPause() {
        autoPageMoveHandler.removeCallbacks(runAutoPageMove);
        super.onPause();
    }

    /**
     * The button is shown with the show animation when the last page is reached while it is not
     * visible. In every other case a visible button is set INVISIBLE with the hide animation, so
     * its space in the layout is kept.
     */
    public void updateLayout(int page) {
        mPageIndicator.setCurrentPage(page);

        if (mPagerAdapter.isLastPage(page) && mOkButton.getVisibility() != View.VISIBLE) {
            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.startAnimation(AnimationFactory.getShowAnimation(this));
        } else {
            if (mOkButton.getVisibility() == View.VISIBLE) {
                mOkButton.setVisibility(View.INVISIBLE);
                mOkButton.startAnimation(AnimationFactory.getHideAnimation(this));
            }
        }
    }

    private static class GuideData {

        private int mTextResId;
        private int mImageResId;

        public GuideData(int textResId, int imageResId) {
            mTextResId = textResId;
            mImageResId = imageResId;
        }

        public int getTextResId() {
            return mTextResId;
        }

        public int getImageResId() {
            return mImageResId;
        }

    }

    private static class GuidePagerAdapter extends PagerAdapter {

        private Context mContext;
        private GuideData[] mGuideDatas;

        /**
         * View of the last page, kept so the OK button can read its do-not-show state. It stays
         * null until the last page has been built.
         */
        private ServiceGuidePageView mLastGuidePageView;

        public GuidePagerAdapter(Context context, GuideData[] guideDatas) {
            mContext = context;
            mGuideDatas = guideDatas;
        }

        @Override
        public int getCount() {
            return mGuideDatas.length;
        }

        @Override
        public Object instantiateItem(View pager, int index) {

            GuideData guideData = mGuideDatas[index];
            ServiceGuidePageView pageView = new ServiceGuidePageView(mContext);
            pageView.setDescription(guideData.getTextResId());
            pageView.setImage(guideData.getImageResId());

            // Optional per-page top margin, e.g. "guide_0_top_margin"
            int resId = mContext.getResources().getIdentifier(
                    "guide_" + index + "_top_margin",
                    "dimen", mContext.getPackageName());

            // getIdentifier returns 0 when no such dimen exists, and the margin is then set to 0
            // rather than left as it was.
            if (resId != 0) {
                int topMargin = mContext.getResources().getDimensionPixelSize(resId);
                pageView.setDescriptionViewMarginTop(topMargin);
            } else {
                pageView.setDescriptionViewMarginTop(0);
            }

            // Only the last page, index 2 with three pages, shows the do-not-show control and is
            // remembered.
            if (isLastPage(index)) {
                pageView.setDoNotShowVisibility(View.VISIBLE);
                mLastGuidePageView = pageView;
            } else {
                pageView.setDoNotShowVisibility(View.GONE);
            }

            ViewPager viewPager = (ViewPager)pager;
            viewPager.addView(pageView);

            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so the comparison is by
            // identity.
            return view == object;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager)pager).removeView((View)view);
        }

        public boolean isLastPage(int position) {
            // True only for index length - 1; with three pages that is 2.
            return position == (mGuideDatas.length - 1);
        }

        public boolean isDoNotShow() {
            // False when the last page has never been built, so finishing early stores do-not-show
            // as false.
            return mLastGuidePageView != null && mLastGuidePageView.isDoNotShow();
        }

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_service_guide_Button_ok:
                    boolean isDoNotShow = mPagerAdapter.isDoNotShow();
                    // Stores the checkbox state from the last page, then closes the guide.
                    GuidePreferences.getInstance().setDoNotShow(ServiceGuideActivity.this,
                            isDoNotShow);

                    finish();
                    break;
            }
        }

    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging or settling removes a pending advance, and reaching idle schedules the next
            // one after 3000.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                autoPageMoveHandler.removeCallbacks(runAutoPageMove);
            } else {
                autoPageMoveHandler.postDelayed(runAutoPageMove, 3000);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator and the OK button in step with the selected page, then removes
            // any pending advance; the next one comes from the idle scroll state.
            updateLayout(position);
            if (position < GUIDE_DATAS.length) {
                autoPageMoveHandler.removeCallbacks(runAutoPageMove);
            }
        }

    };

}
