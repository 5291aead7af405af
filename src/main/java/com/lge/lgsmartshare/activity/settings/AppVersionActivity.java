/*
 * Shows the installed version name and asks the cloud API for the latest release version. A
 * successful reply shows the new version. If it differs from the installed one, the update button
 * is enabled and opens the store URL from that reply. An unsuccessful reply, an error, a
 * cancellation or an exception while reading the reply each fall back to showing the installed
 * version in the new-version field. onCreate wires the views before starting the request, because
 * the delegate writes to them and sets mStoreUrl, which the click listener reads.
 */
package com.lge.lgsmartshare.activity.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.lgcloud.sdk.api.LGCBaseApi;
import com.lge.lgcloud.sdk.api.LGCCommonApi;
import com.lge.lgcloud.sdk.response.common.LGCUpgradeResponse;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.utils.VersionUtils;
import com.lge.lgsmartshare.view.TitleView;

public class AppVersionActivity extends BaseNfcActivity {

	private TitleView mTitleView;
	private TextView mVersionTextView;
	private TextView mNewVersionTextView;
	private Button mUpdateButton;


	/**
	 * Store link taken from the upgrade reply; it stays null until a successful response arrives,
	 * so a click before then does nothing.
	 */
	private String mStoreUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_version);

		// initailize view
		mTitleView = (TitleView) findViewById(R.id.activity_app_version_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.title_version_information);

		mVersionTextView = (TextView) findViewById(R.id.activity_app_version_TextView_version);
		mNewVersionTextView = (TextView) findViewById(R.id.activity_app_version_TextView_new_version);
		mUpdateButton = (Button) findViewById(R.id.activity_app_version_Button_update);
		// The button starts disabled with an inactive background; only onResponse re-enables it,
		// and only when the versions differ.
		mUpdateButton.setBackgroundResource(R.drawable.smartshare_remote_btn_d_t);
		mUpdateButton.setEnabled(false);

		mUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStoreUrl != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mStoreUrl));
					// The link is opened by whichever app handles ACTION_VIEW for that URI, in a
					// new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			}
		});

		String version = VersionUtils.getVersionName(this);
		mVersionTextView.setText(version);
		mNewVersionTextView.setText("loading ...");
		// Runs after every view field is assigned, because the delegate callbacks write to
		// mNewVersionTextView and mUpdateButton.
		getCheckVersion();
	}

	private void getCheckVersion(){
		LGCCommonApi api = new LGCCommonApi(this);
		api.upgradeAsync(REQ_UPGRADE, mUpgradeDelegate);
	}

	/**
	 * Tag passed to upgradeAsync and handed back as requestTag; the delegate never checks it.
	 */
	private static final int REQ_UPGRADE = 1;
	private LGCBaseApi.LGCApiDelegate<LGCUpgradeResponse> mUpgradeDelegate = new LGCBaseApi.LGCApiDelegate<LGCUpgradeResponse>() {

		@Override
		public void onResponse(int requestTag, LGCUpgradeResponse response) {
			if (response.isSuccess()) {
				try {
					String version = VersionUtils.getVersionName(AppVersionActivity.this).replace("b", "");
					// Every "b" is stripped from both, e.g. "1.2.3b" becomes "1.2.3". Any
					// inequality enables the button, not only a higher version.
					String newVersion = response.getUpgradeVersion().replace("b", "");
					mStoreUrl = response.getUrl();
					if(!newVersion.equals(version)){
						mUpdateButton.setBackgroundResource(R.drawable.smartshare_remote_btn_selector);
						mUpdateButton.setTextColor(Color.parseColor("#ffffff"));
						mUpdateButton.setEnabled(true);
					}
					mNewVersionTextView.setText(newVersion);
				} catch (Exception ex) { // NOSONAR
					// Any exception while reading or comparing the reply leaves the button
					// disabled and shows the installed version instead.
					mNewVersionTextView.setText(VersionUtils.getVersionName(AppVersionActivity.this));
				}
			} else {
				// An unsuccessful reply is routed through onError into onCanceled, so all three
				// failure paths end in the same fallback text.
				onError(requestTag, new Exception(response.getMessage()));
			}
		}

		@Override
		public void onError(int requestTag, Exception error) {
			onCanceled(requestTag);
		}

		@Override
		public void onCanceled(int requestTag) {
			mNewVersionTextView.setText(VersionUtils.getVersionName(AppVersionActivity.this));
		}

	};
}
