/*
 * Builds artist group entries from rows of the app's own database and orders them by artist name.
 * The factory reads the columns by name, hands the media type to the base constructor, and sets
 * the artist plus the inherited identity and recency fields. Outside code can create instances
 * only through the factory.
 */
package com.lge.lgsmartshare.data.group;

import android.database.Cursor;

public class ArtistData extends GroupData implements Comparable<ArtistData>{

	private String mArtist;

	private ArtistData(int mediaType){
		super(mediaType);
	}

	public static ArtistData newInsranceFromLocalDatabase(Cursor cursor){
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
		boolean localMedia = (cursor.getInt(cursor.getColumnIndex
				("local_media")) == 1);
		
		ArtistData artist_data = new ArtistData(mediaType);
		artist_data.setArtist(artist);
		artist_data.setUDN(udn);
		artist_data.setMediaId(mediaId);
		artist_data.setRecentAddedTime(addDate);
		artist_data.setLocalMedia(localMedia);
		
		return artist_data;
	}
	
	public String getArtist() {
		return mArtist;
	}
	
	public void setArtist(String mArtist) {
		this.mArtist = mArtist;
	}

	@Override
	public int compareTo(ArtistData other) {
		// Uses case-sensitive String order; a null artist on either side throws
		// NullPointerException.
		return mArtist.compareTo(other.getArtist());
	}
}
