/*
 * Builds folder group entries from rows of the app's own database and orders them by folder name.
 * The factory reads the columns by name and fills the folder plus the inherited identity and
 * recency fields. The folder is kept in this class's own field rather than in the one MediaData
 * holds.
 */
package com.lge.lgsmartshare.data.group;

import android.database.Cursor;

public class FolderData extends GroupData implements Comparable<FolderData>{

	private String mFolder;

	private FolderData(int mediaType){
		super(mediaType);
	}
	
	public static FolderData newInsranceFromLocalDatabase(Cursor cursor){
		
		String folder = cursor.getString(cursor.getColumnIndex
				("folder"));
		long mediaId = cursor.getLong(cursor.getColumnIndex
				("media_id"));
		int mediaType = cursor.getInt(cursor.getColumnIndex
				("media_type"));
		String udn = cursor.getString(cursor.getColumnIndex
				("udn"));
		boolean localMedia = (cursor.getInt(cursor.getColumnIndex
				("local_media")) == 1);
		long addDate = cursor.getLong(cursor.getColumnIndex
				("add_date"));
		
		FolderData folder_data = new FolderData(mediaType);
		folder_data.setFolder(folder);
		folder_data.setUDN(udn);
		folder_data.setMediaId(mediaId);
		folder_data.setRecentAddedTime(addDate);
		folder_data.setLocalMedia(localMedia);
		
		return folder_data;
	}

	/**
	 * Overrides the MediaData accessor pair with a private field. Any call to getFolder or
	 * setFolder, including calls made from base-class code, reads and writes this field, and the
	 * base field stays null.
	 */
	@Override
	public String getFolder() {
		return mFolder;
	}

	@Override
	public void setFolder(String mFolder) {
		this.mFolder = mFolder;
	}

	@Override
	public int compareTo(FolderData other) {
		// Uses case-sensitive String order; a null folder on either side throws
		// NullPointerException.
		return mFolder.compareTo(other.getFolder());
	}
}
