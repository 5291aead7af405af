/*
 * Column-name constants for last-position rows: media id, udn and media type.
 */
package com.lge.lgsmartshare.database;

public interface LastPositionColumns {
	public static final String MEDIA_ID = "media_id";
	public static final String UDN = "udn";
	public static final String MEDIA_TYPE = "media_type";
}
