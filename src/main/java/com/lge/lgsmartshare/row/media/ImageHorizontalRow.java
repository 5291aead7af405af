/*
 * Shows one image thumbnail as a square cell in a horizontal strip, with a select box overlay
 * driven by setSelected. setData hands the image to the local or remote thumbnail loader,
 * depending on where the media lives, and then sizes the root frame from the screen width. The
 * static getItemCount and getSizePixels compute that size without needing an instance. release
 * stops loading and drops the drawable when the cell is no longer needed.
 */
package com.lge.lgsmartshare.row.media;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import net.alralia.image.widget.RecyclingImageView;

public class ImageHorizontalRow extends FrameLayout {

    private FrameLayout mRootLayout;
    private RecyclingImageView mImageView;
    private View mSelectBoxView;

    public ImageHorizontalRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImageHorizontalRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageHorizontalRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_image_horizontal, this);
        mRootLayout = (FrameLayout) findViewById(R.id.row_image_horizontal_FrameLayout_root);
        mImageView = (RecyclingImageView) findViewById(R.id.row_image_horizontal_RecyclingImageView);
        mSelectBoxView = findViewById(R.id.id_row_item_select_box);
    }

    /**
     * Sets the root frame's width and height to the same value, so the cell is square whatever the
     * image's shape.
     */
    private void updateSize(){
        final Context context = getContext();

        /* Width & Height */
        final int sizePixels = getSizePixels(context);
        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        params.width = sizePixels;
        params.height = sizePixels;
        mRootLayout.setLayoutParams(params);
    }

    public void release(){
        LocalThumbnailLoader localLoader = LocalThumbnailLoader.getInstance();
        RemoteThumbnailLoader remoteLoader = RemoteThumbnailLoader.getInstance();
        // Both loaders are told to cancel because the view may last have been handed to either
        // one.
        localLoader.cancelLoad(mImageView);
        remoteLoader.cancelLoad(mImageView);

        // Clearing the drawable lets go of the bitmap the view was showing.
        mImageView.setImageDrawable(null);
    }

    public void setData(ImageData imageData) {
        LocalThumbnailLoader localLoader = LocalThumbnailLoader.getInstance();
        RemoteThumbnailLoader remoteLoader = RemoteThumbnailLoader.getInstance();
        // Cancels on both loaders first, since a reused view may still have a request from its
        // previous ImageData with either loader.
        localLoader.cancelLoad(mImageView);
        remoteLoader.cancelLoad(mImageView);

        /* ImageView */
        if (imageData.isLocalMedia()) {
            localLoader.loadBitmap(getContext(), mImageView, imageData,
                    R.drawable.smartshare_alldevices_default_photo_340, null);
        } else {
            remoteLoader.loadBitmap(getContext(), mImageView, imageData,
                    R.drawable.smartshare_alldevices_default_photo_340, null);
        }

        updateSize();
    }

    /**
     * Splits the full screen width evenly with integer division. For example, 1080 px in portrait
     * gives 1080 / 6 = 180 px, and 1920 px in landscape gives 1920 / 10 = 192 px; any remainder is
     * dropped.
     */
    public static int getSizePixels(Context context){
        /* Configuration */
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int itemCount = getItemCount(context);

        /* width */
        final int screenWidthPixels = dm.widthPixels;
        int targetWidth = screenWidthPixels / itemCount;

        return targetWidth;
    }

    public static int getItemCount(Context context){
        /* Configuration */
        int itemCount = 6;
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemCount = 10;
        }

        return itemCount;
    }

    /**
     * Only toggles the select box. super is not called, so the view's own selected state does not
     * change.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mSelectBoxView.setVisibility(View.VISIBLE);
        } else {
            mSelectBoxView.setVisibility(View.GONE);
        }
    }
}
