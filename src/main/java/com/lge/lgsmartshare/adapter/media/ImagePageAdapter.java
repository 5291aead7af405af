/*
 * Shows a list of images as zoomable pages, each page being a RecyclingPhotoView that is itself
 * the pager's key object. instantiateItem adds a page and starts only a thumbnail load, from the
 * local or remote loader as the image's isLocalMedia decides. When a page becomes primary,
 * setPrimaryItem cancels its thumbnail load and requests the full-size image instead. destroyItem
 * cancels both kinds of load, removes the view, releases its drawable and clears it.
 */
package com.lge.lgsmartshare.adapter.media;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.loader.image.local.LocalImageLoader;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteImageLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;

import java.util.List;

import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.image.widget.RecyclingPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePageAdapter extends PagerAdapter {

    private final Context mContext;
    private final PhotoViewAttacher.OnViewTapListener mViewTapListener;

    private List<ImageData> mDataList;

    public ImagePageAdapter(Context context, List<ImageData> dataList, PhotoViewAttacher.OnViewTapListener listener) {
        mContext = context;
        mDataList = dataList;

        mViewTapListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, which also makes the bounds check in setPrimaryItem
        // return early before mDataList is read.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * The old list is cleared in place before the new one is stored, so any other holder of that
     * same list object sees it emptied.
     */
    public void setImageData(List<ImageData> dataList) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = dataList;

        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager may still hold a page at a position the list no longer has, e.g. once it has
        // been emptied.
        if (position >= getCount()) {
            return;
        }

        RecyclingPhotoView photoView = (RecyclingPhotoView) object;
        ImageData imageData = mDataList.get(position);

        // The thumbnail request is dropped and the full image is asked for without the default
        // photo resource that instantiateItem passes, so the thumbnail stays shown until the full
        // image arrives.
        if (imageData.isLocalMedia()) {
            LocalThumbnailLoader.getInstance().cancelLoad(photoView);
            LocalImageLoader loader = LocalImageLoader.getInstance();
            loader.loadBitmap(mContext, photoView, imageData, null, null);
        } else {
            RemoteThumbnailLoader.getInstance().cancelLoad(photoView);
            RemoteImageLoader loader = RemoteImageLoader.getInstance();
            loader.loadBitmap(mContext, photoView, imageData, null, null);
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RecyclingPhotoView photoView = new RecyclingPhotoView(mContext);
        photoView.setOnViewTapListener(mViewTapListener);
        // The view itself is returned as the page object, which is why isViewFromObject compares
        // view and object by identity.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageData imageData = mDataList.get(position);
        // Kept on the page, so destroyItem finds it even after the list has been replaced.
        photoView.setTag(imageData);

        if (imageData.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            // Only the thumbnail is loaded here, with the default photo drawable handed to the
            // loader; the full image waits until the page becomes primary.
            loader.loadBitmap(mContext, photoView, imageData, R.drawable.smartshare_alldevices_default_photo_340, null);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(mContext, photoView, imageData, R.drawable.smartshare_alldevices_default_photo_340, null);
        }

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclingPhotoView photoView = (RecyclingPhotoView) object;
        photoView.setOnViewTapListener(null);

        ImageData imageData = (ImageData) photoView.getTag();

        // Both the thumbnail and the full-size load are cancelled, since setPrimaryItem may have
        // started the latter for this page and either may still be pending.
        if (imageData.isLocalMedia()) {
            LocalThumbnailLoader.getInstance().cancelLoad(photoView);
            LocalImageLoader.getInstance().cancelLoad(photoView);
        } else {
            RemoteThumbnailLoader.getInstance().cancelLoad(photoView);
            RemoteImageLoader.getInstance().cancelLoad(photoView);
        }

        container.removeView(photoView);

        // The drawable is released only when it is a RecyclingBitmapDrawable, and is then cleared
        // from the view so the removed page holds no bitmap.
        if (photoView.getDrawable() instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable)photoView.getDrawable()).release();
        }

        photoView.setImageDrawable(null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
