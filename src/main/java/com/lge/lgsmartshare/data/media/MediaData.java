/*
 * Base class for every media item. It adds title, add date, folder, MIME type, location and file
 * size to the type, id, UDN, local flag and base URL that it inherits. Subclass factories fill
 * these through the setters. equals and hashCode define identity from the remote flag, media type
 * and media id, and add the UDN only for remote items. isNewMedia treats anything added within the
 * last day as new.
 */
package com.lge.lgsmartshare.data.media;

import com.lge.lgsmartshare.data.MetaData;

import java.io.Serializable;

public abstract class MediaData extends MetaData implements Serializable {
	private static final long serialVersionUID = 3931789964251412404L;

	private String mTitle;
	private long mAddDate;
	private String mFolder;
	private String mMimeType;
	private String mLocation;
	private long mFileSize;

	protected MediaData(int mediaType) {
		super(mediaType);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		// Removes every occurrence of the marker "wlrtitdb" and then trims, so " Songwlrtitdb "
		// becomes "Song". A null title throws NullPointerException.
		this.mTitle = mTitle.replace("wlrtitdb", "").trim();
	}

	public String getFolder() {
		return mFolder;
	}

	public void setFolder(String mFolder) {
		this.mFolder = mFolder;
	}

	public long getAddDate() {
		return mAddDate;
	}

	public void setAddDate(long mAddDate) {
		this.mAddDate = mAddDate;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	/**
	 * Both values are milliseconds. With an add time 23 hours ago, the difference is 82,800,000,
	 * which is below 86,400,000, so the item counts as new.
	 */
	public boolean isNewMedia() {
		long currentTime = System.currentTimeMillis();
		long addTime = getAddDate();

		// new if added within the last 24 hours
		if(currentTime - addTime < 86400000L) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(this == other) { 
			// Exact class equality means an AudioData never equals a VideoData, even when their
			// ids match.
			result = true;
		} else if((other != null) && (this.getClass() == other.getClass())) {
			// compares the same keys that hashCode hashes, since two keys may share a hash
			MediaData data = (MediaData) other;
			// Local items match on type and id alone. Remote items must also share a UDN, and
			// String.valueOf lets two null UDNs compare equal as "null".
			result = this.isRemoteMedia() == data.isRemoteMedia() && this.getMediaType() == data.getMediaType()
					&& this.getMediaId() == data.getMediaId()
					&& (!this.isRemoteMedia() || String.valueOf(this.getUDN()).equals(String.valueOf(data.getUDN())));
		} 
		return result;
	}

	@Override
	public int hashCode() {
		// This keeps the same keys as equals. A local item with type 2 and id 15 hashes the string
		// "2 - 15", and a remote item puts its UDN in front.
		if(isRemoteMedia()) {
			return (this.getUDN() + " - " + this.getMediaType() + " - " + this.getMediaId()).hashCode();
		} else {
			return (this.getMediaType() + " - " + this.getMediaId()).hashCode();
		}
	}
}
