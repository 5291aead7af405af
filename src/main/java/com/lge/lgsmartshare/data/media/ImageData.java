/*
 * Wraps one image, built from a MediaStore row, a row of the app's own database, or a UPnP item
 * node. Each factory fills the shared MediaData fields and the pixel size. The two cursor-based
 * factories fall back to reading the image header from the file when the stored width is 0. The
 * source decides the local flag, the UDN and the base URL, just as the audio and video wrappers
 * do.
 */
package com.lge.lgsmartshare.data.media;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Utils;

import net.alralia.dlna.upnp.object.item.ItemNode;

public class ImageData extends MediaData {
	private static final long serialVersionUID = 3491511112262908103L;

	private int mWidth;
	private int mHeight;

	private ImageData() {
		super(MediaConstant.MEDIA_TYPE_IMAGE);
	}

	/**
	 * Maps a MediaStore image row. The cursor must hold every column read here, since
	 * getColumnIndex returns -1 for a missing one.
	 */
	public static ImageData newInstanceFromMediaStore(Cursor cursor) {
		ImageData image = new ImageData();
		
		long mediaId = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		String title = cursor.getString
				(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
		// Unlike audio, images take the folder from MediaStore's bucket name rather than from the
		// file path.
		String folder = cursor.getString
				(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		// DATE_ADDED is in seconds and is scaled to milliseconds for isNewMedia; 60 s becomes
		// 60,000 ms.
		long addDate = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
				* 1000L;
		String mimeType = cursor.getString
				(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
		String location = cursor.getString
				(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		long fileSize = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
		int width = cursor.getInt
				(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
		int height = cursor.getInt
				(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
		
		image.setMediaId(mediaId);
		image.setTitle(title);
		image.setFolder(folder);
		image.setAddDate(addDate);
		image.setMimeType(mimeType);
		image.setLocation(location);
		image.setFileSize(fileSize);
		// MediaStore images are this device's own files, so they are marked local and get the
		// local UDN.
		image.setLocalMedia(true);
		image.setUDN(SmartShareUtils.getLocalUDN().getIdentifierString());
		
		//WORKAROUND -- when WIDTH is null or '0', read the bounds with BitmapFactory.Options
		if(width == 0) {
			// Only the width is tested, so a known height is replaced too whenever the width is 0.
			// With inJustDecodeBounds set, decodeFile reads only the size without loading pixels.
			// On a decoding error, outWidth and outHeight come back as -1.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(location, options);
			width = options.outWidth;
			height = options.outHeight;
		}
		image.setWidth(width);
		image.setHeight(height);
		// Local images are served from this device's media server address.
		image.setBaseUrl(Utils.getMediaServerAddress());
		return image;
	}

	/**
	 * Maps a row of the app's own database. add_date is used as stored, without scaling.
	 */
	public static ImageData newInstanceFromLocalDatabase(Cursor cursor) {
		ImageData image = new ImageData();
		
		long mediaId = cursor.getLong(cursor.getColumnIndex
				("media_id"));
		String udn = cursor.getString(cursor.getColumnIndex
				("udn"));
		String title = cursor.getString(cursor.getColumnIndex
				("title"));
		long addDate = cursor.getLong(cursor.getColumnIndex
				("add_date"));
		String mimeType = cursor.getString(cursor.getColumnIndex
				("mimetype"));
		String location = cursor.getString(cursor.getColumnIndex
				("location"));
		long fileSize = cursor.getLong(cursor.getColumnIndex
				("filesize"));
		boolean localMedia = (cursor.getInt(cursor.getColumnIndex
				("local_media")) == 1);
		String folder = cursor.getString(cursor.getColumnIndex
				("folder"));
		int width = cursor.getInt(cursor.getColumnIndex
				("width"));
		int height = cursor.getInt(cursor.getColumnIndex
				("height"));
		
		image.setMediaId(mediaId);
		image.setTitle(title);
		image.setFolder(folder);
		image.setAddDate(addDate);
		image.setMimeType(mimeType);
		image.setLocation(location);
		image.setFileSize(fileSize);
		image.setLocalMedia(localMedia);
		image.setUDN(udn);

		// The base URL is filled only when DeviceManager knows a device with this UDN.
		DeviceItem item = DeviceManager.getInstance().findDeviceItem(udn);
		if (item != null)
			image.setBaseUrl(item.getServerAddress());
		
		// The same size fallback runs here for any row whose width is 0, whatever its local flag.
		// It treats the stored location as a file path.
		if(width == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(location, options);
			width = options.outWidth;
			height = options.outHeight;
		}
		image.setWidth(width);
		image.setHeight(height);
		return image;
	}
	
	/**
	 * Maps a remote item node. There is no size fallback, so width and height are exactly what the
	 * node reports.
	 */
	public static ImageData newInstanceFromItemNode(String udn,
			String serverAddress, ItemNode node){
		ImageData image = new ImageData();

		image.setUDN(udn);
		image.setTitle(node.getTitle());
		image.setAddDate(node.getDateTime());
		image.setLocalMedia(false);
		image.setMediaId(Long.valueOf(node.getID()));
		image.setFileSize(node.getFileSize());
		image.setMimeType(node.getMimetype());
		image.setWidth(node.getWidth());
		image.setHeight(node.getHeight());
		image.setFolder(node.getFolder());
		image.setLocation(node.getLocation());
		image.setBaseUrl(node.getBaseUrl());
		
		return image;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}
}
