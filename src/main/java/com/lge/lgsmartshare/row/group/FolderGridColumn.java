/*
 * Shows one folder cell of a grid: the folder name, a file or song count worded by media type, a
 * new-media badge and a thumbnail. The thumbnail's placeholder also depends on the media type. The
 * loader is chosen by whether the folder is local. A click passes the folder last given to setData
 * to the OnFolderClickListener, if one is set.
 */
package com.lge.lgsmartshare.row.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;
import net.alralia.image.widget.RecyclingImageView;

public class FolderGridColumn extends FrameLayout {
    private RecyclingImageView mThumbnailImageView;
    private ImageView mNewIconImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private FolderData mFolderData;

    private OnFolderClickListener mOnFolderClickListener;

    public FolderGridColumn(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FolderGridColumn(Context context) {
        super(context);

        init(context);
    }

    /**
     * mClickListener is assigned by its field initializer before this constructor-time call, so
     * the registered listener is not null.
     */
    private void init(Context context) {
        inflate(context, R.layout.column_folder_grid, this);

        setOnClickListener(mClickListener);

        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.column_folder_grid_ImageView_thumbnail);
        mNewIconImageView = (ImageView) findViewById(R.id.column_folder_grid_ImageView_newIcon);
        mTitleTextView = (TextView) findViewById(R.id.column_folder_grid_TextView_title);
        mDescriptionTextView = (TextView) findViewById(R.id.column_folder_grid_TextView_description);
    }

    /**
     * A null folder is stored, so a click then reports null, while all shown views keep their
     * previous content.
     */
    public void setData(FolderData data) {
        mFolderData = data;
        if (data != null) {
            String title = data.getFolder();
            mTitleTextView.setText(title);

            // media type: 1 image, 2 audio, 3 video
            switch (data.getMediaType()) {
                // Example: an image folder with 8 items reads "8 " plus text_files. Video uses the
                // same word, and audio uses text_song.
                case 1:
                    String descriptionImage = data.getMediaCount() + " " + getContext().getString(R.string.text_files);
                    mDescriptionTextView.setText(descriptionImage);
                    break;

                case 2:
                    String descriptionAudio = data.getMediaCount() + " "
                            + getContext().getString(R.string.text_song);
                    mDescriptionTextView.setText(descriptionAudio);
                    break;

                case 3:
                    String descriptonVideo = data.getMediaCount() + " "
                            + getContext().getString(R.string.text_files);
                    mDescriptionTextView.setText(descriptonVideo);
                    break;
            }

            // Reached for every media type. A type outside 1 to 3 matched no case above, so the
            // description still holds the text from an earlier setData.
            updateNewIcon(data);
            loadThumbnail(data);
        }
    }

    public void setOnFolderClickListener(final OnFolderClickListener listener) {
        mOnFolderClickListener = listener;
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnFolderClickListener != null) {
                mOnFolderClickListener.onFolderClick(mFolderData);
            }
        }
    };

    private ImageLoadCallback mImageLoadCallback = new ImageLoadCallback() {

        @Override
        public void onLoadedImage(IRecyclingView iv) {
        }
    };
    
    /**
     * Shows the badge only while isNewMedia is true and uses GONE otherwise, so a hidden badge
     * takes no space in the cell.
     */
    private void updateNewIcon(FolderData data) {
        if (data.isNewMedia()){
            mNewIconImageView.setVisibility(VISIBLE);
        }else{
            mNewIconImageView.setVisibility(GONE);
        }
    }

    private void loadThumbnail(FolderData data) {

        // Starts at 0, so a media type outside 1 to 3 passes resource id 0 to the loader as the
        // default.
        int defaultResId = 0;
        switch (data.getMediaType()) {
            case 1:
                defaultResId = R.drawable.photo_default_folder_image;
                break;

            case 2:
                defaultResId = R.drawable.photo_default_folder_image;
                break;

            case 3:
                defaultResId = R.drawable.video_default_folder_image;
                break;
        }

        // isLocalMedia picks the local or remote loader, and both receive the same view, default
        // and callback.
        if (data.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mThumbnailImageView, data, defaultResId, mImageLoadCallback);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(getContext(), mThumbnailImageView, data, defaultResId, mImageLoadCallback);
        }
    }
}
