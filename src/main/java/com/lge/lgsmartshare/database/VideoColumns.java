/*
 * Column names for video rows: the media columns plus duration, width and height.
 */
package com.lge.lgsmartshare.database;

public interface VideoColumns extends MediaColumns {
	public static final String DURATION = "duration";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
}
