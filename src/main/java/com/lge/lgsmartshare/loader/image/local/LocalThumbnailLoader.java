/*
 * Produces thumbnails for local image, video and audio items and keeps them in the shared
 * thumbnail cache through the base loader. onLoadBitmap passes the item's type and id to
 * loadThumbnail. For images and videos it asks the media store for a mini thumbnail and falls back
 * to a micro one; for audio it reads the track's album and decodes that album's art file. Unknown
 * types yield null.
 */
package com.lge.lgsmartshare.loader.image.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.loader.image.SharedImageCache;
import com.lge.lgsmartshare.utils.Trace;

import net.alralia.image.ImageCache;

public class LocalThumbnailLoader extends BaseLocalImageLoader {
	private static final LocalThumbnailLoader sInstance = new LocalThumbnailLoader();

	private LocalThumbnailLoader() {
		super(true);
	}

	public static LocalThumbnailLoader getInstance() {
		return sInstance;
	}

	@Override
	public ImageCache getImageCache() {
		return SharedImageCache.getThumbnailImageCache();
	}

	public Bitmap loadThumbnail(Context context, int mediaType, long mediaId)
			throws OutOfMemoryError {
		Bitmap newBitmap = null;

		ContentResolver cr = context.getContentResolver();
		switch (mediaType) {
		case MediaConstant.MEDIA_TYPE_IMAGE:
			// Any exception from the image thumbnail calls is dropped and leaves the result null.
			try {
				newBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,
						mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (newBitmap == null) {
					newBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,
							mediaId, MediaStore.Images.Thumbnails.MICRO_KIND,
							null);
				}
			} catch (Exception e) {
			}
			break;
		case MediaConstant.MEDIA_TYPE_VIDEO:
			newBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, mediaId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (newBitmap == null) {
				newBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,
						mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
			break;
		// For mediaId 42 the first query selects rows where _id = 42 and reads their album id;
		// that album id then selects the album row whose art path is decoded.
		case MediaConstant.MEDIA_TYPE_AUDIO: {
			// audio: use the album art
			Cursor audioCursor = cr
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.AudioColumns.ALBUM_ID },
							BaseColumns._ID + " = " + mediaId, null, null);
			if (audioCursor != null) {
				if (audioCursor.moveToNext()) {
					long albumId = audioCursor.getLong(0);
					Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
							.buildUpon()
							.appendQueryParameter("distinct", "true")
							.appendQueryParameter("limit", "1").build();

					Cursor albumCursor = cr.query(albumUri,
							new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART },
							BaseColumns._ID + " = " + albumId, null, null);
					if (albumCursor != null) {
						if (albumCursor.moveToNext()) {
							String albumArtPath = albumCursor.getString(0);
							// An album without art has an empty or null path and leaves the result
							// null.
							if (!TextUtils.isEmpty(albumArtPath)) {
								newBitmap = BitmapFactory.decodeFile(
										albumArtPath, null);
							}
						}
						albumCursor.close();
					}
				}
				audioCursor.close();
			}
		}
			break;
		}
		// Null is returned for any media type not handled above, and whenever no row or thumbnail
		// is found.
		return newBitmap;
	}

	@Override
	protected Bitmap onLoadBitmap(Context context, MetaData data)
			throws OutOfMemoryError {
		int mediaType = data.getMediaType();
		long mediaId = data.getMediaId();

		Trace.Error("Load Thumbnail :: " + mediaId);
		return loadThumbnail(context, mediaType, mediaId);
	}
}
