/*
 * Rebuilds the database's local image, audio and video records from the Android MediaStore. Each
 * sync method first deletes the stored rows of its media type, then queries external storage,
 * builds a data object per cursor row and inserts them as one batch. Only images are filtered
 * further.
 */
package com.lge.lgsmartshare.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.database.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaSyncManager {
	private static final LocalMediaSyncManager sInstance = new LocalMediaSyncManager();

	public static LocalMediaSyncManager getInstance() {
		return sInstance;
	}

	/**
	 * Only the file name is tested, not its folders, so /sdcard/.hidden/a.jpg passes while
	 * /sdcard/.a.jpg does not.
	 */
	private boolean isValidFile(String path, String mimeType) {
		return !new java.io.File(path).getName().startsWith(".") //.으로 시작하는 파일 목록 제외
				&& !mimeType.equals("image/gif");  //gif 그림 파일 제외
	}

	/**
	 * Rows are deleted before the query, so when the cursor is null the type is left empty; the
	 * method returns true in every case.
	 */
	public boolean syncImageMedia(Context context) {
		DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
		dbAdapter.deleteLocalMedia(MediaConstant.MEDIA_TYPE_IMAGE);
		ContentResolver cr = context.getContentResolver();
		// Matches every MIME type that starts with image/, so GIFs are queried and then dropped by
		// isValidFile.
		String mimeType = "mime_type LIKE 'image/%'";

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, mimeType, null, null);
		if (cursor != null) {
			// Sized to the row count, which is an upper bound once filtered rows are skipped.
			List<ImageData> imageDatas = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				ImageData imageData = ImageData.newInstanceFromMediaStore(cursor);
				if(this.isValidFile(imageData.getLocation(), imageData.getMimeType())) {
					imageDatas.add(imageData);
				}
			}
			cursor.close();

			if (!imageDatas.isEmpty()) {
				dbAdapter.insertImageMedia(imageDatas);
			}
		}
		return true;
	}

	public boolean syncAudioMedia(Context context) {
		DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
		dbAdapter.deleteLocalMedia(MediaConstant.MEDIA_TYPE_AUDIO);
		ContentResolver cr = context.getContentResolver();
		// Only audio/mpeg rows are synced; other audio formats are left out.
		String mimeType = "mime_type='audio/mpeg'";

		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, mimeType, null, null);
		if (cursor != null) {
			List<AudioData> audioDatas = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				AudioData audioData = AudioData.newInstanceFromMediaStore(cursor);
				audioDatas.add(audioData);
			}
			cursor.close();

			if (!audioDatas.isEmpty()) {
				dbAdapter.insertAudioMedia(audioDatas);
			}
		}
		return true;
	}

	public boolean syncVideoMedia(Context context) {
		DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
		dbAdapter.deleteLocalMedia(MediaConstant.MEDIA_TYPE_VIDEO);
		ContentResolver cr = context.getContentResolver();

		// No selection is given, so every video row in external storage is copied.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			List<VideoData> videoDatas = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				VideoData videoData = VideoData.newInstanceFromMediaStore(cursor);
				videoDatas.add(videoData);
			}
			cursor.close();

			if (!videoDatas.isEmpty()) {
				dbAdapter.insertVideoMedia(videoDatas);
			}
		}
		return true;
	}
}
