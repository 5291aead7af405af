/*
 * Shows a FAQ screen whose three question rows expand like an accordion. onCreate tags each row
 * with the view id of its answer text and registers the activity as the click listener. onClick
 * reads that tag back to hide every answer before showing the tapped one. Each row's selected
 * state records which answer is open, so at most one answer shows at a time.
 */
package com.lge.lgsmartshare.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.view.TitleView;

import java.util.ArrayList;

public class FAQActivity extends BaseNfcActivity implements View.OnClickListener {

	private TitleView mTitleView;
	private ArrayList<View> faqItemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		mTitleView = (TitleView) findViewById(R.id.activity_settings_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.text_faq_title);

		faqItemList = new ArrayList<View>();
		View row1 = findViewById(R.id.faq_row_1);
		row1.setTag(R.id.txt_faq_desc_1);
		faqItemList.add(row1);
		View row2 = findViewById(R.id.faq_row_2);
		row2.setTag(R.id.txt_faq_desc_2);
		faqItemList.add(row2);
		View row3 = findViewById(R.id.faq_row_3);
		row3.setTag(R.id.txt_faq_desc_3);
		faqItemList.add(row3);
		for (View itemView : faqItemList) {
			itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the loop below clears every row's selection, so tapping the open row closes
		// it: if row 2 is open and tapped again, no answer is shown afterwards.
		boolean isSelected = v.isSelected();
		
		for (View itemView : faqItemList) {
			itemView.setSelected(false);
			int descId = (Integer)itemView.getTag();
			findViewById(descId).setVisibility(View.GONE);
		}
		
		if (isSelected) {
			int descId = (Integer)v.getTag();
			findViewById(descId).setVisibility(View.GONE);
		} else {
			int descId = (Integer)v.getTag();
			findViewById(descId).setVisibility(View.VISIBLE);
		}
		v.setSelected(!isSelected);
		
	}

}
