/*
 * Shows one album cell of a grid: it fills the title and artist text, toggles a new-media badge
 * and loads a thumbnail. The album data decides whether a local or a remote loader fetches that
 * thumbnail. A click anywhere on the cell passes the album last given to setData to the listener
 * from setOnAlbumClickListener. Because both are read only at click time, setData and the listener
 * can be set in either order.
 */
package com.lge.lgsmartshare.row.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnAlbumClickListener;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.loader.image.local.BaseLocalImageLoader;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;
import net.alralia.image.widget.RecyclingImageView;

public class AlbumGridColumn extends FrameLayout {
    private RecyclingImageView mThumbnailImageView;
    private ImageView mNewIconImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private AlbumData mAlbumData;

    private OnAlbumClickListener mOnAlbumClickListener;

    public AlbumGridColumn(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AlbumGridColumn(Context context) {
        super(context);

        init(context);
    }

    /**
     * mClickListener is a field initializer, which Java runs after super returns and before the
     * constructor body. It is therefore already assigned when this line registers it.
     */
    private void init(Context context) {
        inflate(context, R.layout.column_album_grid, this);

        setOnClickListener(mClickListener);

        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.column_album_grid_ImageView_thumbnail);
        mNewIconImageView = (ImageView) findViewById(R.id.column_album_grid_ImageView_newIcon);
        mTitleTextView = (TextView) findViewById(R.id.column_album_grid_TextView_title);
        mDescriptionTextView = (TextView) findViewById(R.id.column_album_grid_TextView_description);

    }

    /**
     * A null album is still stored, so a later click reports null. The title, artist, badge and
     * thumbnail keep whatever the previous call showed.
     */
    public void setData(AlbumData albumData) {
        mAlbumData = albumData;
        if (albumData != null) {
            String title = albumData.getAlbum();
            mTitleTextView.setText(title);

            String description = albumData.getArtist();
            mDescriptionTextView.setText(description);

            updateNewIcon(albumData);
            loadThumbnail(albumData);
        }

    }

    public void setOnAlbumClickListener(final OnAlbumClickListener listener) {
        mOnAlbumClickListener = listener;
    }

    /**
     * Reads mAlbumData at click time rather than capturing it, so a reused cell reports the album
     * it currently holds.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnAlbumClickListener != null) {
                mOnAlbumClickListener.onAlbumClick(mAlbumData);
            }

        }

    };

    private ImageLoadCallback mImageLoadCallback = new ImageLoadCallback() {

        @Override
        public void onLoadedImage(IRecyclingView iv) {
        }
    };
    
    private void updateNewIcon(AlbumData data) {
        if (data.isNewMedia()){
            mNewIconImageView.setVisibility(VISIBLE);
        }else{
            mNewIconImageView.setVisibility(GONE);
        }
    }

    /**
     * Both loaders get the same default drawable and the same target view; isLocalMedia alone
     * picks which one fetches the image.
     */
    private void loadThumbnail(AlbumData data) {
        int defaultResId = R.drawable.smartshare_music_default_music1;

        if (data.isLocalMedia()) {
            BaseLocalImageLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mThumbnailImageView, data, defaultResId, mImageLoadCallback);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mThumbnailImageView, data, defaultResId, mImageLoadCallback);
        }

    }

}
