/*
 * Offers two choices once an NFC tag supplies a TV UUID. The remote app button launches that
 * package if it is installed and opens its store page if it is not. The SmartShare button hands
 * the UUID to IntroActivity and closes this screen. onResume relabels the remote app button from
 * the current install state, and each click records an analytics event whose last argument names
 * the chosen app.
 */
package com.lge.lgsmartshare.activity.nfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.activity.IntroActivity;
import com.lge.lgsmartshare.utils.PackageUtils;

public class NfcAppSelectActivity extends BaseNfcActivity {
	private Button mRemoteAppButton;
	private String mTvUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_app_select);

		// Button - RemoteApp
		mRemoteAppButton = (Button) findViewById(R.id
				.activity_nfc_app_select_Button_remoteApp);
		mRemoteAppButton.setOnClickListener(mOnClickListener);

		// Button - SmartShare
		findViewById(R.id.activity_nfc_app_select_Button_smartshare)
				.setOnClickListener(mOnClickListener);
		// May be null if the starter gave no extra; it is passed on unchanged when SmartShare is
		// chosen.
		mTvUUID = getIntent().getStringExtra("EXTRA_TV_UUID");
	}

	@Override
	protected void onResume() {
		// Checked on every resume rather than once, so coming back from the store after an install
		// switches the label from install to shortcut.
		super.onResume();
		// RemoteApp package 설치 여부 확인
		if (PackageUtils.isInstalled(this, "com.lge.app1")) {
			// 설치 되어있는 경우 : 실행 (바로가기)
			mRemoteAppButton.setText(R.string.text_shortcut);
		} else {
			// 설치 되어있지 않은 경우 : 다운로드
			mRemoteAppButton.setText(R.string.text_install);
		}
	}

	@Override
	protected boolean onNfcTag(Tag tag) {
		return true;
	}

	@Override
	protected boolean onNfcTagForAppSelect(String tvUUID) {
		// Do Nothing
		return true;
	}

	/**
	 * 클릭 이벤트 리스너
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = NfcAppSelectActivity.this;
			switch (v.getId()) {
			case R.id.activity_nfc_app_select_Button_remoteApp:
				// Install state is checked again at click time, so the action follows the
				// package's current state even if the label is stale.
				if (PackageUtils.isInstalled(context,
						"com.lge.app1")) {
					// 0. RemoteApp package 설치 여부 확인
					// 0.1 있을 경우 실행
					PackageUtils.startActivity(context,
							"com.lge.app1");
				} else {
					// 0.2 없을 경우 market 다운로드
					PackageUtils.startMartket(context,
							"com.lge.app1");
				}
				addGAEvent("NFC \ud0dc\uae45",
						"Application \uc120\ud0dd",
						"RemoteApp");
				break;
			case R.id.activity_nfc_app_select_Button_smartshare:
				// 1. Intent 생성 (To. IntroActivity)
				Intent mainIntent = new Intent(NfcAppSelectActivity.this,
						IntroActivity.class);
				// MAIN plus LAUNCHER makes this look like a normal launch of IntroActivity, with
				// the UUID carried as an extra.
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.putExtra("EXTRA_TV_UUID", mTvUUID);
				setNFCTvUUID(mTvUUID);

				// 2. PendingIntent 생성
				PendingIntent mainPendingIntent = PendingIntent.getActivity(
						context, 0, mainIntent, 0);
				addGAEvent("NFC \ud0dc\uae45",
						"Application \uc120\ud0dd",
						"SmartShare");
				try {
					// 3. 실행!
					mainPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				// Finishes whether or not send succeeded; a cancelled PendingIntent only prints
				// its stack trace.
				finish();
				break;
			default:
				break;
			}

		}
	};
}
