/*
 * Loads full-size images from the device media store by id through one shared instance. Caching is
 * turned off, so every request decodes the file again.
 */
package com.lge.lgsmartshare.loader.image.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.MetaData;

import net.alralia.image.ImageCache;
import net.alralia.image.utils.BitmapLoadHelper;

public class LocalImageLoader extends BaseLocalImageLoader {
	private static final LocalImageLoader sInstance = new LocalImageLoader();
	
	private LocalImageLoader() {
		// Caching is off, which lets getImageCache return null because the base class never reads
		// the cache.
		super(false);
		isNewCacheUse = true;
	}
	
	public static LocalImageLoader getInstance() {
		return sInstance;
	}

	@Override
	protected Bitmap onLoadBitmap(Context context, MetaData data) {
		int mediaType = data.getMediaType();
		long mediaId = data.getMediaId();
		
		Bitmap newBitmap = null;
		ContentResolver cr = context.getContentResolver();		
		// Only images are decoded. Any other type returns null.
		switch (mediaType) {
		case MediaConstant.MEDIA_TYPE_IMAGE: {
			// For mediaId 42 this gives the external images URI with /42 appended, and the query
			// reads only that row's file path column.
			Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
			Cursor cursor = cr.query(imageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String imagePath = cursor.getString(0);
					newBitmap = BitmapLoadHelper.decodeFile(context, imagePath);
				}
				cursor.close();
			}
		}
			break;

		default:
			break;
		}
		
		return newBitmap;
	}

	@Override
	public ImageCache getImageCache() {
		// Null is allowed here only because the constructor passes false for caching.
		return null;
	}
}
