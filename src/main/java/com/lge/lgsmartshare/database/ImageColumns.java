/*
 * Column names for image rows: the media columns plus width and height.
 */
package com.lge.lgsmartshare.database;

public interface ImageColumns extends MediaColumns {
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
}
