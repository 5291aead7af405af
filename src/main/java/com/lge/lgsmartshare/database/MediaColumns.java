/*
 * Column-name constants shared by the audio, image and video column interfaces, which extend it.
 * Each constant is the literal column string used as a key wherever these columns are read or
 * written.
 */
package com.lge.lgsmartshare.database;

public interface MediaColumns {
	public static final String MEDIA_ID = "media_id";
	public static final String TITLE    = "title";
	public static final String MIMETYPE = "mimetype";
	public static final String FILESIZE = "filesize";
	public static final String FOLDER   = "folder";
	public static final String UDN = "udn";
	public static final String MEDIA_TYPE = "media_type";
	public static final String LOCAL_MEDIA = "local_media";
	public static final String ADD_DATE  = "add_date";
	public static final String LOCATION = "location";
}
