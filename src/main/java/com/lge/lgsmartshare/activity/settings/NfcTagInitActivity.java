/*
 * Guides the user through rewriting an NFC tag in two steps: step one shows instructions and a
 * button, and the button moves to step two. Only while in step two does a tag delivered through
 * onNfcTag start a background write in InitTagAsyncTask, behind a progress dialog. When the write
 * succeeds, the device selection screen opens for a result, and onActivityResult passes that
 * result on. mCurrentStep decides what back and a new tag do, and at most one write task is held,
 * cancelled on a new tag and on destroy.
 */
package com.lge.lgsmartshare.activity.settings;

import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.activity.nfc.NfcDeviceSelectActivity;
import com.lge.lgsmartshare.utils.NfcUtils;
import com.lge.lgsmartshare.view.TitleView;

/**
 * NFC Tag On 페이지에 사용하는 Activity 입니다.
 * 
 */
public class NfcTagInitActivity extends BaseNfcActivity {

	private static final int STEP_FIRST = 1;
	private static final int STEP_SECOND = 2;

	private TitleView mTitleView;
	
	private View mStep1View;
	private View mStep2View;
	private View mTagInitButtonLayout;
	
	private TextView mStepTextView;
	private TextView mStepDescriptionTextView;
	
	private int mCurrentStep;
	
	private InitTagAsyncTask mInitTagAsyncTask;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_nfc_tag_init_Button_tagInit:
				
				updateStep(STEP_SECOND);

				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_tag_init);
		mTitleView = (TitleView) findViewById(R.id.activity_nfc_tag_init_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.title_tag_init_the_tag_information);
		
		mStep1View = findViewById(R.id.activity_nfc_tag_init_LinearLayout_step1);
		mStep2View = findViewById(R.id.activity_nfc_tag_init_ImageView_step2);
		mTagInitButtonLayout = findViewById(R.id.activity_nfc_tag_init_FrameLayout_tagInitButtonLayout);
		mStepTextView = (TextView) findViewById(R.id.activity_nfc_tag_init_TextView_step);
		mStepDescriptionTextView = (TextView) findViewById(R.id.activity_nfc_tag_init_TextView_stepDescription);
		findViewById(R.id.activity_nfc_tag_init_Button_tagInit).setOnClickListener(mOnClickListener);
		
		updateStep(STEP_FIRST);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelInitTask();
	}
	
	@Override
	public void onBackPressed() {
		// Back from step two only returns to step one, which stops later tags from starting a
		// write.
		if (STEP_FIRST == mCurrentStep) {
			super.onBackPressed();
		} else {
			updateStep(STEP_FIRST);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5 is the request code used when the write task opens device selection (BaseNfcActivity
		// handles 4 itself). The screen closes either way; the result is forwarded only on OK.
		if (5 == requestCode) {
			if (resultCode == RESULT_OK) { // Nfc Device Select가 Ok로 끝나면 결과를 전달
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lge.lgsmartshare.activity.BaseNfcActivity#onNfcTag(android.nfc.Tag)
	 */
	@Override
	protected boolean onNfcTag(Tag tag) {
		// Tags that arrive in step one are ignored but still reported as handled by returning
		// true; in step two any earlier write is cancelled first, so only the newest tag's task is
		// held.
		if (STEP_SECOND == mCurrentStep) {
			cancelInitTask();
			mInitTagAsyncTask = new InitTagAsyncTask(tag);
			mInitTagAsyncTask.execute();
		}

		return true;
	}
	
	/**
	 * Does nothing when no task is held, and clears the field so a later call, such as from
	 * onDestroy after onNfcTag, finds nothing to cancel.
	 */
	private void cancelInitTask() {
		if (mInitTagAsyncTask != null) {
			mInitTagAsyncTask.cancel(true);
			mInitTagAsyncTask = null;
		}
	}
	
	/**
	 * Step two hides the button layout with INVISIBLE rather than GONE, so it keeps its space and
	 * the layout does not shift.
	 */
	private void updateStep(int step) {
		mCurrentStep = step;
		switch (step) {
		case STEP_FIRST:
			mStep1View.setVisibility(View.VISIBLE);
			mStep2View.setVisibility(View.GONE);
			mTagInitButtonLayout.setVisibility(View.VISIBLE);
			mStepTextView.setText(R.string.text_tag_init_step01);
			mStepDescriptionTextView.setText(R.string.msg_tag_init_step01);
			break;
			
		case STEP_SECOND:
			mStep1View.setVisibility(View.GONE);
			mStep2View.setVisibility(View.VISIBLE);
			mTagInitButtonLayout.setVisibility(View.INVISIBLE);
			mStepTextView.setText(R.string.text_tag_init_step02);
			mStepDescriptionTextView.setText(R.string.msg_tag_init_step02);
			break;
			
		default:
			break;
		}
	}
	
	private class InitTagAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		private Tag mTag;
		
		public InitTagAsyncTask(Tag tag) {
			this.mTag = tag;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// A null tag or any Throwable from the write yields false, which onPostExecute reports
			// with the failure toast.
			boolean reValue = false;
			try {
				if (mTag != null) {
					reValue = NfcUtils.writeText(mTag, "application/com.lge.lgsmartshare", null);
				}
			} catch (Throwable e) {}
			return reValue;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the dialog opened in onPreExecute is
			// dismissed here instead.
			dismissProgressDialog();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			
			if (result) {
				showToast(R.string.toast_nfc_tag_init_complete);
				addGAEvent("NFC \ud0dc\uadf8", "\ucd08\uae30\ud654 \uc644\ub8cc");
				
				Intent intent = new Intent(NfcTagInitActivity.this, NfcDeviceSelectActivity.class);
				startActivityForResult(intent, 5);
			} else {
				showToast(R.string.toast_nfc_tag_init_failed);
			}
		}
	}
}
