/*
 * Shows one media-list page per device in a tabbed pager, and lets the user pick a media type and
 * sort category for those lists. DeviceManager observer callbacks reload the adapter's device
 * list, refresh the tab strip and pager, and sometimes reattach the adapter to rebuild the pages.
 * Selecting a page records mSelectedDeviceItem and reloads adapter data. The media type popup and
 * the sorting dialog push the type and category into the adapter before each reload, and the
 * category chosen for each media type is kept in a sparse map. Fragment load callbacks update the
 * info view only for the selected device.
 */
package com.lge.lgsmartshare.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.astuetz.PagerSlidingTabStrip;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.activity.settings.SettingsActivity;
import com.lge.lgsmartshare.adapter.MediaListFragmentAdapter;
import com.lge.lgsmartshare.constant.CategoryConstant;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.group.GroupData;
import com.lge.lgsmartshare.dialog.ListAlertDialog;
import com.lge.lgsmartshare.fragment.BaseFragment;
import com.lge.lgsmartshare.fragment.MediaListFragment;
import com.lge.lgsmartshare.loader.image.SharedImageCache;
import com.lge.lgsmartshare.manager.AudioNotificationManager;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.service.DLNAMediaService;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.view.MediaListInfoView;
import com.lge.lgsmartshare.view.MediaTypeSelectView;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.widget.ExtendedViewPager;

public class MainActivity extends BaseNfcActivity {
	/**
	 * Window in milliseconds for the second back press. For example, a warning shown at 10000
	 * followed by a press at 12500 gives 2500 < 3000, so the activity exits.
	 */
	private static final long BACKPRESS_DURATION = 3000;

	/**
	 * The option ids start at Menu.FIRST and step by one. onPrepareOptionsMenu adds items under
	 * these ids and onOptionsItemSelected switches on them.
	 */
	private static final int OPTION_REFRESH = Menu.FIRST;
	private static final int OPTION_SORTING = Menu.FIRST + 1;
	private static final int OPTION_SEARCH = Menu.FIRST + 2;
	private static final int OPTION_SETTINGS = Menu.FIRST + 3;

	/**
	 * Supplies one page per device and holds the media type and category that each reload uses.
	 */
	private MediaListFragmentAdapter mFragmentAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ExtendedViewPager mViewPager;

	private TitleView mTitleView;
	private MediaTypeSelectView mMediaTypeSelectView;
	private MediaListInfoView mMediaListInfoView;
	private ImageButton mLeftDeviceArrowImageButton;
	private ImageButton mRightDeviceArrowImageButton;

	/**
	 * Sort category keyed by media type. A missing key reads back as 0 from SparseIntArray, and
	 * getSelectedCategory maps the CATEGORY_INVALID value to CATEGORY_NORMAL.
	 */
	private SparseIntArray mCategoryFromMediaMap;

	/**
	 * Device of the last page that onPageSelected accepted. The fragment delegate filters on it,
	 * and back handling uses it to find the current fragment.
	 */
	private DeviceItem mSelectedDeviceItem;

	private AudioNotificationManager mAudioNotificationManager;

	/**
	 * Time of the back press that last showed the exit warning. It starts at 0, so the first press
	 * always shows the warning.
	 */
	private long mBackpressTime;
	private int mMediaCount;

	/**
	 * The left title button toggles the media type popup, the right button opens settings, and the
	 * menu button opens the options menu.
	 */
	private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {
		@Override
		public void onClickLeftButton(View v) {
			if (mMediaTypeSelectView.isShowing()) {
				mMediaTypeSelectView.hide();
			} else {
				mMediaTypeSelectView.show(v);
			}
		}

		@Override
		public void onClickRightButton(View v) {
			Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(settingsIntent);
		}

		@Override
		public void onClickSearchButton(View v) {
		}

		@Override
		public void onClickMenuButton(View v) {
			openOptionsMenu();
		}
	};

