/*
 * A ViewPager adapter with one MediaListFragment page per device, shown under icon tabs.
 * reloadDeviceData copies the device list and count from DeviceManager. getItem then builds each
 * page, fills in the current delegate, media type, category and page position, and records the
 * page by device UDN. The setters and the initData, refresh and more calls all push their change
 * to every recorded fragment. reloadDeviceData must run before the pager asks for pages, because
 * getCount and getItem read only the copied list and count.
 */
package com.lge.lgsmartshare.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.astuetz.PagerSlidingTabStrip;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.fragment.MediaListFragment;
import com.lge.lgsmartshare.manager.DeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MediaListFragmentAdapter extends FragmentStatePagerAdapter
	implements PagerSlidingTabStrip.IconTabProvider {

	/**
	 * Fragments built by getItem, keyed by device UDN. The broadcast methods walk its values, and
	 * a new fragment for the same UDN replaces the older entry.
	 */
	private HashMap<String, MediaListFragment> mFragmentMap = new HashMap<String, MediaListFragment>();
	private List<DeviceItem> mDeviceList = new ArrayList<DeviceItem>();
	/**
	 * Page count returned by getCount. Only reloadDeviceData sets it, from the same DeviceManager
	 * list that fills mDeviceList, so it stays 0 until the first reload.
	 */
	private int mDeviceCount;
	private MediaListFragment.MediaListFragmentDelegate mFragmentDelegate;

	/**
	 * The current media type and category. Each new fragment gets them in getItem, and
	 * setMediaType and setCategory also push them to existing fragments.
	 */
	private int mMediaType;
	private int mCategory;

	public MediaListFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public MediaListFragment getItem(int position) {
		// Throws if position is not below mDeviceList.size(). The pager asks only for positions
		// below getCount, which equals the list size after reloadDeviceData.
		DeviceItem device = mDeviceList.get(position);
		MediaListFragment fragment = new MediaListFragment();
		fragment.setDelegate(mFragmentDelegate);
		fragment.setDeviceItem(device);
		fragment.setMediaType(mMediaType);
		fragment.setCategory(mCategory);
		fragment.setPagePosition(position);
		// Recording the fragment here lets the later setters and refresh calls reach it.
		mFragmentMap.put(device.getUdn(), fragment);

		return fragment;
	}

	public DeviceItem getDeviceItem(int position) {
		// Out-of-range positions give null instead of throwing. For example, position 3 with 3
		// devices returns null.
		return mDeviceList.size() > position ? mDeviceList.get(position) : null;
	}

	@Override
	public Parcelable saveState() {
		return null; // pager state is not saved
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// pager state is not restored
	}

	@Override
    public int getCount() {
        return mDeviceCount;
    }

    /**
     * Keeps the delegate for pages built later and applies it at once to every fragment already
     * built.
     */
    public void setFragmentDelegate(MediaListFragment.MediaListFragmentDelegate delegate) {
    	mFragmentDelegate = delegate;
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.setDelegate(mFragmentDelegate);
    	}
    }

    public MediaListFragment getItem(DeviceItem device) {
    	return mFragmentMap.get(device.getUdn());
    }

    public void setMediaType(int type) {
    	mMediaType = type;
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.setMediaType(type);
    	}
    }

    public void setCategory(int category) {
    	mCategory = category;
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.setCategory(category);
    	}
    }

    /**
     * Points each recorded fragment at the device now at its stored page position, then reloads
     * it. A fragment whose position is past the end of the list is skipped and keeps its old
     * device, for example position 4 after the list shrank to 3.
     */
    public void initData() {
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		int pos = fragment.getPagePosition();
    		if (pos < mDeviceList.size()) {
    			DeviceItem deviceItem = mDeviceList.get(pos);
    			fragment.setDeviceItem(deviceItem);
    			fragment.initData();
    		}
    	}
    }

    /**
     * Makes every recorded fragment reload its shown data.
     */
    public void notifyImageCacheChange() {
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.notifyDataReload();
    	}
    }

    /**
     * Forwards a refresh to every recorded fragment, including ones whose pages the pager has let
     * go.
     */
    public void refreshData() {
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.refreshData();
    	}
    }

    /**
     * Forwards a request for more data to every recorded fragment.
     */
    public void moreData() {
    	Collection<MediaListFragment> fragments = mFragmentMap.values();
    	for (MediaListFragment fragment : fragments) {
    		fragment.moreData();
    	}
    }

    @SuppressWarnings("unused")
	private void removeFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = fragment.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public int getPageIconResId(int position) {
		// Icon for the tab at this position. The position must be within the loaded device list.
		int iconResId;

		// The all-devices and local entries have fixed icons. Any other type uses the subscription
		// flag to pick between two icons.
		DeviceItem device = mDeviceList.get(position);
		switch (device.getDeviceType()) {
			case DeviceItem.TYPE_ALL:
				iconResId = R.drawable.smartshare_device_all_selector;
				break;
			case DeviceItem.TYPE_LOCAL_DEVICE:
				iconResId = R.drawable.smartshare_device_myphone_selector;
				break;
			default:
				if (device.isDeviceSubscribe()) {
					iconResId = R.drawable.smartshare_device_phone_selector;
				} else {
					iconResId = R.drawable.smartshare_device_phone_no_receive_selector;
				}
				break;
		}

		return iconResId;
	}

	/**
	 * Replaces the device snapshot. The pager reads the new count only after notifyDataSetChanged
	 * is called, so that call must follow this one.
	 */
	public void reloadDeviceData() {
		mDeviceList.clear();
		mDeviceCount = DeviceManager.getInstance().getDevices().size();
		mDeviceList.addAll(DeviceManager.getInstance().getDevices());
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
