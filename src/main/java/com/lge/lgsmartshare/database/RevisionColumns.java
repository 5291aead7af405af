/*
 * Column names that pair a udn with separate image, video and audio revision columns.
 */
package com.lge.lgsmartshare.database;

public interface RevisionColumns {
	public static final String UDN = "udn";
	public static final String IMAGE_REVISION = "image_revision";
	public static final String VIDEO_REVISION = "video_revision";
	public static final String AUDIO_REVISION = "audio_revision";
}
