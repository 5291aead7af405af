/*
 * Base for album, artist and folder groups, adding a member count and the group's most recent add
 * time.
 */
package com.lge.lgsmartshare.data.group;

import com.lge.lgsmartshare.data.media.MediaData;

public abstract class GroupData extends MediaData {
	private static final long serialVersionUID = -1734792916393762694L;

	/**
	 * The group factories don't set this, so it stays 0 until setMediaCount is called.
	 */
	private int mMediaCount;
	private long mRecentAddedTime;

	protected GroupData(int mediaType) {
		super(mediaType);
	}

	public int getMediaCount() {
		return mMediaCount;
	}
	
	public void setMediaCount(int mMediaCount) {
		this.mMediaCount = mMediaCount;
	}
	
	public void setRecentAddedTime(long recentAddedTime){
		this.mRecentAddedTime = recentAddedTime;
	}

	/**
	 * Judges recency by the group's most recent add time rather than its add date. If that time
	 * was never set, it is 0 and the result is false.
	 */
	@Override
	public boolean isNewMedia() {
		long currentTime = System.currentTimeMillis();
		long addTime = mRecentAddedTime;

		// new if added within the last 24 hours
		if(currentTime - addTime < 86400000L) {
			return true;
		}
		return false;
	}
}
