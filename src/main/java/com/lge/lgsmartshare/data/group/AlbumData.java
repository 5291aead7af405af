/*
 * Builds album group entries from rows of the app's own database and orders them by album name.
 * The static factory reads each column by name, passes the stored media type to the base
 * constructor, then fills the inherited identity fields and the album and artist. The constructor
 * is private, so outside code gets instances only through the factory.
 */
package com.lge.lgsmartshare.data.group;

import android.database.Cursor;

public class AlbumData extends GroupData implements Comparable<AlbumData> {

	private String mAlbum;
	private String mArtist;

	private AlbumData(int mediaType){
		super(mediaType);
	}

	public static AlbumData newInsranceFromLocalDatabase(Cursor cursor){
		
		String album = cursor.getString(cursor.getColumnIndex
				("album"));
		String artist = cursor.getString(cursor.getColumnIndex
				("artist"));
		long mediaId = cursor.getLong(cursor.getColumnIndex
				("media_id"));
		int mediaType = cursor.getInt(cursor.getColumnIndex
				("media_type"));
		String udn = cursor.getString(cursor.getColumnIndex
				("udn"));
		long addDate = cursor.getLong(cursor.getColumnIndex
				("add_date"));
		// The flag is stored as an integer; only 1 counts as local, and any other value reads as
		// false.
		boolean localMedia = (cursor.getInt(cursor.getColumnIndex
				("local_media")) == 1);
		
		AlbumData album_data = new AlbumData(mediaType);
		album_data.setAlbum(album);
		album_data.setArtist(artist);
		album_data.setUDN(udn);
		album_data.setMediaId(mediaId);
		album_data.setRecentAddedTime(addDate);
		album_data.setLocalMedia(localMedia);
		
		return album_data;
	}
	
	public String getAlbum() {
		return mAlbum;
	}
	
	public void setAlbum(String mAlbum) {
		this.mAlbum = mAlbum;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public void setArtist(String mArtist) {
		this.mArtist = mArtist;
	}

	@Override
	public int compareTo(AlbumData other) {
		// Uses plain case-sensitive String order, so "Zoo" sorts before "abc". A null album on
		// either side throws NullPointerException.
		return mAlbum.compareTo(other.getAlbum());
	}
}
