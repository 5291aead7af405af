/*
 * Lists the details of one media item as stacked text rows. setData(MediaData) picks a typed
 * overload from the media type code, and each overload clears the old rows, then appends one row
 * per field. addContentView builds each row as a label followed by the value and skips empty
 * values.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.utils.FormatUtils;

public class MediaDetailView extends FrameLayout {
	private ViewGroup mContentLayout;

	public MediaDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MediaDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaDetailView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_media_detail, this);

		mContentLayout = (ViewGroup) findViewById(R.id.view_media_detail_LinearLayout_content);
	}

	public void setData(MediaData mediaData) {
		if (mediaData != null) {
			// Types 1, 2 and 3 go to the image, audio and video overloads. Any other type, or null
			// data, leaves the current rows unchanged.
			switch (mediaData.getMediaType()) {
				case 1:
					setData((ImageData) mediaData);
					break;

				case 2:
					setData((AudioData) mediaData);
					break;

				case 3:
					setData((VideoData) mediaData);
					break;

				default:
					break;
			}
		}
	}

	public void setData(ImageData imageData) {
		// Clearing first stops rows from an earlier call from piling up under the new ones.
		clearContentView();

		addContentView(R.string.text_detail_name, imageData.getTitle());

		addContentView(R.string.text_detail_format, imageData.getMimeType());

		addContentView(R.string.text_detail_size, FormatUtils.getFileSize(imageData.getFileSize()));

		// A width of 0 skips the resolution row entirely, while any nonzero width adds it whatever
		// the height is.
		if (imageData.getWidth() != 0) {
			addContentView(R.string.text_detail_resolution, FormatUtils.getResolution(imageData.getWidth(),imageData.getHeight()));
		}

		addContentView(R.string.text_detail_location, imageData.getLocation());
	}

	public void setData(AudioData audioData) {
		clearContentView();

		addContentView(R.string.text_detail_name, audioData.getTitle());

		addContentView(R.string.text_detail_artist, audioData.getArtist());

		addContentView(R.string.text_detail_album, audioData.getAlbum());

		addContentView(R.string.text_detail_format, audioData.getMimeType());

		addContentView(R.string.text_detail_size, FormatUtils.getFileSize(audioData.getFileSize()));

		addContentView(R.string.text_detail_location, audioData.getLocation());
	}

	public void setData(VideoData videoData) {
		clearContentView();

		// Video labels its title with the file-name string, unlike the image and audio overloads,
		// which use the name label.
		addContentView(R.string.text_detail_file_name, videoData.getTitle());

		addContentView(R.string.text_detail_format, videoData.getMimeType());

		addContentView(R.string.text_detail_size, FormatUtils.getFileSize(videoData.getFileSize()));

		if (videoData.getWidth() != 0) {
			addContentView(R.string.text_detail_resolution, FormatUtils.getResolution(videoData.getWidth(), videoData.getHeight()));
		}

		addContentView(R.string.text_detail_location, videoData.getLocation());
	}

	private void clearContentView() {
		mContentLayout.removeAllViews();
	}

	private void addContentView(int nameTextResId, CharSequence value) {
		// Null or empty values are dropped, so a missing field leaves no row that holds only a
		// label.
		if (!TextUtils.isEmpty(value)) {
			Context context = getContext();
			Resources res = context.getResources();
			TextView contentView = new TextView(context);

			// The row reads as the localized label, one space, then the value.
			CharSequence contentText = res.getString(nameTextResId) + " " + value;
			contentView.setText(contentText);

			contentView.setTextColor(Color.WHITE);

			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.33f);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.33f);

			// Converts 3 dp to pixels for the current display density, for example 6 px at density
			// 2.0; the int cast below truncates any fraction.
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, res.getDisplayMetrics());

			contentView.setPadding(0, (int) padding, 0, (int) padding);
			// Each row spans the container's width and is as tall as its text.
			mContentLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
