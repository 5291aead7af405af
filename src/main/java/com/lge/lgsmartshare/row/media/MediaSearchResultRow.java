/*
 * Renders one search result for a photo, audio track or video, with the search keyword highlighted
 * in its text, plus a thumbnail, a device name and a new badge, and reports taps as a media click.
 * setData stores the item, resets the play icon, fills the views for the item's type, starts the
 * thumbnail load, then updates the device name and new badge. The stored item is what a click
 * reports and decides whether the play icon animates. The icon reflects player state only when
 * setData runs, since the row listens to no player events.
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
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DateFormatManager;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.FormatUtils;

import java.text.DateFormat;
import java.util.Date;

import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;
import net.alralia.image.widget.RecyclingImageView;
import net.alralia.rhyme.player.RhymePlayer;

public class MediaSearchResultRow extends FrameLayout {
    /**
     * Color string handed to FormatUtils.getTextWithHighlight for keyword matches in the title,
     * album and artist.
     */
    private static final String HIGHLIGHT_HEX_COLOR = "#CD0556";

    private RecyclingImageView mThumbnailImageView;
    private ImageView mCenterIconImageView;
    private ImageView mAlbumCoverSelectorImageView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mArtistTextView;
    private TextView mDeviceNameTextView;
    private ImageView mNewIconImageView;
    private TextView mDurationInfoTextView;
    private ImageView mPlayIconImageView;
    private View mDividerView;

    /**
     * Item from the last setData call. It is null until then, and that null is what a click would
     * report.
     */
    private MediaData mMediaData;

    private OnMediaClickListener mOnMediaClickListener;

    public MediaSearchResultRow(Context context) {
        super(context);
        init(context);
    }

    public MediaSearchResultRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaSearchResultRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_media_search_result, this);

        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.row_media_search_result_ImageView_cover);
        mCenterIconImageView = (ImageView) findViewById(R.id.row_media_search_result_ImageView_centerIcon);
        mAlbumCoverSelectorImageView = (ImageView) findViewById(R.id.row_media_search_result_ImageView_coverSelector);
        mTitleTextView = (TextView) findViewById(R.id.row_media_search_result_TextView_title);
        mSubtitleTextView = (TextView) findViewById(R.id.row_media_search_result_TextView_subtitle);
        mArtistTextView = (TextView) findViewById(R.id.row_media_search_result_TextView_artist);
        mDeviceNameTextView = (TextView) findViewById(R.id.row_media_search_result_TextView_deviceName);
        mNewIconImageView = (ImageView) findViewById(R.id.row_media_search_result_ImageView_newIcon);
        mPlayIconImageView = (ImageView) findViewById(R.id.row_media_search_result_ImageView_playIcon);
        mDurationInfoTextView = (TextView) findViewById(R.id.row_media_search_result_TextView_length);
        mDividerView = findViewById(R.id.row_media_search_result_View_divider);

        setOnClickListener(mClickListener);
    }

    public void setPlayIconVisibility(int visibility) {
        // The play icon's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        final AnimationDrawable animDrawable = (AnimationDrawable) mPlayIconImageView.getDrawable();

        // The visibility is applied first. The animation then runs only for a visible icon on an
        // audio item and is stopped in every other case, including when the icon is hidden.
        mPlayIconImageView.setVisibility(visibility);

        // 음악일때만 애니메이션 재생.
        if (visibility == View.VISIBLE && AudioData.class.isInstance(mMediaData)) {
            animDrawable.start();
        } else {
            animDrawable.stop();
        }
    }

    /**
     * Called only from the audio branch of setData, because it casts the given item to AudioData.
     * The match is URI equality with the player's current item, so a different object with the
     * same URI still counts as playing.
     */
    private void updatePlayIconVisibility(MediaData mediaData) {
        RhymePlayer audioPlayer = RhymePlayer.getInstance(getContext());
        if (audioPlayer.isPlaying()) {
            AudioData audioData = (AudioData) audioPlayer.getPlayItem();
            AudioData searchAudioData = (AudioData) mediaData;
            if (searchAudioData.getUri().equals(audioData.getUri())) {
                setPlayIconVisibility(View.VISIBLE);
            } else {
                setPlayIconVisibility(View.GONE);
            }
        } else {
            setPlayIconVisibility(View.GONE);
        }
    }

    /**
     * Each type branch sets the views its layout needs. Photos and videos hide the subtitle and
     * cover selector and put the add date in the artist field. Audio shows the album as subtitle,
     * plus the artist. A MediaData of none of these three types only hides the play icon and
     * updates the device name and new icon, and other views keep their earlier contents.
     */
    public void setData(MediaData mediaData, String keyword) {
        mMediaData = mediaData;
        // A recycled row drops the icon; the audio branch shows it again for the playing track.
        setPlayIconVisibility(View.GONE);

        if (ImageData.class.isInstance(mediaData)) {
            ImageData data = (ImageData) mediaData;
            CharSequence title = FormatUtils.getTextWithHighlight(data.getTitle(), keyword, HIGHLIGHT_HEX_COLOR);
            mTitleTextView.setText(title, TextView.BufferType.SPANNABLE);

            // The add date is read as epoch milliseconds for Date and formatted as year, month and
            // day separated by dots. Photos show it in the view where audio shows the artist.
            long addDate = data.getAddDate();
            DateFormat dateFormat = DateFormatManager.getDateFormat("yyyy.MM.dd");
            mArtistTextView.setText(dateFormat.format(new Date(addDate)));
            // Cleared so that a recycled row that last showed audio or video does not keep its
            // duration.
            mDurationInfoTextView.setText("");
            mArtistTextView.setVisibility(View.VISIBLE);

            mSubtitleTextView.setVisibility(View.GONE);
            mAlbumCoverSelectorImageView.setVisibility(View.INVISIBLE);
            // Photos get no center type icon, unlike audio and video.
            mCenterIconImageView.setImageDrawable(null);

            loadThumnail(mediaData, R.drawable.smartshare_search_default_photo);
        } else if (AudioData.class.isInstance(mediaData)) {
            AudioData data = (AudioData) mediaData;
            CharSequence title = FormatUtils.getTextWithHighlight(data.getTitle(), keyword, HIGHLIGHT_HEX_COLOR);
            mTitleTextView.setText(title, TextView.BufferType.SPANNABLE);

            // Album and artist are highlighted the same way as the title, so a keyword hit in
            // either one is visible.
            String artist = data.getArtist();

            CharSequence subtitle = FormatUtils.getTextWithHighlight(data.getAlbum(), keyword, HIGHLIGHT_HEX_COLOR);
            mSubtitleTextView.setText(subtitle, TextView.BufferType.SPANNABLE);

            mArtistTextView.setText(FormatUtils.getTextWithHighlight(artist, keyword, HIGHLIGHT_HEX_COLOR));

            // Formatted by FormatUtils.getTime, the same call the video branch uses.
            long duration = data.getDuration();
            mDurationInfoTextView.setText(FormatUtils.getTime(duration));

            mSubtitleTextView.setVisibility(View.VISIBLE);
            // Audio rows show the cover selector. Photo and video rows set it INVISIBLE, so it
            // still keeps its space.
            mAlbumCoverSelectorImageView.setVisibility(View.VISIBLE);
            mCenterIconImageView.setImageResource(R.drawable.smartshare_search_music_icon);

            // Only audio rows check the player; photo and video rows keep the play icon hidden.
            updatePlayIconVisibility(mediaData);
            loadThumnail(mediaData, R.drawable.smartshare_search_default_music);
        } else if (VideoData.class.isInstance(mediaData)) {
            VideoData data = (VideoData) mediaData;
            CharSequence title = FormatUtils.getTextWithHighlight(data.getTitle(), keyword, HIGHLIGHT_HEX_COLOR);
            mTitleTextView.setText(title, TextView.BufferType.SPANNABLE);

            long duration = data.getDuration();
            mDurationInfoTextView.setText(FormatUtils.getTime(duration));

            long addDate = data.getAddDate();
            DateFormat dateFormat = DateFormatManager.getDateFormat("yyyy.MM.dd");
            mArtistTextView.setText(dateFormat.format(new Date(addDate)));
            // Set visible again because the view may be reused. Videos show the duration alongside
            // the date.
            mArtistTextView.setVisibility(View.VISIBLE);

            mSubtitleTextView.setVisibility(View.GONE);
            mAlbumCoverSelectorImageView.setVisibility(View.INVISIBLE);
            mCenterIconImageView.setImageResource(R.drawable.smartshare_search_video_icon);

            loadThumnail(mediaData, R.drawable.smartshare_search_default_video);
        }

        updateDeviceName(mediaData);
        updateNewIcon(mediaData);
    }

    public void setDividerVisibility(int visibility) {
        mDividerView.setVisibility(visibility);
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        mOnMediaClickListener = listener;
    }

    private void updateNewIcon(MediaData mediaData) {
        if (mediaData.isNewMedia()) {
            mNewIconImageView.setVisibility(View.VISIBLE);
        } else {
            mNewIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Cleared first, so a remote item whose UDN matches no known device shows a blank name instead
     * of the previous row's. Local items show the text_my_phone string; remote ones use the
     * device's display name.
     */
    private void updateDeviceName(MediaData mediaData) {
        mDeviceNameTextView.setText("");
        if (mediaData.isLocalMedia()) {
            mDeviceNameTextView.setText(R.string.text_my_phone);
        } else {
            String udn = mediaData.getUDN();
            DeviceItem deviceItem = DeviceManager.getInstance().findDeviceItem(udn);
            if (deviceItem != null) {
                String friendlyName = deviceItem.getDisplayName(getContext());
                mDeviceNameTextView.setText(friendlyName);
            }
        }
    }

    /**
     * The only place that shows the center icon. It becomes visible once the loader reports a
     * loaded thumbnail, and no code here hides it again, so it stays visible after the first
     * successful load.
     */
    private ImageLoadCallback mImageLoadCallback = new ImageLoadCallback() {
        @Override
        public void onLoadedImage(IRecyclingView view) {
            mCenterIconImageView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Local items go to LocalThumbnailLoader and the rest to RemoteThumbnailLoader. Both
     * singletons get the same arguments: the thumbnail view, the item, the type's default drawable
     * id and mImageLoadCallback.
     */
    private void loadThumnail(MediaData mediaData, int defaultResId) {
        if (mediaData.isLocalMedia()) {
            LocalThumbnailLoader imageLoader = LocalThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mThumbnailImageView, mediaData, defaultResId, mImageLoadCallback);
        } else {
            RemoteThumbnailLoader imageLoader = RemoteThumbnailLoader.getInstance();
            imageLoader.loadBitmap(getContext(), mThumbnailImageView, mediaData, defaultResId, mImageLoadCallback);
        }
    }

    /**
     * Reports the item from the last setData call and does nothing when no listener has been set.
     */
    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnMediaClickListener != null) {
                mOnMediaClickListener.onMediaClick(mMediaData);
            }
        }
    };
}