	private DeviceManager.DeviceManagerObserver mDeviceManagerObserver = new DeviceManager.DeviceManagerObserver() {

		@Override
		public void onAddDevice(String deviceUuid) {
			// Adding a device reloads the list without moving or reattaching the pager, so the
			// current page stays in view.
			mFragmentAdapter.reloadDeviceData();
			mFragmentAdapter.notifyDataSetChanged();
			mPagerSlidingTabStrip.notifyDataSetChanged();
		}

		@Override
		public void onRemoveDevice(String deviceUuid) {
			mFragmentAdapter.reloadDeviceData();
			mFragmentAdapter.notifyDataSetChanged();
			mPagerSlidingTabStrip.notifyDataSetChanged();
			// Moves to the first page and then reattaches the adapter. setAdapter makes the
			// ViewPager drop its pages and build them again from the reloaded device list.
			mViewPager.setCurrentItem(0, true);
			Trace.Error("MediaLoad, SetAdapter .. ");
			mViewPager.setAdapter(mFragmentAdapter);
		}

		@Override
		public void onClearDevices() {
			// Clearing devices rebuilds the list from scratch through initBaseDevice instead of
			// only reloading it.
			initBaseDevice();
		}

		@Override
		public void onChangedDevices() {
			mFragmentAdapter.reloadDeviceData();
			mFragmentAdapter.notifyDataSetChanged();
			mPagerSlidingTabStrip.notifyDataSetChanged();
			mViewPager.setCurrentItem(0, true);
			Trace.Error("MediaLoad, SetAdapter .. ");
			mViewPager.setAdapter(mFragmentAdapter);
		}
	};

	/**
	 * Registered on the tab strip, which forwards the pager's page events to it.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The tab strip scrolls along with the pager, so the arrows are recomputed on every
			// scroll step.
			updateDeviceArrow();
		}

		@Override
		public void onPageSelected(int position) {
			Trace.Error("OnPageChangeListener POsition :: " + position);
			// When the adapter has no device for this position, the selection and indicator are
			// left unchanged.
			DeviceItem deviceItem = mFragmentAdapter.getDeviceItem(position);

			if (deviceItem != null) {
				// Selecting the page of the device that is already selected does nothing, so data
				// reloads only when the device actually changes. Remote devices get a separate
				// indicator colour.
				if (!deviceItem.equals(mSelectedDeviceItem)) {
					if (DeviceItem.TYPE_REMOTE_DEVICE == deviceItem.getDeviceType()) {
						mPagerSlidingTabStrip.setIndicatorColorResource(R.color.device_tab_indicator_other);
					} else {
						mPagerSlidingTabStrip.setIndicatorColorResource(R.color.device_tab_indicator_normal);
					}

					Trace.Error("POsition Device :: " + deviceItem.getDisplayName());
					// The device is stored before initData, so the mListFragmentDelegate filters
					// compare against the new device when the reload reports back.
					mSelectedDeviceItem = deviceItem;
					mFragmentAdapter.initData();
				}
			} else {
				Trace.Error("Same Devie !");
			}
		}
	};

	private MediaTypeSelectView.MediaTypeSelectViewDelegate mMediaTypeSelectViewDelegate = new MediaTypeSelectView.MediaTypeSelectViewDelegate() {
		@Override
		public void onSelectedMediaType(MediaTypeSelectView view, int selectedMediaType) {
			// Uses the category remembered for this media type. The label defaults to the
			// newest-first text for CATEGORY_NORMAL or any unlisted category, and is used only for
			// the analytics event.
			int selectedCategory = getSelectedCategory(selectedMediaType);
			String categoryTxt = "최신";
			switch (selectedCategory) {
			case CategoryConstant.CATEGORY_ALBUM:
				categoryTxt = "엘범";
				break;
			case CategoryConstant.CATEGORY_ARTIST:
				categoryTxt = "아티스트";
				break;
			case CategoryConstant.CATEGORY_FOLDER:
				categoryTxt = "폴더";
				break;
			case CategoryConstant.CATEGORY_NAME:
				categoryTxt = "이름순";
				break;
			}
			// Every media type, including unknown values through default, takes the same path.
			// Type and category are set before initData so the reload uses both.
			switch (selectedMediaType) {
			case MediaConstant.MEDIA_TYPE_NONE:
			case MediaConstant.MEDIA_TYPE_IMAGE:
			case MediaConstant.MEDIA_TYPE_AUDIO:
			case MediaConstant.MEDIA_TYPE_VIDEO:
			default:
				addGAEvent("미디어 정렬", categoryTxt);
				mFragmentAdapter.setMediaType(selectedMediaType);
				mFragmentAdapter.setCategory(selectedCategory);
				updateTitle(selectedMediaType);
				mFragmentAdapter.initData();
				break;
			}
		}
	};

	/**
	 * Stores the chosen category under the current media type. Returning to that type later
	 * restores it through getSelectedCategory.
	 */
	private ListAlertDialog.ListAlertDialogDelegate mListAlertDialogDelegate = new ListAlertDialog.ListAlertDialogDelegate() {
		@Override
		public void onSelectedListAlertItem(ListAlertDialog.ListAlertItem listAlertItem) {
			int mediaType = mMediaTypeSelectView.getSelectedMediaType();
			int category = listAlertItem.getItemId();
			setSelectedCategory(mediaType, category);
			mFragmentAdapter.setCategory(category);
			mFragmentAdapter.initData();
		}
	};

