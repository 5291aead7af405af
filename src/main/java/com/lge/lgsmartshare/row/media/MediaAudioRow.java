/*
 * Shows one audio track as a list entry: title, album and artist, duration, the device it lives
 * on, a new-media icon, an optional cover thumbnail and an animated play icon. setData accepts
 * only AudioData, keeps it in mAudioData and fills the text views. It then applies the thumbnail
 * and play icon state, both of which depend on mAudioData being set. The cover is fetched through
 * the local or remote thumbnail loader according to the media's location, a tap on the row passes
 * the stored AudioData to the listener, and isDisplaying lets a caller find the row showing a
 * given track.
 */
package com.lge.lgsmartshare.row.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.FormatUtils;


import net.alralia.image.widget.RecyclingImageView;

public class MediaAudioRow extends FrameLayout {

    private RelativeLayout mCoverLayout;
    private RecyclingImageView mCorverImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mDeviceInfoTextView;
    private ImageView mPlayIconImageView;
    private ImageView mNewIconImageView;
    private View mDividerView;
    private TextView mDurationTextView;

    /**
     * Null until the first accepted setData. setThumbnailVisibility and setPlayIconVisibility
     * treat null as a reason not to load or animate.
     */
    private AudioData mAudioData;
    private OnMediaClickListener mOnMediaClickListener;

    public MediaAudioRow(Context context) {
        super(context);
        init(context);
    }

    public MediaAudioRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaAudioRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_media_audio, this);

        mCoverLayout = (RelativeLayout) findViewById(R.id.row_media_audio_RelativeLayout_cover);
        mCorverImageView = (RecyclingImageView) findViewById(R.id.row_media_audio_ImageView_cover);
        mTitleTextView = (TextView) findViewById(R.id.row_media_audio_TextView_title);
        mDescriptionTextView = (TextView) findViewById(R.id.row_media_audio_TextView_description);
        mDeviceInfoTextView = (TextView) findViewById(R.id.row_media_audio_TextView_deviceInfo);
        mPlayIconImageView = (ImageView) findViewById(R.id.row_media_audio_ImageView_playIcon);
        mNewIconImageView = (ImageView) findViewById(R.id.row_media_audio_ImageView_newIcon);
        mDurationTextView = (TextView) findViewById(R.id.row_media_audio_TextView_duration);
        mDividerView = findViewById(R.id.row_media_audio_View_divider);

        // mClickListener is set by this point, since field initializers run after the super
        // constructor and before init.
        setOnClickListener(mClickListener);
    }

    /**
     * thumbnailVisibility is passed straight to setThumbnailVisibility, so only View.VISIBLE shows
     * and loads the cover.
     */
    public void setData(MediaData mediaData, int thumbnailVisibility) {
        // A null or non-audio MediaData returns before any field changes, so the row keeps showing
        // its previous track.
        if (mediaData == null || !AudioData.class.isInstance(mediaData)) {
            return;
        }
        AudioData audioData = (AudioData) mediaData;
        mAudioData = audioData;

        /* Title */
        String title = audioData.getTitle();
        mTitleTextView.setText(title);

        /* Description */
        String album = audioData.getAlbum();
        String artist = audioData.getArtist();
        // Album and artist share one view on two lines, as in "Album\nArtist".
        mDescriptionTextView.setText(album + "\n" + artist);

        /* Duration */
        long duration = audioData.getDuration();
        // The duration in milliseconds is shown as "mm:ss", or "hh:mm:ss" from one hour on.
        mDurationTextView.setText(FormatUtils.getTime(duration));

        /* Device info */
        if (mDeviceInfoTextView != null) {
            // Cleared first, so a reused row never keeps the previous track's device name when the
            // lookup below finds nothing.
            mDeviceInfoTextView.setText("");
            if (mediaData.isLocalMedia()) {
                mDeviceInfoTextView.setText(R.string.text_my_phone);
            } else {
                // Remote media is matched to a device by its UDN through DeviceManager.
                String udn = mediaData.getUDN();
                DeviceManager manager = DeviceManager.getInstance();
                DeviceItem deviceItem = manager.findDeviceItem(udn);
                // When the device is not found, the text stays empty.
                if (deviceItem != null) {
                    mDeviceInfoTextView.setText(deviceItem.getDisplayName(getContext()));
                }
            }
        }

        /* New icon */
        updateNewIcon(audioData);

        /* Thumbnail */
        setThumbnailVisibility(thumbnailVisibility);

        /* Play icon */
        setPlayIconVisibility(View.VISIBLE);
    }

    public void setDividerVisibility(int visibility) {
        mDividerView.setVisibility(visibility);
    }

    /**
     * Reads mAudioData, so it must run after setData to load the right cover. With any visibility
     * other than VISIBLE, or with no data, it cancels loads and drops the image.
     */
    public void setThumbnailVisibility(int visibility) {
        if (visibility == View.VISIBLE && mAudioData != null) {
            mCoverLayout.setVisibility(View.VISIBLE);
            loadThumnail(mAudioData);
        } else {
            LocalThumbnailLoader imageLoader = LocalThumbnailLoader.getInstance();
            RemoteThumbnailLoader remoteLoader = RemoteThumbnailLoader.getInstance();
            imageLoader.cancelLoad(mCorverImageView);
            // Both loaders are cancelled because the view may have a pending request from either
            // one.
            remoteLoader.cancelLoad(mCorverImageView);

            mCoverLayout.setVisibility(View.GONE);
            // Removing the drawable frees the cover bitmap while the cover is hidden.
            mCorverImageView.setImageDrawable(null);
        }
    }

    public void setPlayIconVisibility(int visibility) {
        // The play icon's drawable from the layout must be an AnimationDrawable, or this cast
        // throws.
        AnimationDrawable animDrawable = (AnimationDrawable) mPlayIconImageView.getDrawable();
        mPlayIconImageView.setVisibility(visibility);
        // The animation runs only while the icon is visible and the row is bound to a track; any
        // other state stops it.
        if (visibility == View.VISIBLE && mAudioData != null) {
            animDrawable.start();
        } else {
            animDrawable.stop();
        }
    }

    public void setDurationVisibility(int visibility) {
        mDurationTextView.setVisibility(visibility);
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        mOnMediaClickListener = onMediaClickListener;
    }

    public boolean isDisplaying(AudioData audioData) {
        // Compares with equals, so a different but equal AudioData object still counts; an unbound
        // row returns false.
        if (mAudioData != null && mAudioData.equals(audioData)) {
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

    private void loadThumnail(MediaData mediaData) {
        int defaultResId = R.drawable.smartshare_music_default_music1;
        // Local media goes to the local loader and all other media to the remote one; neither call
        // passes a load callback.
        if (mediaData.isLocalMedia()) {
            LocalThumbnailLoader imageLoader = LocalThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mCorverImageView, mediaData, defaultResId, null);
        } else {
            RemoteThumbnailLoader imageLoader = RemoteThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mCorverImageView, mediaData, defaultResId, null);
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnMediaClickListener != null) {
                // Sends null if the row is tapped before setData has accepted a track.
                mOnMediaClickListener.onMediaClick(mAudioData);
            }
        }
    };
}
