/*
 * Builds the settings menu at runtime: onCreate adds six SettingsMenuView rows, each carrying a
 * numeric menu id, and one shared click listener maps that id to the screen it opens. The order of
 * the addMenu calls sets the order on screen, which differs from the id numbering: FAQ, id 5, is
 * listed before version information, id 4. Only the device information entry passes extras, taken
 * from a DeviceItem built for the local device.
 */
package com.lge.lgsmartshare.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.settings.SettingsMenuView;

/**
 * 설정 페이지를 위한 액티비티
 * 
 */
public class SettingsActivity extends BaseNfcActivity {

	/**
	 * The ids only need to be distinct; they are matched in mMenuClickListener and are not used as
	 * positions.
	 */
	private static final int MENU_ID_MY_DEVICE = 1;
	private static final int MENU_ID_CONNECTED_DEVICE = 2;
	private static final int MENU_ID_NFC_TAG_INIT = 3;
	private static final int MENU_ID_APPVERSION = 4;
	private static final int MENU_ID_FAQ = 5;
	private static final int MENU_ID_LICENSE = 6;

	private TitleView mTitleView;

	/** 메뉴들이 추가될 레이아웃 */
	private LinearLayout mMenuLayout;

	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast holds because, in this class, this listener is attached only in addMenu, to
			// SettingsMenuView rows.
			SettingsMenuView menuView = (SettingsMenuView) v;
			switch (menuView.getMenuId()) {
			case MENU_ID_MY_DEVICE:
				// The device type and UDN of this phone are passed as extras so the management
				// screen shows the local device; the other entries open their screens with no
				// extras.
				DeviceItem deviceItem = DeviceItem.newLocalDeviceItem(SettingsActivity.this);
				Intent myDeviceIntent = new Intent(SettingsActivity.this, DeviceManagementActivity.class);
				myDeviceIntent.putExtra("EXTRA_DEVICE_TYPE", deviceItem.getDeviceType());
				myDeviceIntent.putExtra("EXTRA_DEVICE_UDN", deviceItem.getUdn());
				startActivity(myDeviceIntent);
				break;

			case MENU_ID_CONNECTED_DEVICE:
				Intent connectedDeviceListIntent = new Intent(SettingsActivity.this, ConnectedDeviceListActivity.class);
				startActivity(connectedDeviceListIntent);
				break;
				
			case MENU_ID_NFC_TAG_INIT:
				Intent nfcTagOnIntent = new Intent(SettingsActivity.this, NfcTagInitActivity.class);
				startActivity(nfcTagOnIntent);
				break;
				
			case MENU_ID_APPVERSION:
				Intent appVersionIntent = new Intent(SettingsActivity.this, AppVersionActivity.class);
				startActivity(appVersionIntent);
				break;
				
			case MENU_ID_FAQ:
				Intent faqIntent = new Intent(SettingsActivity.this, FAQActivity.class);
				startActivity(faqIntent);
				break;
				
			case MENU_ID_LICENSE:
                Intent opensource = new Intent(SettingsActivity.this, OpenSourceActivity.class);
                startActivity(opensource);
			    break;
				
			default:
				break;
			}
		}
	};

	/**
	 * 설정 페이지를 위한 액티비티
	 * 
	 * @category Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		mTitleView = (TitleView) findViewById(R.id.activity_settings_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.text_settings);

		mMenuLayout = (LinearLayout) findViewById(R.id.activity_settings_LinearLayout_menu);
		
		addMenu(MENU_ID_MY_DEVICE, R.drawable.smartshare_list_icon_myphone, R.string.text_my_device_information);//내디바이스 정보
		addMenu(MENU_ID_CONNECTED_DEVICE, R.drawable.smartshare_list_icon_phone, R.string.text_manage_connectd_devices);//연결디바이스관리
		addMenu(MENU_ID_NFC_TAG_INIT, R.drawable.smartshare_list_icon_nfc, R.string.text_nfc_tag_on);//NFC태그초기화
		addMenu(MENU_ID_FAQ, R.drawable.smartshare_list_icon_help, R.string.text_faq_title);//FAQ
		addMenu(MENU_ID_APPVERSION, R.drawable.smartshare_list_icon_appversion, R.string.text_version_information);//버전정보
        addMenu(MENU_ID_LICENSE, R.drawable.smartshare_list_icon_cc, R.string.text_opensource_license);//오픈소스라이센스
	}

	/**
	 * Creates one row and appends it to the end of mMenuLayout at full width and wrapped height;
	 * calling it again with the same id adds a second row that opens the same screen.
	 */
	private void addMenu(int menuId, int iconResId, int textResId) {
		SettingsMenuView menuView = new SettingsMenuView(this);
		menuView.setMenuId(menuId);
		menuView.setMenuIconResource(iconResId);
		menuView.setMenuTextResource(textResId);
		menuView.setOnClickListener(mMenuClickListener);
		mMenuLayout.addView(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
