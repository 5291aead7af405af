package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.widget.RecyclingImageView;

/**
 * The AlbumInfoView class is a ViewGroup subclass displaying album information.
 */
public class AlbumInfoView extends FrameLayout {
	/**
	 * These views are looked up once in init and reused by every setData call, so init must run
	 * before setData.
	 */
	private RecyclingImageView mThumbnailImageView;
	private TextView mAlbumTextView;
	private TextView mArtistTextView;
	private TextView mMediaCountTextView;

	/**
	 * Class constructor specifying Context
	 * @param context				The Context described above
	 */
	public AlbumInfoView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Class constructor specifying Context and AttributeSet
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 */
	public AlbumInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Class constructor specifying Context, AttributeSet
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 * @param defStyle				An attribute in the current theme that contains a reference to a style resource
	 */
	public AlbumInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialize album info view
	 * @param context				The Context the view is running in, through which it can access the current theme,
	 *                              resources, etc
	 */
	private void init(Context context) {
		// The layout is attached to this view, so it must be inflated before the findViewById
		// lookups below can find its children.
		inflate(context, R.layout.view_album_info, this);

		mThumbnailImageView = (RecyclingImageView) findViewById(R.id.view_album_info_ImageView_thumbnail);
		mAlbumTextView = (TextView) findViewById(R.id.view_album_info_TextView_album);
		mArtistTextView = (TextView) findViewById(R.id.view_album_info_TextView_artist);
		mMediaCountTextView = (TextView) findViewById(R.id.view_album_info_TextView_mediaCount);
	}

	/**
	 * Set album data
	 * @param albumData				The {@link com.lge.lgsmartshare.data.group.AlbumData} specifying album
	 */
	public void setData(AlbumData albumData) {
		// Setting Album
		String album = albumData.getAlbum();
		mAlbumTextView.setText(album);

		// Setting Artist
		String artist = albumData.getArtist();
		mArtistTextView.setText(artist);

		// Setting media count
		CharSequence mediaCount = albumData.getMediaCount() + " " + getContext().getString(R.string.text_song);
		// The count is followed by a space and the song label, so a count of 12 shows as "12 "
		// plus the text_song string.
		mMediaCountTextView.setText(mediaCount);

		// Loading and displaying thumbnail
		loadThumnail(albumData);
	}

	/**
	 * Load thumbnail image
	 * @param albumData				The {@link com.lge.lgsmartshare.data.group.AlbumData}
	 *                              which is requesting data load
	 */
	private void loadThumnail(AlbumData albumData) {
		// Local and remote albums use the same placeholder resource.
		int defaultResId = R.drawable.smartshare_alldevices_default_music_400;

		// Local media goes through the local thumbnail loader and everything else through the
		// remote one. Both get the same view, data, placeholder and null last argument.
		if (albumData.isLocalMedia()) {
			LocalThumbnailLoader imageLoader = LocalThumbnailLoader.getInstance();
			imageLoader.loadBitmap(getContext(), mThumbnailImageView, albumData, defaultResId, null);

		} else {
			RemoteThumbnailLoader imageLoader = RemoteThumbnailLoader.getInstance();
			imageLoader.loadBitmap(getContext(), mThumbnailImageView, albumData, defaultResId, null);
		}
	}
}
