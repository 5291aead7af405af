/*
 * Builds a detail screen for one device, chosen by the type and UDN extras: either the local
 * device or a remote one looked up in DeviceManager. If no item results, the activity finishes.
 * initContent fills a vertical layout with section and content rows: name, type, model, and
 * per-media file counts and sizes read from DatabaseAdapter. For the local device, each media type
 * gets its own on/off button stored in DevicePreferences; any change recomputes the overall public
 * flag and restarts the media server, and a rename dialog validates and saves a new display name.
 * For a remote device, one toggle records whether content is received from it. mToggleButton and
 * mDeviceShareSectionView are created in initContent and then used by the update helpers.
 */
package com.lge.lgsmartshare.activity.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.dialog.EnterAlertDialog;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.preferences.RevisionPreferences;
import com.lge.lgsmartshare.utils.FormatUtils;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.settings.DeviceManagementContentView;
import com.lge.lgsmartshare.view.settings.DeviceManagementSectionView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceManagementActivity extends BaseNfcActivity {

	private TitleView mTitleView;
	private ViewGroup mContentLayout;
	private DeviceManagementSectionView mDeviceShareSectionView;
	private DeviceManagementContentView mDeviceNameContentView;
	private TextView mToggleButton;
	/**
	 * Device being shown; initContent and every listener run only with it set, because a null item
	 * finishes the activity instead.
	 */
	private DeviceItem mDeviceItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_management);

		mTitleView = (TitleView) findViewById(R.id.activity_device_management_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);

		mContentLayout = (ViewGroup) findViewById(R.id.activity_device_management_LinearLayout_content);

		// initialize device item
		Intent intent = getIntent();
		// The default of -1 matches no case, so a missing type leaves mDeviceItem null and the
		// activity closes.
		int deviceType = intent.getIntExtra("EXTRA_DEVICE_TYPE", -1);
		String udn = intent.getStringExtra("EXTRA_DEVICE_UDN");

		switch (deviceType) {
		case DeviceItem.TYPE_REMOTE_DEVICE: // remote device
			DeviceManager deviceManager = DeviceManager.getInstance();
			mDeviceItem = deviceManager.findDeviceItem(udn);
			break;

		case DeviceItem.TYPE_LOCAL_DEVICE: // my device
			mDeviceItem = DeviceItem.newLocalDeviceItem(this);
			break;

		default:
			// do nothing
			break;
		}

		// create content
		if (mDeviceItem != null) {
			initContent(mDeviceItem);
		} else {
			// Leaves without adding any rows; the listeners and update helpers all dereference
			// mDeviceItem and mToggleButton.
			finish();
		}
	}
	private void restartUpnpService(){
		DeviceManager.getInstance().restartUPnPServer();
	}
	
	private void initContent(DeviceItem item) {
		long imageSize = 0;
		long audioSize = 0;
		long videoSize = 0;
		int imageCount = 0;
		int audioCount = 0;
		int videoCount = 0;
		boolean share = false;

		DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance();

		// media types: 1 = image, 2 = audio, 3 = video
		if (item.isMyDevice()) {
			mTitleView.setTitleText(R.string.title_my_device_information);
			// Only the local device gets a rename handler; for a remote device the button and its
			// divider are hidden instead.
			findViewById(R.id.activity_device_management_Button_rename).setOnClickListener(mOnRenameButtonClickListener);
			imageSize = databaseAdapter.getLocalFileSize(MediaConstant.MEDIA_TYPE_IMAGE);
			audioSize = databaseAdapter.getLocalFileSize(MediaConstant.MEDIA_TYPE_AUDIO);
			videoSize = databaseAdapter.getLocalFileSize(MediaConstant.MEDIA_TYPE_VIDEO);
			imageCount = databaseAdapter.getLocalMediaCount(MediaConstant.MEDIA_TYPE_IMAGE);
			audioCount = databaseAdapter.getLocalMediaCount(MediaConstant.MEDIA_TYPE_AUDIO);
			videoCount = databaseAdapter.getLocalMediaCount(MediaConstant.MEDIA_TYPE_VIDEO);
			DevicePreferences preferences = DevicePreferences.getInstance();
			// For the local device, share is the overall public flag; for a remote one it is the
			// stored receive choice for that UDN. Either way it seeds mToggleButton's selected
			// state.
			share = preferences.isPublic(this);

		} else {
			mTitleView.setTitleText(R.string.text_device_information);
			findViewById(R.id.activity_device_management_Button_rename).setVisibility(View.GONE);
			findViewById(R.id.activity_device_management_ImageView_renameDivider).setVisibility(View.GONE);
			String udn = item.getUdn();
			imageSize = databaseAdapter.getRemoteFileSize(udn, MediaConstant.MEDIA_TYPE_IMAGE);
			audioSize = databaseAdapter.getRemoteFileSize(udn, MediaConstant.MEDIA_TYPE_AUDIO);
			videoSize = databaseAdapter.getRemoteFileSize(udn, MediaConstant.MEDIA_TYPE_VIDEO);
			imageCount = databaseAdapter.getRemoteMediaCount(udn, MediaConstant.MEDIA_TYPE_IMAGE);
			audioCount = databaseAdapter.getRemoteMediaCount(udn, MediaConstant.MEDIA_TYPE_AUDIO);
			videoCount = databaseAdapter.getRemoteMediaCount(udn, MediaConstant.MEDIA_TYPE_VIDEO);
			share = databaseAdapter.isRemoteReceive(udn);

		}

		// general information
		addSection(R.string.text_device_information, null, null);
		mDeviceNameContentView = addContent(R.string.text_device_name, item.getDisplayName(this));
		// The type row shows the fixed text "Phone" for every device.
		addContent(R.string.text_device_type, "Phone");
		addContent(R.string.text_model, item.getModelName(this));

		// share
		mToggleButton = new TextView(this);
		mToggleButton.setTextSize(16); 
		mToggleButton.setTextColor(Color.WHITE);
		mToggleButton.setGravity(Gravity.CENTER);
		mToggleButton.setOnClickListener(mOnToggleButtonClickListener);
		mToggleButton.setBackgroundResource(R.drawable.smartshare_remote_control_selector);
		mToggleButton.setSelected(share);

		if (item.isMyDevice()) {
			// Header text is the two strings joined by one space; this section gets no value and
			// no extra view.
			String message =  getString(R.string.text_contents)+" " + getString(R.string.text_public);
			mDeviceShareSectionView = addSection(message);
			// Each row's starting state comes from its own per-type preference, not from share.
			// The row text is the count, " Files / ", then the formatted size, e.g. 12 images read
			// "12 Files / " followed by FormatUtils.getFileSize(imageSize).
			addContentWithButton(R.string.text_photo, imageCount + " Files / " + FormatUtils.getFileSize(imageSize), DevicePreferences.getInstance().isImagePublic(this.getApplicationContext()),  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Analytics event with fixed category and action strings; only the third label
					// differs between the three media handlers.
					addGAEvent("\ub514\ubc14\uc774\uc2a4 \uad00\ub9ac", "\uacf5\uc720 \uc124\uc815 \ubcc0\uacbd", "\uc0ac\uc9c4");
					// Flips this row's button, persists the new state for images, and sets the
					// matching On/Off label.
					boolean active = !v.isSelected();
					DevicePreferences.getInstance().setImagePublic(getApplicationContext(), active);
					v.setSelected(active);
					if (active){
						((TextView) v).setText(R.string.text_on);
					}
					else{
						((TextView) v).setText(R.string.text_off);
					}

					// Stores the current time as the image revision before updateShareStatus
					// restarts the server.
					RevisionPreferences.getInstance().setImageRevision(getApplicationContext(), System.currentTimeMillis());
					updateShareStatus();
				}
			});
			addContentWithButton(R.string.text_music, audioCount + " Files / " + FormatUtils.getFileSize(audioSize), DevicePreferences.getInstance().isAudioPublic(this.getApplicationContext()), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					addGAEvent("\ub514\ubc14\uc774\uc2a4 \uad00\ub9ac", "\uacf5\uc720 \uc124\uc815 \ubcc0\uacbd", "\uc74c\uc545");
					boolean active = !v.isSelected();
					DevicePreferences.getInstance().setAudioPublic(getApplicationContext(), active);
					if (active){
						((TextView) v).setText(R.string.text_on);
					}
					else{
						((TextView) v).setText(R.string.text_off);
					}
					// Here the label is set before the selection, unlike the photo handler; both
					// are set before updateShareStatus, which reads preferences rather than the
					// button.
					v.setSelected(active);

					RevisionPreferences.getInstance().setAudioRevision(getApplicationContext(), System.currentTimeMillis());
					updateShareStatus();
				}
			});
			addContentWithButton(R.string.text_video, videoCount + " Files / " + FormatUtils.getFileSize(videoSize), DevicePreferences.getInstance().isVideoPublic(this.getApplicationContext()), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addGAEvent("\ub514\ubc14\uc774\uc2a4 \uad00\ub9ac", "\uacf5\uc720 \uc124\uc815 \ubcc0\uacbd", "\ub3d9\uc601\uc0c1");
					boolean active = !v.isSelected();
					DevicePreferences.getInstance().setVideoPublic(getApplicationContext(), active);
					if (active){
						((TextView) v).setText(R.string.text_on);
					}
					else{
						((TextView) v).setText(R.string.text_off);
					}
					v.setSelected(active);

					RevisionPreferences.getInstance().setVideoRevision(getApplicationContext(), System.currentTimeMillis());
					updateShareStatus();
				}
			});
		} else {
			// For a remote device the single toggle sits in the section header, and the media rows
			// below have no buttons.
			mDeviceShareSectionView = addSection(R.string.text_contents, R.string.text_public, mToggleButton);
			addContent(R.string.text_photo, imageCount + " Files / " + FormatUtils.getFileSize(imageSize));
			addContent(R.string.text_music, audioCount + " Files / " + FormatUtils.getFileSize(audioSize));
			addContent(R.string.text_video, videoCount + " Files / " + FormatUtils.getFileSize(videoSize));
		}

		// last of content
		updateToggleButton();
		updateShareText();
	}

	/**
	 * The overall public flag is true when any of the three per-type preferences is true; e.g.
	 * images on with audio and video off gives true. The flag is saved, the media server is
	 * stopped, and it is started again after 500 ms only if the flag is true, so turning all three
	 * off leaves the server stopped. This method does not change mToggleButton's selection before
	 * refreshing its text.
	 */
	private void updateShareStatus() {
		boolean active = false;
		if (DevicePreferences.getInstance().isAudioPublic(this.getApplicationContext()) || DevicePreferences.getInstance().isImagePublic(this.getApplicationContext())
				|| DevicePreferences.getInstance().isVideoPublic(this.getApplicationContext())) {
			active = true;
		}

		updateToggleButton();
		updateShareText();

		DevicePreferences.getInstance().setPublic(this, active);

		DeviceManager.getInstance().stopMediaServer();

		if (active) {
			// Start is deferred 500 ms through postDelayed instead of following stopMediaServer
			// directly.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					DeviceManager.getInstance().startMediaServer();
				}

			}, 500);
		}

	}

	/**
	 * Appends a full-width header row. A null valueResId leaves the value untouched. The view is
	 * returned so callers can change its value later, as updateShareText does.
	 */
	private DeviceManagementSectionView addSection(int nameResId, Integer valueResId, View extraView) {
		DeviceManagementSectionView sectionView = new DeviceManagementSectionView(this);
		sectionView.setName(getText(nameResId));
		if (valueResId != null) {
			sectionView.setValue(getText(valueResId));
		}
		sectionView.setExtraView(extraView);
		mContentLayout.addView(sectionView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		return sectionView;
	}

	/**
	 * Variant with a literal name; it clears the value and sets no extra view.
	 */
	private DeviceManagementSectionView addSection(String name) {
		DeviceManagementSectionView sectionView = new DeviceManagementSectionView(this);
		sectionView.setName(name);
		sectionView.setValue(null);
		mContentLayout.addView(sectionView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		return sectionView;
	}

	/**
	 * Creates a toggle styled like mToggleButton, labelled On or Off from active, and puts it
	 * inside a new full-width content row. The listener receives this toggle as v, which is why
	 * the handlers cast v to TextView.
	 */
	private DeviceManagementContentView addContentWithButton(int nameResId, CharSequence value, boolean active, View.OnClickListener l) {
		TextView toggleContentButton = new TextView(this);
		toggleContentButton.setTextSize(16);
		toggleContentButton.setTextColor(Color.WHITE);
		toggleContentButton.setGravity(Gravity.CENTER);
		toggleContentButton.setOnClickListener(l);
		toggleContentButton.setBackgroundResource(R.drawable.smartshare_remote_control_selector);
		toggleContentButton.setSelected(active);
		
		DeviceManagementContentView contentView = new DeviceManagementContentView(this);
		contentView.setName(getText(nameResId));
		contentView.setValue(value);
		mContentLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.addContentView(toggleContentButton);

		// Right-aligned, wrap-size params are applied after the button is attached, and
		// requestLayout then asks for a new layout pass.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;

		if(active){
			toggleContentButton.setText(R.string.text_on);
		}
		else{
			toggleContentButton.setText(R.string.text_off);
		}
		
		toggleContentButton.setLayoutParams(lp);
		toggleContentButton.requestLayout();
		return contentView;
	}

	/**
	 * Appends a plain name/value row; rows appear on screen in call order.
	 */
	private DeviceManagementContentView addContent(int nameResId, CharSequence value) {
		DeviceManagementContentView contentView = new DeviceManagementContentView(this);
		contentView.setName(getText(nameResId));
		contentView.setValue(value);
		mContentLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		return contentView;
	}

	/**
	 * add layout for bottom margin.
	 */
	@SuppressWarnings("unused")
	private void addMarginView() {
		final int MARGIN = 18;
		// Converts 18 dp to pixels for the screen density, e.g. 36 px at density 2.0, and adds a
		// blank view of zero width and that height at the end of the layout.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN, getResources().getDisplayMetrics());

		mContentLayout.addView(new View(this), 0, margin);
	}

	/**
	 * The text follows the current selection, so callers must set the selection first.
	 */
	private void updateToggleButton() {
		
		//버튼만 관리
		if (mToggleButton.isSelected()) {
			mToggleButton.setText(R.string.text_on);
		} else {
			mToggleButton.setText(R.string.text_off);
		}
	}

	/**
	 * For a remote device, the header value shows receive or stop-receiving text according to the
	 * toggle; for the local device neither branch changes anything.
	 */
	private void updateShareText() {
		//섹션의 수신여부 스트링 관리
		if (mDeviceItem.isMyDevice()) {
			if (mToggleButton.isSelected()) {

			} else {

			}
		} else {
			if (mToggleButton.isSelected()) {
				mDeviceShareSectionView.setValue(getText(R.string.text_receive));
			} else {
				mDeviceShareSectionView.setValue(getText(R.string.text_stop_receiving));
			}
		}
	}

	private void showRenameDialog() {
		EnterAlertDialog dialog = new EnterAlertDialog(this);
		// Pre-filled with the current display name, with input capped at 10 characters.
		dialog.setText(mDeviceItem.getDisplayName(this));
		dialog.setTitle(R.string.title_notice);
		dialog.setMaxLength(10);
		dialog.setOnEnterListener(mOnRenameEnterListener);
		dialog.show();
	}

	private View.OnClickListener mOnToggleButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The new selection is persisted only for a remote device; for the local device only
			// the text updates below run.
			boolean selected = !mToggleButton.isSelected();
			mToggleButton.setSelected(selected);

			if (!mDeviceItem.isMyDevice()) {
				String udn = mDeviceItem.getUdn();
				// Stores the receive choice by UDN, where initContent reads it back through
				// isRemoteReceive, and passes the same choice to DeviceManager.
				DatabaseAdapter.getInstance().insertRemoteReceive(udn, selected);
				DeviceManager.getInstance().receiveContent(mDeviceItem, selected);
				addGAEvent("\ub514\ubc14\uc774\uc2a4 \uad00\ub9ac", "\uc218\uc2e0\uc81c\ud55c \uc124\uc815 \ubcc0\uacbd");
				if (selected) {
					// The toast text is formatted with the device's display name, fetched with a
					// null context.
					showToast(String.format(getString(R.string.msg_receive_target), mDeviceItem.getDisplayName(null)));
				} else {
					showToast(String.format(getString(R.string.msg_no_receive_target), mDeviceItem.getDisplayName(null)));
				}

			}

			updateToggleButton();
			updateShareText();
		}

	};

	private View.OnClickListener mOnRenameButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showRenameDialog();
		}

	};
	private EnterAlertDialog.OnEnterListener mOnRenameEnterListener = new EnterAlertDialog.OnEnterListener() {

		@Override
		public void onEnter(CharSequence text) {
			String message = text.toString();
			// An empty name reopens the dialog with a toast instead of saving; an illegal
			// character below is handled the same way.
			if (message.length() == 0) {
				showRenameDialog();
				showToast(getResources().getString(R.string.toast_device_name_has_empty));
				return;
			}

			// Character class of punctuation such as / : @ # < > quotes, brackets and backslash.
			// Each character is matched on its own, so any one of them rejects the name. The case
			// flags have no effect on these symbols.
			Pattern pattern = Pattern.compile("[\\[\\\\\\^\\$\\|\\?\\*\\+\\(\\)\\{\\}\\&\\<\\>\\\"\\'\\;\\!\\@\\#\\%\\:\\/\\+\\~]", Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			char[] messageArray = message.toCharArray();

			boolean hasIllegalCharacter = false;
			// Stops at the first forbidden character. hasIllegalCharacter ends true only if one was found.
			for (int i = 0; i < messageArray.length; i++) {

				Matcher matcher = pattern.matcher(String.valueOf(messageArray[i]));
				if (matcher.matches()) {
					hasIllegalCharacter = true;
					break;
				} else {
					hasIllegalCharacter = false;
				}
			}
			
			
			if(hasIllegalCharacter){
				showRenameDialog();
				showToast(getResources().getString(R.string.msg_illegal_characters));
				return;
			}

			// Saves the name, stops the media server, updates the name row, then passes the name
			// to renameLocalDevice; no server restart is scheduled in this method.
			DevicePreferences.getInstance().setDisplayName(DeviceManagementActivity.this, message);
			DeviceManager.getInstance().stopMediaServer();
			mDeviceNameContentView.setValue(message);

			showToast(getResources().getString(R.string.toast_device_name_has_changed));
			addGAEvent("\ub514\ubc14\uc774\uc2a4 \uad00\ub9ac", "\uae30\uae30\uba85 \ubcc0\uacbd");

			DeviceManager.getInstance().renameLocalDevice(message);
			
			
			
		}
		
	};

}
