/*
 * Wraps one audio track for the player. It is built from one of three sources: a platform
 * MediaStore row, a row of the app's own database, or a UPnP item node from another device. Each
 * factory fills the shared MediaData fields and the audio fields. The source decides the local
 * flag, the UDN, and where the base URL comes from: the local media server, the server address of
 * a device found by UDN, or the node itself. getUri then gives the file path for local items and a
 * remote URI otherwise.
 */
package com.lge.lgsmartshare.data.media;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Utils;

import java.io.File;

import net.alralia.dlna.upnp.object.item.ItemNode;
import net.alralia.rhyme.player.RhymePlayerItem;

public class AudioData extends MediaData implements RhymePlayerItem {
	private static final long serialVersionUID = -8676486696834291226L;

	private String mAlbum;
	private String mArtist;
	private int mTrack;
	private long mDuration;
	/**
	 * None of the factories set the genre, so it is null until setGenre is called.
	 */
	private String mGenre;

	private AudioData(){
		super(MediaConstant.MEDIA_TYPE_AUDIO);
	}

	/**
	 * Maps a MediaStore audio row. The cursor must contain every column read here, because
	 * getColumnIndex returns -1 for a missing column.
	 */
	public static AudioData newInstanceFromMediaStore(Cursor cursor){
		AudioData audio_data = new AudioData();
		
		long mediaId = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		String title = cursor.getString
				(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		// MediaStore stores DATE_ADDED in seconds, so it is scaled to milliseconds to match
		// System.currentTimeMillis in isNewMedia. For example, 86,400 s becomes 86,400,000 ms.
		long addDate = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))
				* 1000L;
		String mimetype = cursor.getString
				(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
		String location = cursor.getString
				(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		long fileSize = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
		String album = cursor.getString
				(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		String artist = cursor.getString
				(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		int track = cursor.getInt
				(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
		long duration = cursor.getLong
				(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

		// The folder becomes just the parent directory's name, so "/sdcard/Music/a.mp3" gives
		// "Music". A path with no separator is kept whole as the folder.
		int seperate_index = location.lastIndexOf(File.separator);

		String folder = location;
		if(seperate_index != -1) {
			folder = new File(location).getParentFile().getName();
		}

		audio_data.setMediaId(mediaId);
		audio_data.setTitle(title);
		audio_data.setFolder(folder);
		audio_data.setAddDate(addDate);
		audio_data.setMimeType(mimetype);
		audio_data.setLocation(location);
		audio_data.setFileSize(fileSize);
		// A MediaStore row always describes this device's own file, so it is marked local and
		// tagged with the local device's UDN.
		audio_data.setLocalMedia(true);
		audio_data.setUDN(SmartShareUtils.getLocalUDN().getIdentifierString());
		audio_data.setAlbum(album);
		audio_data.setArtist(artist);
		audio_data.setTrack(track);
		audio_data.setDuration(duration);
		audio_data.setBaseUrl(Utils.getMediaServerAddress());
		return audio_data;
	}
	
	/**
	 * Maps a row of the app's own database. add_date is used as stored, without the
	 * seconds-to-milliseconds scaling the MediaStore factory applies.
	 */
	public static AudioData newInstanceFromLocalDatabase(Cursor cursor){
		AudioData audio_data = new AudioData();
		
		long mediaId = cursor.getLong(cursor.getColumnIndex
				("media_id"));
		String udn = cursor.getString(cursor.getColumnIndex
				("udn"));
		String title = cursor.getString(cursor.getColumnIndex
				("title"));
		String folder = cursor.getString(cursor.getColumnIndex
				("folder"));
		long addDate = cursor.getLong(cursor.getColumnIndex
				("add_date"));
		String mimeType = cursor.getString(cursor.getColumnIndex
				("mimetype"));
		String location = cursor.getString(cursor.getColumnIndex
				("location"));
		long fileSize = cursor.getLong(cursor.getColumnIndex
				("filesize"));
		boolean localMedia = (cursor.getInt(cursor.getColumnIndex
				("local_media")) == 1);
		String album = cursor.getString(cursor.getColumnIndex
				("album"));
		String artist = cursor.getString(cursor.getColumnIndex
				("artist"));
		int track = cursor.getInt(cursor.getColumnIndex
				("track"));
		long duration = cursor.getLong(cursor.getColumnIndex
				("duration"));
		
		audio_data.setMediaId(mediaId);
		audio_data.setTitle(title);
		audio_data.setFolder(folder);
		audio_data.setAddDate(addDate);
		audio_data.setMimeType(mimeType);
		audio_data.setLocation(location);
		audio_data.setFileSize(fileSize);
		audio_data.setLocalMedia(localMedia);
		audio_data.setUDN(udn);
		audio_data.setAlbum(album);
		audio_data.setArtist(artist);
		audio_data.setTrack(track);
		audio_data.setDuration(duration);

		// The base URL is set only if DeviceManager currently knows a device with this UDN;
		// otherwise it is left as it was.
		DeviceItem item = DeviceManager.getInstance().findDeviceItem(udn);
		if (item != null){
			audio_data.setBaseUrl(item.getServerAddress());
		}

		return audio_data;
	}

	/**
	 * Maps a remote item node. The local flag is forced to false, so getUri builds a remote URI,
	 * and the base URL comes from the node.
	 */
	public static AudioData newInstanceFromItemNode(String udn,
			String serverAddress, ItemNode node){
		AudioData audio = new AudioData();
		
		long mediaId = Long.valueOf(node.getID());
		String title = node.getTitle();
		String folder = node.getFolder();
		long addDate = node.getDateTime();
		String mimeType = node.getMimetype();
		String location = node.getLocation();
		long fileSize = node.getFileSize();
		boolean localMedia = false;
		String album = node.getAlbum();
		String artist = node.getArtist();
		int track = node.getTrack();
		long duration = node.getDuration();
		
		audio.setMediaId(mediaId);
		audio.setTitle(title);
		audio.setFolder(folder);
		audio.setAddDate(addDate);
		audio.setMimeType(mimeType);
		audio.setLocation(location);
		audio.setFileSize(fileSize);
		audio.setLocalMedia(localMedia);
		audio.setUDN(udn);
		audio.setAlbum(album);
		audio.setArtist(artist);
		audio.setTrack(track);
		audio.setDuration(duration);
		audio.setBaseUrl(node.getBaseUrl());
		return audio;
	}

	/**
	 * Local items play straight from their stored location. Remote items get a URI that
	 * Utils.getRemoteUri builds from this object.
	 */
	@Override
	public String getUri(){
		if(isLocalMedia()) {
			return getLocation();
		} else {
			return Utils.getRemoteUri(this);
		}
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

	public int getTrack() {
		return mTrack;
	}

	public void setTrack(int mTrack) {
		this.mTrack = mTrack;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}
	
	public String getGenre(){
		return mGenre;
	}
	
	public void setGenre(String genre){
		this.mGenre = genre;
	}
}