	private MediaListFragment.MediaListFragmentDelegate mListFragmentDelegate = new MediaListFragment.MediaListFragmentDelegate() {

		@Override
		public void onLoadMedia(DeviceItem deviceItem, int mediaType) {
			// Each device's fragment reports its own loads, so only reports for the selected
			// device update the shared info view. Background pages cannot overwrite it.
			if (mSelectedDeviceItem.equals(deviceItem)) {
				mMediaListInfoView.setMediaDescription(deviceItem);
				mMediaListInfoView.setCount(deviceItem, mediaType);
			}
		}

		@Override
		public void onLoadGroup(DeviceItem deviceItem, int mediaType, int category) {
			if (mSelectedDeviceItem.equals(deviceItem)) {
				mMediaListInfoView.setMediaDescription(deviceItem);
				mMediaListInfoView.setCount(deviceItem, mediaType, category);
			}
		}

		@Override
		public void onLoadMediaFromGroup(DeviceItem deviceItem, GroupData groupData) {
			if (mSelectedDeviceItem.equals(deviceItem)) {
				mMediaListInfoView.setMediaDescription(groupData);
				mMediaListInfoView.setCount(groupData);
			}
		}

	};

	/**
	 * Only touches on the tab strip recompute the arrows. Returning false leaves the touch for the
	 * strip to handle and scroll.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.activity_main_PagerSlidingTabStrip:
				updateDeviceArrow();
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * A change in the adapter changes the number of tabs and their total width, so the arrows are
	 * recomputed.
	 */
	private DataSetObserver mDeviceDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();

			updateDeviceArrow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the DLNA media service before any view or device setup. onDestroy stops it.
		startService(new Intent(this, DLNAMediaService.class));

		setContentView(R.layout.activity_main);

		mTitleView = (TitleView) findViewById(R.id.activity_main_TitleView);
		mTitleView.setLeftButtonVisibility(View.VISIBLE);
		mTitleView.setLeftButonImageResource(R.drawable.smartshare_icon_category_selector);
		mTitleView.setRightButtonVisibility(View.INVISIBLE);
		mTitleView.setMenuButtonVisibility(View.VISIBLE);
		mTitleView.setDelegate(mTitleViewDelegate);

		// Sets the default title text for MEDIA_TYPE_NONE, which matches the adapter's initial
		// media type set below.
		updateTitle(MediaConstant.MEDIA_TYPE_NONE);

