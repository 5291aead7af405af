/*
 * Image viewer that pages through a list of ImageData in a ViewPager and mirrors the selection in
 * a horizontal thumbnail strip. The intent supplies the list, start position and total count, and
 * the transfer store supplies the device, type, offset and order for paging. Reaching the last
 * loaded page while more items exist starts MediaLoadAsyncTask, which fetches 50 more on a
 * single-thread executor and appends them to mDataList. setSelectedImage keeps pager, strip and
 * title counter in step; tapping the image toggles the overlay, and sharing or an NFC tag sends
 * the list to a TV player or beams it to a phone.
 */
package com.lge.lgsmartshare.activity.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.remoteplayer.ImageRemotePlayerActivity;
import com.lge.lgsmartshare.adapter.media.ImageHorizontalListAdapter;
import com.lge.lgsmartshare.adapter.media.ImagePageAdapter;
import com.lge.lgsmartshare.animation.AnimationFactory;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.dialog.MediaDetailAlertDialog;
import com.lge.lgsmartshare.dialog.ShareDeviceListAlertDialog;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.loader.image.local.LocalImageLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteImageLoader;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.row.media.ImageHorizontalRow;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.SystemUIUtils;
import com.lge.lgsmartshare.utils.VersionUtils;
import com.lge.lgsmartshare.view.TitleView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ImagePlayerActivity.java
 *
 * 이미지를 재생하는 Activity 입니다.
 */
