/*
 * Read-only details dialog that shows a MediaDetailView for one MediaData under a fixed title with
 * a single OK button. The button has no action beyond the base dismiss.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.view.MediaDetailView;

public class MediaDetailAlertDialog extends BaseAlretDialog {
	
	private MediaDetailView mMediaDetailView;

	public MediaDetailAlertDialog(Context context) {
		super(context);
		
		mMediaDetailView = new MediaDetailView(context);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(mMediaDetailView, params);
		
		setTitle(R.string.title_detail_info);
		// Id 0 is never checked, because onClickButton is empty.
		addButton(0, R.string.text_ok);
	}
	
	public void setData(MediaData mediaData){
		mMediaDetailView.setData(mediaData);
	}
	

	@Override
	protected void onPreBuildButton() {
		
	}

	@Override
	protected void onClickButton(int id) {
		
	}

}
