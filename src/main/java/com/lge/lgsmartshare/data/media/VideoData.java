/*
 * Wraps one video, built from a MediaStore row, a row of the app's own database, or a UPnP item
 * node. Each factory fills the shared MediaData fields plus duration, width and height. The source
 * decides the local flag, the UDN and where the base URL comes from. Sizes are taken as the source
 * reports them, with no fallback to reading the file.
 */
package com.lge.lgsmartshare.data.media;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Utils;

import net.alralia.dlna.upnp.object.item.ItemNode;

public class VideoData extends MediaData{
	private static final long serialVersionUID = -2988997606261372643L;

	private long mDuration;
	private int mWidth;
	private int mHeight;

	private VideoData() {
		super(MediaConstant.MEDIA_TYPE_VIDEO);
	}

	/**
	 * Maps a MediaStore video row. The cursor must contain every column read here, since
	 * getColumnIndex returns -1 for a missing column.
	 */
	public static VideoData newInstanceFromMediaStore(Cursor cursor){
		VideoData video = new VideoData();
		
		long mediaId = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		String title = cursor.getString
				(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
		// DATE_ADDED is in seconds, and scaling it to milliseconds keeps isNewMedia's comparison
		// in one unit; 3,600 s becomes 3,600,000 ms.
		long addDate = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
				* 1000L;
		String mimeType = cursor.getString
				(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		String location = cursor.getString
				(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
		long fileSize = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
		// The folder is MediaStore's bucket display name, not derived from the path as in
		// AudioData.
		String folder = cursor.getString
				(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
		long duration = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
		int width = cursor.getInt
				(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
		int height = cursor.getInt
				(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));

		video.setMediaId(mediaId);
		video.setTitle(title);
		video.setFolder(folder);
		video.setAddDate(addDate);
		video.setMimeType(mimeType);
		video.setLocation(location);
		video.setFileSize(fileSize);
		// MediaStore rows are this device's own files, so they are marked local with the local
		// UDN.
		video.setLocalMedia(true);
		video.setUDN(SmartShareUtils.getLocalUDN().getIdentifierString());
		video.setDuration(duration);
		video.setWidth(width);
		video.setHeight(height);
		// Local videos use this device's media server address as their base URL.
		video.setBaseUrl(Utils.getMediaServerAddress());
		return video;
	}
	
	/**
	 * Maps a row of the app's own database. add_date is used as stored, without scaling, and the
	 * local flag is true only when the stored value is 1.
	 */
	public static VideoData newInstanceFromLocalDatabase(Cursor cursor){
		
		VideoData video = new VideoData();
		
		long mediaId = cursor.getLong(cursor.getColumnIndex
				("media_id"));
		String udn = cursor.getString(cursor.getColumnIndex
				("udn"));
		String title = cursor.getString(cursor.getColumnIndex
				("title"));
		String folder = cursor.getString(cursor.getColumnIndex
				("folder"));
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
		long duration = cursor.getLong(cursor.getColumnIndex
				("duration"));
		int width = cursor.getInt(cursor.getColumnIndex
				("width"));
		int height = cursor.getInt(cursor.getColumnIndex
				("height"));
		
		video.setMediaId(mediaId);
		video.setTitle(title);
		video.setFolder(folder);
		video.setAddDate(addDate);
		video.setMimeType(mimeType);
		video.setLocation(location);
		video.setFileSize(fileSize);
		video.setLocalMedia(localMedia);
		video.setUDN(udn);
		video.setDuration(duration);
		video.setWidth(width);
		video.setHeight(height);

		// The base URL is set only when DeviceManager has a device for this UDN; otherwise it is
		// left as it was.
		DeviceItem item = DeviceManager.getInstance().findDeviceItem(udn);
		if (item != null){
			video.setBaseUrl(item.getServerAddress());
		}
		
		return video;
	}

	/**
	 * Maps a remote item node. The item is always marked non-local, and the base URL comes from
	 * the node.
	 */
	public static VideoData newInstanceFromItemNode(String udn,
			String serverAddress, ItemNode node){
		VideoData video = new VideoData();
		
		long mediaId = Long.valueOf(node.getID());
		String title = node.getTitle();
		String folder = node.getFolder();
		long addDate = node.getDateTime();
		String mimeType = node.getMimetype();
		String location = node.getLocation();
		long fileSize = node.getFileSize();
		boolean localMedia = false;
		long duration = node.getDuration();
		int width = node.getWidth();
		int height = node.getHeight();
		
		video.setMediaId(mediaId);
		video.setTitle(title);
		video.setFolder(folder);
		video.setAddDate(addDate);
		video.setMimeType(mimeType);
		video.setLocation(location);
		video.setFileSize(fileSize);
		video.setLocalMedia(localMedia);
		video.setUDN(udn);
		video.setDuration(duration);
		video.setWidth(width);
		video.setHeight(height);
		video.setBaseUrl(node.getBaseUrl());
		return video;
	}

	/**
	 * The duration is whatever the source supplied; no unit conversion happens in any factory.
	 */
	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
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