		mMediaTypeSelectView = (MediaTypeSelectView) findViewById(R.id.activity_main_MediaTypeSelectView);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_main_PagerSlidingTabStrip);
		mMediaListInfoView = (MediaListInfoView) findViewById(R.id.activity_main_MediaListInfoView);
		mViewPager = (ExtendedViewPager) findViewById(R.id.activity_main_ExtendedViewPager_contentList);

		mLeftDeviceArrowImageButton = (ImageButton) findViewById(R.id.activity_main_ImageButton_leftDeviceArrow);
		mRightDeviceArrowImageButton = (ImageButton) findViewById(R.id.activity_main_ImageButton_rightDeviceArrow);

		mMediaTypeSelectView.setDelegate(mMediaTypeSelectViewDelegate);

		FragmentManager fm = getSupportFragmentManager();
		// The adapter must exist and be attached before the observer, delegate and tab strip are
		// wired to it.
		mFragmentAdapter = new MediaListFragmentAdapter(fm);

		mViewPager.setAdapter(mFragmentAdapter);

		mCategoryFromMediaMap = new SparseIntArray();

		// Registered before initBaseDevice, so the first notifyDataSetChanged there already
		// updates the arrows.
		mFragmentAdapter.registerDataSetObserver(mDeviceDataSetObserver);
		mFragmentAdapter.setFragmentDelegate(mListFragmentDelegate);
		mFragmentAdapter.setMediaType(MediaConstant.MEDIA_TYPE_NONE);
		mFragmentAdapter.setCategory(CategoryConstant.CATEGORY_NORMAL);

		// The listener is set before setViewPager, so the strip forwards pager events to it from
		// the start.
		mPagerSlidingTabStrip.setOnPageChangeListener(mPageChangeListener);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnTouchListener(mOnTouchListener);

		mAudioNotificationManager = new AudioNotificationManager(this);
		mAudioNotificationManager.prepare();

		// Depends on the pager, adapter and tab strip set up above. The DeviceManager observer is
		// registered only afterwards, so device callbacks never run before this first build.
		initBaseDevice();

		DeviceManager.getInstance().registObserver(mDeviceManagerObserver);
		DeviceManager.getInstance().registServiceBind();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Runs after every resume, including the first, and lets the adapter act on image cache
		// changes.
		mFragmentAdapter.notifyImageCacheChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the media type popup so it is not left open while the activity is in the
		// background.
		if (mMediaTypeSelectView.isShowing()) {
			mMediaTypeSelectView.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the onCreate setup: audio notification, DeviceManager binding and observer, the
		// adapter observer and the DLNA service. It also releases the audio player and clears both
		// shared image caches.
		mAudioNotificationManager.release();

		DeviceManager deviceManager = DeviceManager.getInstance();
		deviceManager.unRegistServiceBind();
		deviceManager.unregistObserver(mDeviceManagerObserver);

		getAudioPlayer().release();

		mFragmentAdapter.unregisterDataSetObserver(mDeviceDataSetObserver);

		SmartShareApplication.getInstance().disconnectMiracast();

		stopService(new Intent(this, DLNAMediaService.class));

		SharedImageCache.getThumbnailImageCache().clearCache();
		SharedImageCache.getImageCache().clearCache();
		
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		// Back handling has three steps in order: close the popup, let the current device's
		// fragment consume the press, then require a second press within BACKPRESS_DURATION to
		// exit.
		if (mMediaTypeSelectView.isShowing()) {
			mMediaTypeSelectView.hide();
		} else {
			BaseFragment fragment = (BaseFragment) mFragmentAdapter.getItem(mSelectedDeviceItem);
			if (fragment != null && fragment.onBackPressed()) {
				// ignore
			} else {
				long backPressTime = System.currentTimeMillis();
				// For example, with a warning at 10000 a press at 14000 gives 4000, which is not
				// below 3000. The toast shows again and the timestamp moves to 14000.
				if (backPressTime - mBackpressTime < BACKPRESS_DURATION) {
					super.onBackPressed();
				} else {
					showToast(R.string.toast_finish_warning);
					mBackpressTime = backPressTime;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the popup and invalidates the menu, so onPrepareOptionsMenu rebuilds it for the
		// current media type.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMediaTypeSelectView.isShowing()) {
				mMediaTypeSelectView.hide();
			}
			invalidateOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on each prepare. MEDIA_TYPE_NONE gets no sorting item,
		// matching the empty sorting dialog for that type, and unknown types get an empty menu.
		menu.clear();
		switch (mMediaTypeSelectView.getSelectedMediaType()) {
		case MediaConstant.MEDIA_TYPE_NONE:
			menu.add(Menu.NONE, OPTION_REFRESH, Menu.NONE, R.string.text_refresh);
			menu.add(Menu.NONE, OPTION_SEARCH, Menu.NONE, R.string.text_search);
			menu.add(Menu.NONE, OPTION_SETTINGS, Menu.NONE, R.string.text_settings);
			break;
		case MediaConstant.MEDIA_TYPE_IMAGE:
			menu.add(Menu.NONE, OPTION_REFRESH, Menu.NONE, R.string.text_refresh);
			menu.add(Menu.NONE, OPTION_SORTING, Menu.NONE, R.string.text_sorting);
			menu.add(Menu.NONE, OPTION_SEARCH, Menu.NONE, R.string.text_search);
			menu.add(Menu.NONE, OPTION_SETTINGS, Menu.NONE, R.string.text_settings);
			break;
		case MediaConstant.MEDIA_TYPE_AUDIO:
			menu.add(Menu.NONE, OPTION_REFRESH, Menu.NONE, R.string.text_refresh);
			menu.add(Menu.NONE, OPTION_SORTING, Menu.NONE, R.string.text_sorting);
			menu.add(Menu.NONE, OPTION_SEARCH, Menu.NONE, R.string.text_search);
			menu.add(Menu.NONE, OPTION_SETTINGS, Menu.NONE, R.string.text_settings);
			break;
		case MediaConstant.MEDIA_TYPE_VIDEO:
			menu.add(Menu.NONE, OPTION_REFRESH, Menu.NONE, R.string.text_refresh);
			menu.add(Menu.NONE, OPTION_SORTING, Menu.NONE, R.string.text_sorting);
			menu.add(Menu.NONE, OPTION_SEARCH, Menu.NONE, R.string.text_search);
			menu.add(Menu.NONE, OPTION_SETTINGS, Menu.NONE, R.string.text_settings);
			break;
		default:
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Label for the analytics event sent after the switch. Every case assigns it, and unknown
		// ids send the cancel label.
		String name;
		int menuId = item.getItemId();
		switch (menuId) {
		case OPTION_REFRESH:
			name = "목록 리프레시";
			mFragmentAdapter.refreshData();
			break;
		case OPTION_SORTING:
			name = "목록 정렬";
			showCategotyListAlertDialog();
			break;
		case OPTION_SEARCH:
			name = "검색";
			// Search gets the current media type and its remembered category as intent extras.
			int mediaType = mMediaTypeSelectView.getSelectedMediaType();
			int category = getSelectedCategory(mediaType);
			Intent SearchIntent = new Intent(MainActivity.this, SearchActivity.class);
			SearchIntent.putExtra("EXTRA_MEDIA_TYPE", mediaType);
			SearchIntent.putExtra("EXTRA_CATEGORY", category);
			startActivity(SearchIntent);
			break;
		case OPTION_SETTINGS:
			name = "설정 메뉴";
			Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		default:
			name = "취소";
			break;
		}
		addGAEvent("메인 메뉴", name);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the device pages from a fresh device list. If the pager is beyond index 1, it first
	 * moves to page 1, then reloads, notifies and reattaches the adapter.
	 */
	private void initBaseDevice() {
		int currentIndex = mViewPager.getCurrentItem();
		if (currentIndex > 1) {
			mViewPager.setCurrentItem(1, true);
		}
		DeviceManager.getInstance().initDeviceList(MainActivity.this);
		mFragmentAdapter.reloadDeviceData();
		mPagerSlidingTabStrip.notifyDataSetChanged();
		mFragmentAdapter.notifyDataSetChanged();
		Trace.Error("MediaLoad, SetAdapter .. ");
		mViewPager.setAdapter(mFragmentAdapter);
		// The pager reports no selection for the page it starts on, so that page is selected here.
		mPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
	}

	/**
	 * Unknown media types leave the title as it was.
	 */
	private void updateTitle(int mediaType) {
		switch (mediaType) {
		case MediaConstant.MEDIA_TYPE_NONE:
			mTitleView.setTitleText("LG TV SmartShare");
			mTitleView.setTitleImageVisibility(View.GONE);
			mTitleView.setTitleTextVisibility(View.VISIBLE);
			break;
		case MediaConstant.MEDIA_TYPE_IMAGE:
			mTitleView.setTitleText(R.string.text_photo);
			mTitleView.setTitleImageVisibility(View.GONE);
			mTitleView.setTitleTextVisibility(View.VISIBLE);
			break;
		case MediaConstant.MEDIA_TYPE_AUDIO:
			mTitleView.setTitleText(R.string.text_music);
			mTitleView.setTitleImageVisibility(View.GONE);
			mTitleView.setTitleTextVisibility(View.VISIBLE);
			break;
		case MediaConstant.MEDIA_TYPE_VIDEO:
			mTitleView.setTitleText(R.string.text_video);
			mTitleView.setTitleImageVisibility(View.GONE);
			mTitleView.setTitleTextVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Shows an arrow on each side where more tabs are scrolled out of view. Child 0 of the strip
	 * holds all tabs. For example, with tabs 900 wide, a strip 600 wide and scrollToEnd 300,
	 * scrollX 0 shows only the right arrow, 150 shows both and 300 shows only the left. With tabs
	 * 500 wide there is no scroll and both arrows are hidden.
	 */
	private void updateDeviceArrow() {
		boolean leftDeviceArrowVisible = false;
		boolean rightDeviceArrowVisible = false;
		int tabsFullWidth = mPagerSlidingTabStrip.getChildAt(0).getWidth();
		int pagerWidth = mPagerSlidingTabStrip.getWidth();
		int pagerScrollX = mPagerSlidingTabStrip.getScrollX();
		int scrollToEnd = tabsFullWidth - pagerWidth;

		boolean hasScroll = (scrollToEnd > 0);

		if (pagerScrollX > 0 && hasScroll) {
			leftDeviceArrowVisible = true;
		}

		if (pagerScrollX < scrollToEnd && hasScroll) {
			rightDeviceArrowVisible = true;
		}

		mLeftDeviceArrowImageButton.setVisibility(leftDeviceArrowVisible ? View.VISIBLE : View.GONE);
		mRightDeviceArrowImageButton.setVisibility(rightDeviceArrowVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Offers only the categories that make sense for the current media type, and marks the
	 * remembered one as selected. MEDIA_TYPE_NONE gets an empty list.
	 */
	private void showCategotyListAlertDialog() {
		int selectedMediaType = mMediaTypeSelectView.getSelectedMediaType();
		ListAlertDialog dialog = new ListAlertDialog(MainActivity.this);

		switch (selectedMediaType) {
		case MediaConstant.MEDIA_TYPE_NONE:
			break;
		case MediaConstant.MEDIA_TYPE_IMAGE:
			dialog.addListAlertItem(CategoryConstant.CATEGORY_NORMAL, R.string.text_newest);
			dialog.addListAlertItem(CategoryConstant.CATEGORY_FOLDER, R.string.text_folder);
			break;
		case MediaConstant.MEDIA_TYPE_AUDIO:
			dialog.addListAlertItem(CategoryConstant.CATEGORY_NORMAL, R.string.text_newest);
			dialog.addListAlertItem(CategoryConstant.CATEGORY_ALBUM, R.string.text_album);
			dialog.addListAlertItem(CategoryConstant.CATEGORY_ARTIST, R.string.text_artist);
			break;
		case MediaConstant.MEDIA_TYPE_VIDEO:
			dialog.addListAlertItem(CategoryConstant.CATEGORY_NORMAL, R.string.text_newest);
			dialog.addListAlertItem(CategoryConstant.CATEGORY_NAME, R.string.text_sort_name);
			break;
		}

		int selectedCategory = getSelectedCategory(selectedMediaType);

		dialog.setSelectedItemId(selectedCategory);
		dialog.setDelegate(mListAlertDialogDelegate);
		dialog.setTitle(R.string.text_sorting);
		dialog.show();
	}

	/**
	 * Reads the remembered category for the media type and falls back to CATEGORY_NORMAL when the
	 * stored value equals CATEGORY_INVALID.
	 */
	private int getSelectedCategory(int mediaType) {
		int category = mCategoryFromMediaMap.get(mediaType);
		if (category == CategoryConstant.CATEGORY_INVALID) {
			category = CategoryConstant.CATEGORY_NORMAL;
		}
		return category;
	}

	/**
	 * Replaces any earlier category for this media type. Only the sorting dialog delegate writes
	 * here.
	 */
	private void setSelectedCategory(int mediaType, int category) {
		mCategoryFromMediaMap.put(mediaType, category);
	}
}
