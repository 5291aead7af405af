package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 *	The DeviceNavigationView class is ViewGroup subclass showing device icons.
 */
public class DeviceNavigationView extends FrameLayout {
	/**
	 * setPosition gives every visible device icon DEVICE_ICON_VIEW_ID_PHONE.
	 */
	public static final int DEVICE_ICON_VIEW_ID_ALL = 5000;
	public static final int DEVICE_ICON_VIEW_ID_PHONE = 5001;
	public static final int DEVICE_ICON_VIEW_ID_REFRIGERATOR = 5006;

	/**
	 * Both lists hold six slots in layout order. Slot i of the navigation bars sits under slot i
	 * of the device icons, and six is the page size everywhere.
	 */
	private List<ImageView> mNaviArrayList;
	private List<ImageView> mDeviceArrayList;

	private int mDevicePage;
	private DeviceItem mSelectedDevice;

	private DeviceNavigationViewDelegate mDelegate;
	private List<DeviceItem> mDeviceList;

	/**
	 * The tag is the DeviceItem bound in setPosition. Its position is found again with indexOf,
	 * which relies on DeviceItem equality.
	 */
	private View.OnClickListener mDeviceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DeviceItem deviceItem = (DeviceItem) v.getTag();
			int position = mDeviceList.indexOf(deviceItem);