public class ImagePlayerActivity
        extends BasePlayerActivity
{

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static final int OPTION_DETAIL_INFO = 1;


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Attributes.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    //============================================================================================//
    // View
    //============================================================================================//

    private TitleView mTitleView;

    private ViewPager mViewPager;

    private HListView mHorizontalListView;

    private ViewGroup mSurfaceLayout;


    //============================================================================================//
    // Adapter
    //============================================================================================//

    private ImageHorizontalListAdapter mImageHorizontalListAdapter;

    private ImagePageAdapter mImagePageAdapter;


    //============================================================================================//
    // Async task
    //============================================================================================//

    private MediaLoadAsyncTask mMediaLoadTask;


    //============================================================================================//
    // Data
    //============================================================================================//
    private List<ImageData> mDataList;

    private DeviceItem mDeviceItem;

    private int mMediaType;

    /**
     * Total number of items on the source as given by the intent; 0 means none was given, and then
     * the title counter uses the loaded list size instead.
     */
    private int mTotalCount;

    /**
     * Offset of the next page to request; it moves ahead by 50 after each finished load.
     */
    private int mDataOffset;

    private String mOrderBy;

    /**
     * Single-thread executor, so page loads run one after another rather than in parallel.
     */
    private ExecutorService mLoadExecutor;


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Listeners.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate()
    {
        @Override
        public void onClickLeftButton(View v)
        {
        }

        @Override
        public void onClickRightButton(View v)
        {
            ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(
                    ImagePlayerActivity.this, MediaConstant.MEDIA_TYPE_IMAGE);
            dialog.setOnShareDeviceSelectListener(mOnShareDeviceSelectListener);
            dialog.show();
        }

        @Override
        public void onClickSearchButton(View v)
        {
        }

        @Override
        public void onClickMenuButton(View v)
        {
            // The menu button opens the options menu, which holds the detail info item.
            openOptionsMenu();
        }
    };

    private PhotoViewAttacher.OnViewTapListener mViewTapListener
            = new PhotoViewAttacher.OnViewTapListener()
    {

        @Override
        public void onViewTap(View view, float x, float y)
        {
            // PhotoView tap 이벤트 리스너
            setSurfaceHide(!isSurfaceHide());
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            setSelectedImage(position);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int index)
        {
            setSelectedImage(index);

            // Starts a page load only on the last loaded page and only when the total reports more
            // items; for example with 50 loaded and a total of 120, selecting index 49 starts a
            // load. A total of 0 never starts one.
            if (mDataList.size() - 1 == index)
            {
                // last data.
                if (mTotalCount > mDataList.size())
                {
                    loadMoreData();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private ShareDeviceListAlertDialog.OnShareDeviceSelectListener mOnShareDeviceSelectListener
            = new ShareDeviceListAlertDialog.OnShareDeviceSelectListener()
    {

        @Override
        public void onShareTvDeviceItem(ConnectableDevice connectableDevice)
        {
            // The TV is addressed by the service UUID taken from the chosen ConnectSDK device, and
            // the remote player starts at the image currently in the pager.
            String uuid = ConnectSDKUtils.getServiceUUID(connectableDevice);
            int index = mViewPager.getCurrentItem();

            startRemotePlayer(mDataList, index, uuid);
        }

        @Override
        public void onSharePhoneDeviceItem(DeviceItem deviceItem)
        {
            // The progress dialog stays up until the beam result arrives and is then dismissed
            // whether the send succeeded or not.
            showMessageProgressDialog(R.string.msg_share_selected_files);

            final int currentIndex = mViewPager.getCurrentItem();
            DeviceManager.getInstance().getLocalDevice().getDisplayName();
            // The whole loaded list is copied into a List<MediaData> and sent with the current
            // index, so the receiver can start at the same image.
            final List<MediaData> contents = new ArrayList<>();
            for (ImageData data : mDataList)
            {
                contents.add(data);
            }

            DeviceManager manager = DeviceManager.getInstance();
            manager.sendBeamMedia(deviceItem.getUdn(),(Serializable)contents, currentIndex
                    , new DeviceManager.IBeamRequestListener()
                    {
                        @Override
                        public void onBeamResult(final boolean result)
                        {
                            // The beam result may arrive off the UI thread, so the toast and
                            // dialog work is posted to it.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!result)
                                    {
                                        showToast(getString(R.string.msg_connection_failed));
                                    }
                                    dismissMessageProgressDialog();
                                }
                            });
                        }
                    });
        }
    };


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_player);

        // image 로더 리소스 초기화.
        RemoteImageLoader.getInstance().release();
        LocalImageLoader.getInstance().release();

        // view.
        mViewPager = (ViewPager) findViewById(R.id.activity_image_player_ExtendedViewPager);
        mSurfaceLayout = (ViewGroup) findViewById(R.id.activity_image_player_FrameLayout_surface);
        mTitleView = (TitleView) findViewById(R.id.activity_image_player_TitleView);
        mHorizontalListView =
                (HListView) findViewById(R.id.activity_image_player_HorizontalListView);

        // title
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setRightButonImageResource(R.drawable.smartshare_icon_share_selector);
        mTitleView.setDelegate(mTitleViewDelegate);
        mTitleView.setMenuButtonVisibility(View.VISIBLE);

        // view pager.
        mViewPager.setOffscreenPageLimit(5);

        // data.
        Intent intent = getIntent();
        // This list is passed to both adapters, and later pages are appended to it before each
        // adapter is notified of the change.
        mDataList = (ArrayList<ImageData>) intent.getSerializableExtra("EXTRA_IMAGE_LIST");
        // A missing position defaults to 0, and a missing total to 0, which setSelectedImage
        // treats as unknown.
        int index = intent.getIntExtra("EXTRA_POSITION", 0);
        mTotalCount = intent.getIntExtra("EXTRA_MEDIA_TOTAL_COUNT", 0);

        // adapter.
        mImagePageAdapter = new ImagePageAdapter(this, mDataList, mViewTapListener);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mImagePageAdapter);

        mImageHorizontalListAdapter = new ImageHorizontalListAdapter(this, mDataList);
        mHorizontalListView.setOnItemClickListener(mItemClickListener);
        mHorizontalListView.setAdapter(mImageHorizontalListAdapter);
        mHorizontalListView.setSelected(true);

        // surface.
        setSurfaceHide(false);
        // Padding and strip height are set up front; updateHorizontalListHeight already selects
        // the pager's current item, after which the intent's position is selected.
        updateSurfacePadding();
        updateHorizontalListHeight();

        setSelectedImage(index);
        mHorizontalListView.setSelection(index);

        // load data init.
        mDeviceItem = SmartShareUtils.MediaTransferVariableStore.getInstance().getSelectDeviceItem();
        mMediaType = SmartShareUtils.MediaTransferVariableStore.getInstance().getMediaType();
        mDataOffset = SmartShareUtils.MediaTransferVariableStore.getInstance().getLoadOffset();
        mOrderBy = SmartShareUtils.MediaTransferVariableStore.getInstance().getOrderBy();
        mLoadExecutor = Executors.newFixedThreadPool(1);
        // Skips past the first page: with a stored offset of 0, the first load requests 50 items
        // starting at offset 50, that is items 50 to 99, and the offset then becomes 100.
        mDataOffset += 50;
    }

    @Override
    protected void onDestroy()
    {
        // The adapter, loaders and the load thread are released before the base class tears down.
        mImageHorizontalListAdapter.release();
        // shutdown lets a load already queued finish but accepts no new ones.
        mLoadExecutor.shutdown();
        RemoteImageLoader.getInstance().release();
        LocalImageLoader.getInstance().release();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Only an intent carrying a list replaces the content; any other new intent leaves the
        // current list and position as they are.
        if (intent.hasExtra("EXTRA_IMAGE_LIST"))
        {
            mDataList = (ArrayList<ImageData>) intent.getSerializableExtra(
                    "EXTRA_IMAGE_LIST");
            int position = intent.getIntExtra("EXTRA_POSITION", 0);
            mTotalCount = intent.getIntExtra("EXTRA_MEDIA_TOTAL_COUNT", 0);

            // Both adapters get the new list before selecting, since setSelectedImage indexes into
            // it.
            mImagePageAdapter.setImageData(mDataList);
            mImageHorizontalListAdapter.setImageList(mDataList);

            setSelectedImage(position);
            mHorizontalListView.setSelection(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After a rotation the padding follows the new orientation and the strip is resized, then
        // the strip scrolls back to the pager's image.
        updateSurfacePadding();
        updateHorizontalListHeight();
        mHorizontalListView.setSelection(mViewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // detail info menu.
        menu.add(0, OPTION_DETAIL_INFO, 0, R.string.title_detail_info);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case OPTION_DETAIL_INFO:
            {
                // Shows details of the image currently in the pager; the item is still passed on
                // to the base class handler afterwards.
                int position = mViewPager.getCurrentItem();
                ImageData imageData = mDataList.get(position);
                
                MediaDetailAlertDialog dialog = new MediaDetailAlertDialog(this);
                dialog.setData(imageData);
                dialog.show();
                
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onNfcTagForSmartShare(final String uuid)
    {
        // An NFC tag shares the whole loaded list with the tagged device, starting at the current
        // image, and logs an event through addGAEvent.
        startRemotePlayer(mDataList, mViewPager.getCurrentItem(), uuid);

        addGAEvent("NFC \ud0dc\uae45", "Share", "DLNA");
        return true;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Private methods.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void startRemotePlayer(List<ImageData> dataList, int position, String serviceUUID)
    {
        // The remote player receives the images loaded so far, the start position and the TV's
        // service UUID; the first two use the same extra keys this activity reads from its own
        // intent.
        Intent intent = new Intent(this, ImageRemotePlayerActivity.class);
        intent.putExtra("EXTRA_IMAGE_LIST", (Serializable) dataList);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_TV_UUID", serviceUUID);
        startActivity(intent);
    }

    private void updateHorizontalListHeight()
    {
        ViewGroup.LayoutParams params = mHorizontalListView.getLayoutParams();
        // The strip's height comes from the thumbnail row size, and the adapter is then told to
        // refresh its rows.
        int height = ImageHorizontalRow.getSizePixels(this);
        params.height = height;

        mHorizontalListView.setLayoutParams(params);
        mImageHorizontalListAdapter.notifyDataSetChanged();

        // The image shown in the pager is selected again (the strip's selection is only its
        // scroll anchor), so the title and scroll match the new height.
        setSelectedImage(mViewPager.getCurrentItem());
    }

    private boolean isSurfaceHide()
    {
        // INVISIBLE and GONE both count as hidden; only VISIBLE counts as shown.
        return mSurfaceLayout.getVisibility() != View.VISIBLE;
    }

    private void setSurfaceHide(boolean hide)
    {
        // The overlay is set INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden; each toggle also runs a hide or show animation.
        if (hide)
        {
            hideSystemUI();

            mSurfaceLayout.setVisibility(View.INVISIBLE);
            mSurfaceLayout.startAnimation(AnimationFactory.getHideAnimation(this));
        }
        else
        {
            showSystemUI();

            mSurfaceLayout.setVisibility(View.VISIBLE);
            mSurfaceLayout.startAnimation(AnimationFactory.getShowAnimation(this));
        }
    }

    private void updateSurfacePadding()
    {
        if (VersionUtils.hasVersionCode(Build.VERSION_CODES.KITKAT))
        {
            // kitkat 부터 systemui visible 에 따른 패딩 변경 작업을 수행합니다.
            int statusbarPadding = 0;
            // Stays 0 when the device reports no navigation bar, so only the status bar pads.
            int naviPadding = 0;

            // 고정 패딩 상태바
            statusbarPadding = SystemUIUtils.getStatusbarHeightPixels(this);

            // 가변 패딩 네비게이션바
            if (SystemUIUtils.hasNavigationBar(this))
            {
                naviPadding = SystemUIUtils.getNavigationHeightPixels(this);
            }

            // In landscape the navigation height pads the right edge, in portrait the bottom; the
            // status bar height always pads the top. For example, with a 75 px status bar and a 48
            // px navigation bar, portrait gives padding 0, 75, 0, 48. Other orientations, and
            // versions below KitKat, leave the padding as it was.
            Configuration configuration = getResources().getConfiguration();
            switch (configuration.orientation)
            {
                case Configuration.ORIENTATION_LANDSCAPE:
                {
                    // landscape.
                    mSurfaceLayout.setPadding(0, statusbarPadding, naviPadding, 0);
                    break;
                }

                case Configuration.ORIENTATION_PORTRAIT:
                {
                    // portrait.
                    mSurfaceLayout.setPadding(0, statusbarPadding, 0, naviPadding);
                    break;
                }

                default:
                    break;
            }
        }
    }

    private void setSelectedImage(int selectedPosition)
    {
        // A page change here also reaches the pager's onPageSelected, which calls this method
        // again with the same index; the index must be within mDataList, or the get below throws.
        mViewPager.setCurrentItem(selectedPosition);

        ImageData imageData = mDataList.get(selectedPosition);
        mImageHorizontalListAdapter.setSelected(imageData);

        int firstVisibleImage = mHorizontalListView.getFirstVisiblePosition();
        int lastVisibleImage = mHorizontalListView.getLastVisiblePosition();
        // If the image is at or left of the first visible thumbnail, the strip scrolls so that it
        // becomes the first one. If it is at or right of the last visible one, the strip scrolls
        // so that it lands at the right end; thumbnails strictly between are left in place. For
        // example with getItemCount returning 4 and index 10 selected past the right end, the
        // selection becomes 10 - 4 + 1 = 7, so the strip starts at thumbnail 7.
        if (selectedPosition <= firstVisibleImage)
        {
            mHorizontalListView.setSelection(selectedPosition);
        }
        else if (lastVisibleImage <= selectedPosition)
        {
            // 선택 포지션의 바로 앞 ImageRow 가 Selection Left Side 에 위치하도록 설정한다.
            mHorizontalListView.setSelection(
                    selectedPosition - ImageHorizontalRow.getItemCount(this) + 1);
        }

        int totalCount;
        // A total of 0 means the intent gave none, so the loaded size is used instead; the title
        // is one-based, so index 4 of a 120 total reads 5/120.
        if (mTotalCount == 0)
        {
            totalCount = mDataList.size();
        }
        else
        {
            totalCount = mTotalCount;
        }

        mTitleView.setTitleText((selectedPosition + 1) + "/" + totalCount);
    }

    @Override
    protected MediaData getCurrentMediaData()
    {
        // Returns null until onCreate has found the pager; after that it indexes the list by the
        // pager's position.
        MediaData data = null;
        if (mViewPager != null)
        {
            int position = mViewPager.getCurrentItem();
            data = mDataList.get(position);
        }

        return data;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Load data.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void loadMoreData()
    {
        // Any load still running is cancelled before a new one is queued, so only the newest task
        // is kept; the cancelled task's onCancelled closes the progress dialog.
        if (mMediaLoadTask != null)
        {
            mMediaLoadTask.cancel(true);
        }

        mMediaLoadTask = null;
        mMediaLoadTask = new MediaLoadAsyncTask();
        // The executor runs loads one at a time; plain execute is used only when it is null.
        if (mLoadExecutor != null)
        {
            mMediaLoadTask.executeOnExecutor(mLoadExecutor);
        }
        else
        {
            mMediaLoadTask.execute();
        }
    }

    private class MediaLoadAsyncTask
            extends AsyncTask<Void, Void, List<MediaData>>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress dialog opened here is closed in onPostExecute or onCancelled, whichever
            // runs.
            ImagePlayerActivity.this.showProgressDialog();
        }

        @Override
        protected List<MediaData> doInBackground(Void... voids)
        {
            // Always asks for a page of 50 from the current offset; this runs off the UI thread,
            // so it only reads fields and leaves list changes to onPostExecute.
            return DataLoader.getMediaData(mDeviceItem, mMediaType, mDataOffset,
                    50, mOrderBy);
        }

        @Override
        protected void onPostExecute(List<MediaData> mediaList)
        {
            super.onPostExecute(mediaList);

            // Only ImageData items are appended, so a page may add fewer than 50 images while the
            // offset still advances by 50. Both adapters are notified afterwards so the pager and
            // strip show the new pages.
            for (MediaData data : mediaList)
            {
                if (data instanceof ImageData)
                {
                    mDataList.add((ImageData) data);
                }
            }

            mDataOffset += 50;

            ImagePlayerActivity.this.dismissProgressDialog();

            mImageHorizontalListAdapter.notifyDataSetChanged();
            mImagePageAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            ImagePlayerActivity.this.dismissProgressDialog();
        }
    }
}
