/*
 * Activity that reads a media list, a position and a device name from its intent and shows a
 * confirm message naming the device and the selected item's media type. OK starts the player
 * activity with the whole list and the position, then finishes; Cancel finishes and shows a
 * failure toast. Window flags keep the screen on and let the prompt appear over the keyguard. An
 * empty list finishes at once without any prompt.
 */
package com.lge.lgsmartshare.dialog;

import android.os.Bundle;
import android.view.WindowManager;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseActivity;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Trace;

import java.util.ArrayList;
import java.util.List;

public class ShareConfirmDialog extends BaseActivity {
	
	private List<MediaData> mBeamMediaData;
	private int mSelectPosition;
	
	private MessageAlertDialog.AlertDialogDelegate mBeamDialogDelegate = new MessageAlertDialog.AlertDialogDelegate() {
		
		@Override
		public void onClickPositiveButton() {
			if(mBeamMediaData!=null){
				SmartShareUtils.startPlayerActivity(ShareConfirmDialog.this, mBeamMediaData,
						mSelectPosition);
				// Cleared so that a second positive click cannot start the player again.
				mBeamMediaData = null;
			}
			finish();
		}
		
		@Override
		public void onClickNegativeButton() {
			finish();
			showToast(getResources().getString(R.string.msg_failed_sharing));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		@SuppressWarnings("unchecked")
		ArrayList<MediaData> data = (ArrayList<MediaData>) getIntent()
				.getSerializableExtra("EXTRA_MEDIA_LIST");
		// Defaults to 0 when the extra is absent; it must be a valid index into the list, or
		// data.get throws.
		int position = getIntent().getIntExtra("EXTRA_POSITION", 0);
		String devName = getIntent().getStringExtra("EXTRA_DEVICE_NAME");
		
		if (!data.isEmpty()) {
			MediaData selectedMedia = data.get(position);
			Trace.Error("ParseUDN: " + selectedMedia.getUDN());
			Trace.Error("is localUDN: " + selectedMedia.isLocalMedia());
			// Video is the fallback label for any media type other than 1, 2 or 3.
			String type = getString(R.string.text_video);
			String message;

			switch (selectedMedia.getMediaType()) {
			case 1:
				type = getString(R.string.text_photo);
				break;
			case 2:
				type = getString(R.string.text_music);
				break;
			case 3:
				type = getString(R.string.text_video);
				break;
			}

			mBeamMediaData = data;
			mSelectPosition = position;
			message = String.format(getString(R.string.msg_share_confirm),
					devName, type);

			// Because the base dialog dismisses before it reports the click, this dismiss
			// delegate's finish() runs before the button delegate, so the player is started from
			// an activity that is already finishing.
			showMessageAlertDialog(getString(R.string.title_notice), message, getString(R.string.text_ok), getString(R.string.text_cancel),
					mBeamDialogDelegate, new MessageAlertDialog.DialogDisMissDelegate() {
						
						@Override
						public void onDismiss() {
							finish();
						}
					});
		} else {
			finish();
		}
	}
	
	
	

	@Override
	public void onAttachedToWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onAttachedToWindow();
	}
}