			setPosition(position);
		}
	};

	/**
	 * Moves mDevicePage and shows that page through setPosition, which selects its first device.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_both:
				case R.id.left_only: {
					mDevicePage--;
					break;
				}

				case R.id.right_both:
				case R.id.right_only: {
					mDevicePage++;
					break;
				}

				default:
					break;
			}
			setPosition(mDevicePage * 6);
		}
	};

	/**
	 * Interface to notify device selection
	 */
	public interface DeviceNavigationViewDelegate {
		/**
		 * Called when a device has been selected
		 * @param position			The position of the view in the adapter
		 * @param deviceItem		The {@link com.lge.lgsmartshare.data.DeviceItem} associated
		 */
		public void onSelectedDevice(int position, DeviceItem deviceItem);
	}

	/**
	 * Class constructor specifying Context, AttributeSet and current style resource
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 * @param defStyle				An attribute in the current theme that contains a reference to a style resource
	 */
	public DeviceNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Class constructor specifying Context and AttributeSet
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 */
	public DeviceNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Class constructor specifying Context
	 * @param context				The Context described above
	 */
	public DeviceNavigationView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Initializes device navigation view
	 * @param context				The Context the view is running in, through which it can access the current theme,
	 *                              resources, etc
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_device_navigation, this);

		// The icons are kept in this list because setPosition overwrites their ids. After that,
		// R.id.device_N no longer finds them.
		mDeviceArrayList = new ArrayList<ImageView>(6);

		mDeviceArrayList.add((ImageView) findViewById(R.id.device_1));
		mDeviceArrayList.add((ImageView) findViewById(R.id.device_2));
		mDeviceArrayList.add((ImageView) findViewById(R.id.device_3));
		mDeviceArrayList.add((ImageView) findViewById(R.id.device_4));
		mDeviceArrayList.add((ImageView) findViewById(R.id.device_5));
		mDeviceArrayList.add((ImageView) findViewById(R.id.device_6));

		mNaviArrayList = new ArrayList<ImageView>(6);

		mNaviArrayList.add((ImageView) findViewById(R.id.navi_1));
		mNaviArrayList.add((ImageView) findViewById(R.id.navi_2));
		mNaviArrayList.add((ImageView) findViewById(R.id.navi_3));
		mNaviArrayList.add((ImageView) findViewById(R.id.navi_4));
		mNaviArrayList.add((ImageView) findViewById(R.id.navi_5));
		mNaviArrayList.add((ImageView) findViewById(R.id.navi_6));
	}

	/**
	 * Set delegate listener
	 * @param delegate				The {@link DeviceNavigationViewDelegate} describing delegate listener
	 */
	public void setDelegate(DeviceNavigationViewDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Set device list data describing {@link com.lge.lgsmartshare.data.DeviceItem}
	 * @param deviceList			The list of {@link com.lge.lgsmartshare.data.DeviceItem} to set
	 */
	public void setData(List<DeviceItem> deviceList) {
		mDeviceList = deviceList;
	}

	/**
	 * Notify data has changed
	 */
	public void notifyDataSetChanged() {
		// This restores the previous selection after the data changes. If that device is no longer
		// in the list, indexOf returns -1 and the selection falls back to position 0.
		if (mSelectedDevice != null) {
			int position = mDeviceList.indexOf(mSelectedDevice);
			setPosition(Math.max(0, position));

		} else {
			setPosition(0);
		}
	}

	/**
	 * Set position of device navigation view
	 * @param position				The position of the view in the adapter to set position on view
	 */
	public void setPosition(int position) {
		List<DeviceItem> deviceList = mDeviceList;

		// With no list or an empty list nothing is redrawn and the delegate is not notified.
		if (deviceList == null || deviceList.isEmpty()) {
			return;
		}

		// Setting configuration
		mDevicePage = position / 6;

		// The arrows depend on mDevicePage, so this must run after the page is computed from the
		// position.
		refreshArrowButton(deviceList.size());

		// Setting Device
		int startPosition = mDevicePage * 6;
		// The page is position / 6. For example, position 8 gives page 1, slots showing indices 6
		// to 11, and selection 2.
		int selection = position - startPosition;

		for (int i=0, index=startPosition; i<6; i++, index++) {
			// Slots past the end of the list are hidden with INVISIBLE so the remaining icons keep
			// their places.
			if (deviceList.size() - 1 < index) {
				mDeviceArrayList.get(i).setVisibility(INVISIBLE);

			} else {
				ImageView iconView = mDeviceArrayList.get(i);
				DeviceItem deviceItem = deviceList.get(index);

				iconView.setOnClickListener(mDeviceClickListener);
				iconView.setTag(deviceItem);

				iconView.setVisibility(VISIBLE);

				int imageResource = R.drawable.smartshare_device_phone_normal;

				// Replacing the id here does not break click handling, which reads the tag rather
				// than the id.
				iconView.setId(DeviceNavigationView.DEVICE_ICON_VIEW_ID_PHONE);

				if (i == selection) {

					imageResource = R.drawable.smartshare_device_phone_pressed;
				}

				mNaviArrayList.get(i).setImageResource(R.drawable.smartshare_title_focused_bar_red);

				iconView.setImageResource(imageResource);
			}
		}

		// All navigation bars are hidden first so only the bar under the selected slot is visible.
		for (ImageView item : mNaviArrayList) {
			item.setVisibility(INVISIBLE);
		}

		ImageView view = mNaviArrayList.get(selection);
		view.setVisibility(VISIBLE);

		// The position must be a valid index into the list. get throws for anything outside 0 to
		// size - 1.
		mSelectedDevice = deviceList.get(position);

		if (mDelegate != null) {
			mDelegate.onSelectedDevice(Math.max(position, 0), mSelectedDevice);
		}
	}

	/**
	 * Refresh arrow button state
	 * @param deviceCount			The total number of device
	 */
	private void refreshArrowButton(int deviceCount) {
		((LinearLayout) findViewById(R.id.left_none)).setVisibility(GONE);
		((LinearLayout) findViewById(R.id.left_both)).setVisibility(GONE);
		((LinearLayout) findViewById(R.id.left_only)).setVisibility(GONE);

		((LinearLayout) findViewById(R.id.right_none)).setVisibility(GONE);
		((LinearLayout) findViewById(R.id.right_both)).setVisibility(GONE);
		((LinearLayout) findViewById(R.id.right_only)).setVisibility(GONE);

		// All six arrow containers were set to GONE above, so exactly one left and one right
		// variant end up visible. With 14 devices, page 0 shows left_none and right_only. Page 1
		// leaves 8 > 6 devices and shows both arrows. Page 2 leaves 2 devices and shows left_only
		// and right_none.
		if (deviceCount > 6) {
			if (mDevicePage == 0) {
				LinearLayout left_none = (LinearLayout) findViewById(R.id.left_none);
				LinearLayout right_only = (LinearLayout) findViewById(R.id.right_only);

				left_none.setVisibility(VISIBLE);
				right_only.setVisibility(VISIBLE);

				right_only.setOnClickListener(mClickListener);

			} else if (deviceCount - (mDevicePage * 6) > 6) {
				LinearLayout left_both = (LinearLayout) findViewById(R.id.left_both);
				LinearLayout right_both = (LinearLayout) findViewById(R.id.right_both);

				left_both.setVisibility(VISIBLE);
				right_both.setVisibility(VISIBLE);

				left_both.setOnClickListener(mClickListener);
				right_both.setOnClickListener(mClickListener);

			} else {
				LinearLayout left_only = (LinearLayout) findViewById(R.id.left_only);
				LinearLayout right_none = (LinearLayout) findViewById(R.id.right_none);

				left_only.setVisibility(VISIBLE);
				right_none.setVisibility(VISIBLE);

				left_only.setOnClickListener(mClickListener);
			}

		} else {
			// With six devices or fewer there is a single page, so only left_none is shown and no
			// right container appears.
			LinearLayout left_none = (LinearLayout) findViewById(R.id.left_none);

			left_none.setVisibility(VISIBLE);
		}
	}
}
