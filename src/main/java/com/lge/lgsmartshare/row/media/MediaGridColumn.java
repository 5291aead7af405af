/*
 * Shows one media item as a grid cell with a thumbnail, optional title, center icon, new-media
 * icon and animated play icon. setData stores the MediaData, sets up the title and center icon
 * according to the media type, and then starts a thumbnail load with a type-specific default
 * image. The center icon stays GONE until the loader reports through mImageLoadCallback that the
 * image has loaded. Taps pass the stored MediaData to the listener.
 */
package com.lge.lgsmartshare.row.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;
import net.alralia.image.widget.RecyclingImageView;

public class MediaGridColumn extends FrameLayout {

    private ImageView mCenterIconImageView;
    private RecyclingImageView mThumbnailImageView;
    private ImageView mPlayIconImageView;
    private ImageView mNewIconImageView;
    private TextView mTitleTextView;

    private OnMediaClickListener mOnMediaClickListener;
    /**
     * Set by every setData call, including one with null, so isDisplaying and clicks always
     * reflect the last call.
     */
    private MediaData mMediaData;

    public MediaGridColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaGridColumn(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.column_media_grid, this);
        // mClickListener is already assigned here, because field initializers run before the
        // constructor calls init.
        setOnClickListener(mClickListener);

        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.column_media_grid_ImageView_thumbnail);
        mPlayIconImageView = (ImageView) findViewById(R.id.column_media_grid_ImageView_playIcon);
        mNewIconImageView = (ImageView) findViewById(R.id.column_media_grid_ImageView_newIcon);
        mCenterIconImageView = (ImageView) findViewById(R.id.column_media_grid_ImageView_centerIcon);
        mTitleTextView = (TextView) findViewById(R.id.column_media_grid_TextView_title);
    }

    public void setData(MediaData mediaData) {
        mMediaData = mediaData;

        // mMediaData is already cleared before this return, so a null call unbinds the cell but
        // leaves its views unchanged.
        if (mediaData == null) {
            return;
        }

        /* Media type: 1 = image, 2 = audio, 3 = video */
        int mediaType = mediaData.getMediaType();
        // Values other than 1, 2 or 3 skip this setup and leave the title and center icon as they
        // were.
        switch (mediaType) {
            case 2:
                setAudioMedia(mediaData);
                break;

            case 3:
                setVideoMedia(mediaData);
                break;

            case 1:
                setImageMedia(mediaData);
                break;
        }

        updateNewIcon(mediaData);
        loadThumbnail(mediaData);
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        mOnMediaClickListener = onMediaClickListener;
    }

    public void setPlayIconVisibility(int visibility) {
        // The layout's play icon drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animDrawable = (AnimationDrawable) mPlayIconImageView.getDrawable();
        mPlayIconImageView.setVisibility(visibility);
        // Only AudioData animates the play icon; for images and video the animation is stopped
        // even while the icon is shown.
        if (visibility == View.VISIBLE && AudioData.class.isInstance(mMediaData)) {
            animDrawable.start();
        } else {
            animDrawable.stop();
        }
    }

    public boolean isDisplaying(MediaData mediaData) {
        // An unbound cell returns false, whatever argument is given.
        if (mMediaData != null && mMediaData.equals(mediaData)) {
            return true;
        }
        return false;
    }

    private void updateNewIcon(MediaData mediaData) {
        if (mediaData.isNewMedia()) {
            mNewIconImageView.setVisibility(View.VISIBLE);
        } else {
            mNewIconImageView.setVisibility(View.GONE);
        }
    }

    private void setImageMedia(MediaData mediaData) {
        mCenterIconImageView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        // With the drawable cleared, the center icon shows nothing when the load callback later
        // makes it visible.
        mCenterIconImageView.setImageDrawable(null);
    }

    private void setAudioMedia(MediaData mediaData) {
        mCenterIconImageView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        // The icon is set now but stays GONE until mImageLoadCallback reveals it over the loaded
        // thumbnail.
        mCenterIconImageView.setImageResource(R.drawable.smartshare_thumb_icon_music);

        String title = mediaData.getTitle();
        mTitleTextView.setText(title);
    }

    private void setVideoMedia(MediaData mediaData) {
        mCenterIconImageView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mCenterIconImageView.setImageResource(R.drawable.smartshare_thumb_play_normal);

        String title = mediaData.getTitle();
        mTitleTextView.setText(title);
    }

    private void loadThumbnail(MediaData mediaData) {
        // Stays 0 for a media type outside the switch.
        int defaultResId = 0;
        int mediaType = mediaData.getMediaType();
        switch (mediaType) {
            case 2:
                defaultResId = R.drawable.smartshare_alldevices_default_music_340;
                break;

            case 3:
                defaultResId = R.drawable.smartshare_alldevices_default_video_340;
                break;

            case 1:
                defaultResId = R.drawable.smartshare_alldevices_default_photo_340;
                break;
        }

        // Local media uses the local loader and other media the remote one. Both receive
        // mImageLoadCallback, so the center icon appears after loading.
        if (mediaData.isLocalMedia()) {
            LocalThumbnailLoader imageLoader = LocalThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mThumbnailImageView, mediaData, defaultResId,
                    mImageLoadCallback);
        } else {
            RemoteThumbnailLoader imageLoader = RemoteThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mThumbnailImageView, mediaData, defaultResId,
                    mImageLoadCallback);
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnMediaClickListener != null) {
                mOnMediaClickListener.onMediaClick(mMediaData);
            }
        }
    };

    private ImageLoadCallback mImageLoadCallback = new ImageLoadCallback() {

        @Override
        public void onLoadedImage(IRecyclingView view) {
            // Reveals the music or play icon chosen in setData; for images the icon has no
            // drawable, so nothing appears.
            mCenterIconImageView.setVisibility(View.VISIBLE);
        }
    };
}
