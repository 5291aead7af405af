/*
 * Shows the open source license page: onCreate sets up the title bar, reads the bundled
 * license.html asset into one string and hands it to the WebView as inline HTML.
 */
package com.lge.lgsmartshare.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.view.TitleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OpenSourceActivity extends BaseNfcActivity {
    private TitleView mTitleView;
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source);

		mTitleView = (TitleView) findViewById(R.id.activity_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.text_opensource_license);
		mWebView = (WebView) findViewById(R.id.webview);
		// The page text is passed inline as it is, not URL-encoded, so '#' and '%' in it stay
		// text; UTF-8 matches how the asset was decoded.
		mWebView.loadDataWithBaseURL(null, getLiceseHtml(), "text/html", "UTF-8", null);
	}

	/**
	 * Joins the lines with no separator, since readLine drops line breaks; an IOException keeps
	 * whatever was read so far, so a missing asset gives an empty page instead of a crash.
	 */
	private String getLiceseHtml() {
        BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open("license.html"), "UTF-8"));
			String line = reader.readLine();
			while(line != null) {
				sb.append(line);
				line = reader.readLine();
			}

		} catch (IOException e) {
		} finally {
		    // Closing in finally releases the asset stream on success and failure alike; a failure
		    // to close is ignored because the text is already collected.
		    if (reader != null) {
		        try {
                    reader.close();
                } catch (IOException e) {
                }
		    }
		}

		return sb.toString();
	}
}
