/*
 * Renders one artist row: the artist name, a song count, a new-media badge, a divider and a cover
 * image. The song count is built from the media count and a string resource, and a local or remote
 * thumbnail loader fetches the cover. setData keeps the artist so the row's click listener can
 * pass it to the OnArtistClickListener. That listener is read at click time and skipped while
 * unset.
 */
package com.lge.lgsmartshare.row.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnArtistClickListener;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.widget.RecyclingImageView;

public class ArtistListRow extends FrameLayout {
    private RecyclingImageView mCorverImageView;
    private ImageView mNewIconImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private View mDividerView;

    private ArtistData mArtistData;
    private OnArtistClickListener mOnArtistClickListener;

    public ArtistListRow(Context context) {
        super(context);

        init(context);
    }

    public ArtistListRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ArtistListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Registering mClickListener here works because field initializers run before the constructor
     * body that calls init.
     */
    private void init(Context context) {
        inflate(context, R.layout.row_artist_list, this);

        setOnClickListener(mClickListener);

        mCorverImageView = (RecyclingImageView) findViewById(R.id.row_artist_list_ImageView_cover);
        mTitleTextView = (TextView) findViewById(R.id.row_artist_list_TextView_title);
        mDescriptionTextView = (TextView) findViewById(R.id.row_artist_list_TextView_description);
        mNewIconImageView = (ImageView) findViewById(R.id.row_artist_list_ImageView_newIcon);
        mDividerView = findViewById(R.id.row_artist_list_View_divider);
    }

    /**
     * data must not be null: there is no null check, so null throws at getArtist.
     */
    public void setData(ArtistData data) {
        mArtistData = data;

        String title = data.getArtist();
        mTitleTextView.setText(title);

        // For a media count of 12 this gives "12 " followed by the text_song string. The same
        // string follows any count, including 1.
        String description = data.getMediaCount() + " " + getContext().getString(R.string.text_song);
        mDescriptionTextView.setText(description);

        updateNewIcon(data);
        loadThumnail(data);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it only to the divider view.
     */
    public void setDividerVisibility(int visibility) {
        mDividerView.setVisibility(visibility);
    }

    public void setOnArtistClickListener(final OnArtistClickListener listener) {
        mOnArtistClickListener = listener;
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnArtistClickListener != null) {
                mOnArtistClickListener.onArtistClick(mArtistData);
            }

        }

    };
    
    private void updateNewIcon(ArtistData data) {
        if (data.isNewMedia()){
            mNewIconImageView.setVisibility(VISIBLE);
        }else{
            mNewIconImageView.setVisibility(GONE);
        }
    }
    /**
     * No load callback is passed. isLocalMedia chooses the loader, and both loaders use the same
     * default drawable and cover view.
     */
    private void loadThumnail(ArtistData data) {
        int defaultResId = R.drawable.smartshare_music_default_music1;

        if (data.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mCorverImageView, data, defaultResId, null);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mCorverImageView, data, defaultResId, null);
        }
    }
}
