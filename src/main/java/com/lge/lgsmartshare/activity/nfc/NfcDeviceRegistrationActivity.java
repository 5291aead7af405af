/*
 * Writes a TV UUID, received as EXTRA_TV_UUID, onto the next NFC tag presented, as a record with a
 * fixed application MIME type. On success a notice dialog appears, and its OK button returns the
 * UUID to the caller as RESULT_OK before finishing. On failure a toast is shown and the screen
 * stays open, so another tag can be tried.
 */
package com.lge.lgsmartshare.activity.nfc;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.utils.NfcUtils;
import com.lge.lgsmartshare.view.TitleView;

public class NfcDeviceRegistrationActivity extends BaseNfcActivity {

	private TitleView mTitleView;
	private String mTvUUID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animation resources suppress the enter transition.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_nfc_registration);
		
		mTitleView = (TitleView) findViewById(R.id.activity_nfc_registration_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.title_store_connect_info_for_tv);
		
		mTvUUID = getIntent().getStringExtra("EXTRA_TV_UUID");
	}
	
	@Override
	protected boolean onNfcTag(Tag tag) {
		// 1. write tag (com.lge.lgsmartshare, TV uuid)
		if (NfcUtils.writeText(tag,
				"application/com.lge.lgsmartshare",
				mTvUUID)) {
			// 1.1 성공 dialog 출력 (성공 시 activity 종료)
			showMessageAlertDialog(R.string.title_notice,
					R.string.msg_tag_registration_complete,
					R.string.text_ok, null, mAlertDialogDelegate);
		} else {
			// 1.2 실패 toast 출력
			showToast(R.string.msg_tag_registration_fail);
		}

		return true;
	}

	@Override
	protected boolean onNfcTagForAppSelect(String tvUUID) {
		// Do Nothing
		return true;
	}
	
	/**
	 * Only the positive button acts. The EXTRA_TV_UUID in this result Intent is what
	 * NfcDeviceSelectActivity passes back to its own caller.
	 */
	private MessageAlertDialog.AlertDialogDelegate mAlertDialogDelegate = new MessageAlertDialog.AlertDialogDelegate() {
		@Override
		public void onClickPositiveButton() {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_TV_UUID", mTvUUID);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		@Override
		public void onClickNegativeButton() {
			// Do Nothing
		}
	};
}
