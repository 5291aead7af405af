/*
 * Column-name constants for audio rows: the shared media columns plus artist, album, track,
 * duration and genre.
 */
package com.lge.lgsmartshare.database;

public interface AudioColumns extends MediaColumns {
	public static final String ARTIST = "artist";
	public static final String ALBUM = "album";
	public static final String TRACK = "track";
	public static final String DURATION = "duration";
	public static final String GENRE = "genre";
}
