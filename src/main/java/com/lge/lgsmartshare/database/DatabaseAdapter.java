/*
 * Keeps the app's media catalogue in an SQLite file that is copied once from the assets into the
 * app's database folder, and serves every query and update against it. Every public method is
 * synchronized on the one shared instance and follows the same pattern: open a fresh helper and
 * writable database, build a WHERE string, run the query, then close. Selections are built in
 * layers. A filter for local, remote or all media comes first, an optional type clause is added,
 * and then an optional folder, album, artist or LIKE clause is put in front. Paging is done by
 * adding LIMIT and OFFSET to the ORDER BY string. prepare must run before any other call, because
 * open() needs the context that prepare stores.
 */
package com.lge.lgsmartshare.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.RevisionData;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.utils.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database 어댑터 클래스
 */
public class DatabaseAdapter {
	/**
	 * Holds one row per media item, local or remote; every media query, count and size sum reads
	 * this table.
	 */
	private static final String TABLE_MEDIA = "media";

	/**
	 * Holds one row of image, audio and video revision numbers for each server udn.
	 */
	private static final String TABLE_REVISION = "revision";

	/**
	 * Holds the per-udn receive flag read by isRemoteReceive and written by insertRemoteReceive.
	 */
	private static final String TABLE_DEVICE = "device";
	
	private static final String TABLE_LAST_POSITION = "last_position";

	/**
	 * The same name is used for the asset that prepare copies and for the file DatabaseHelper
	 * opens, so both must refer to the same database.
	 */
	private static final String DATABASE_NAME = "SmartShare.sqlite";

	/**
	 * Passed to SQLiteOpenHelper; onCreate and onUpgrade are both empty, so a version change never
	 * alters the tables that came from the asset copy.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * The instance is created eagerly when the class loads, so getInstance never returns null and
	 * never builds a second adapter.
	 */
	private static final DatabaseAdapter Instance = new DatabaseAdapter();; //싱글톤.

	private DatabaseAdapter() {
	}

	/**
	 * All callers share this one object, and its synchronized methods lock on it. That serialises
	 * every use of the shared mContext, mDbHelper and mDb fields.
	 */
	public static synchronized DatabaseAdapter getInstance() {
		return Instance;
	}

	/**
	 * 데이터베이스를 준비한다. - Assets에서 내부 Database폴더로 작업용 Database를 복사하여 열기 위해
	 * 외부에서 Application Singleton을 Parameter로 전달 받는다.
	 */
	public synchronized void prepare(Context context) {
		// The application context is kept instead of the caller's context, so that holding it in
		// the singleton does not pin an activity.
		mContext = context.getApplicationContext();
		File dst = mContext.getDatabasePath(DATABASE_NAME);
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			// The copy runs only on first launch; once the file exists, later calls leave it
			// untouched, including any rows inserted since.
			if (dst.exists()) {
				return;
			}
			
			// Only the immediate parent folder is created here, and then an empty target file is
			// created for the stream to fill.
			dst.getParentFile().mkdir();
			dst.createNewFile();
			
			// The asset is read in 1024-byte chunks until read returns no more bytes, and each
			// chunk is written to the target file; the flush pushes the last buffered bytes to
			// disk before the streams close.
			bis = new BufferedInputStream(mContext.getAssets().open(DATABASE_NAME, AssetManager.ACCESS_BUFFER));
			bos = new BufferedOutputStream(new FileOutputStream(dst));
			
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			
		} catch (IOException e) {
			// A failed copy removes the partial file, so the exists check at the start does not
			// skip the copy on the next prepare call.
			if (dst != null) {
				dst.delete();
			}
		} finally {
			// Each stream is closed on its own and close errors are ignored, so a failure closing
			// the input still lets the output close.
			if (bis != null) {
				try { bis.close(); } catch (IOException e) { }
			}
			if (bos != null) {
				try { bos.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * Context를 해제한다.
	 */
	public synchronized void release() {
		// After this, open() hands a null context to the helper, so prepare must be called again
		// before further database work.
		mContext = null;
	}

	/**
	 * OpenHelper 생성 및 Database 인스턴스를 -- writable 하게 리턴받는다.
	 * 
	 * @throws SQLException
	 */
	private DatabaseAdapter open() throws SQLException {
		// A new helper is built on every call, which replaces the fields left by any earlier open;
		// only the nested path of getCount reuses an open mDb without calling this.
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * OpenHelper를 해제한다.
	 */
	private void close() {
		// The helper is dropped after closing, so the next open starts fresh; mDb still points at
		// the database that was just closed and must not be used until open runs again.
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	// SQL 문자열 리터럴 안에 넣기 위해 작은따옴표를 이스케이프한다.
	private static String escape(String value) {
		// Doubles each single quote so the value can sit inside a '…' SQL literal. For example,
		// O'Neil becomes O''Neil. String.valueOf turns null into the text null, so a null argument
		// matches the literal 'null' rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Adds one revision row built by the RevisionData overload of getContentValues; errors are
	 * only logged, so callers get no signal that the insert failed.
	 */
	public synchronized void insertRevision(RevisionData revision) {
		try {
			open();
			// The single insert is wrapped in a transaction that is marked successful before it
			// ends, so the row is committed at endTransaction.
			mDb.beginTransaction();
			
			ContentValues values = getContentValues(revision);

			mDb.insert(TABLE_REVISION, null, values);
				
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}
	
	public synchronized void deleteRevision(String udn) {
		try {
			open();
			
			// Deletes every revision row whose udn equals the escaped argument, whatever the
			// number of matches.
			String selection = "udn" + " = " + "'" + escape(udn) + "'";
			mDb.delete(TABLE_REVISION, selection, null);
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}
	
	/**
	 * Reads the first revision row for the udn. If there is no row or any error occurs, it falls
	 * back to RevisionData.defaultInstance, so it never returns null.
	 */
	public synchronized RevisionData getRevision(String udn) {
		RevisionData revision = null;
		
		try {
			open();
			
			String[] columns = new String[] {
					"image_revision",
					"audio_revision",
					"video_revision",
					"udn"
				};
			
			// The only filter is the udn; if several rows share it, only the first one the cursor
			// returns is used.
			String selection = "udn" + " = " + "'" + escape(udn) + "'";

			Cursor cursor = mDb.query(TABLE_REVISION, columns, selection, null,
					null, null, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					revision = RevisionData.newInstanceFromLocalDatabase(cursor);
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
		
		// Reached both when the query found nothing and when an exception was logged, so both
		// cases produce the same default.
		if (revision == null) {
			revision = RevisionData.defaultInstance(udn);
		}
		
		return revision;
	}

	public synchronized void deleteLocalMedia(int type) {
		try {
			open();

			// Removes the local rows of one media type. For example, type 2 gives media_type = 2
			// AND local_media = 1, and remote rows are never touched.
			String selection = "media_type" + " = " + type + " AND "
					+ "local_media = " + 1;

			mDb.delete(TABLE_MEDIA, selection, null);

		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	public synchronized void deleteRemoteMedia(int type, String udn) {
		try {
			open();

			// Limits the delete to remote rows of the type from one server, and logs the number of
			// deleted rows as an error-level trace.
			String selection = "media_type" + " = " + type + " AND "
					+ "local_media = " + 0 + " AND " + "udn = " + "'" + escape(udn)
					+ "'";
			int count = mDb.delete(TABLE_MEDIA, selection, null);
			Trace.Error("RemoteMedia DeleteCount: " + count);
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	/**
	 * Inserts the whole list in one transaction, so the rows are committed together at
	 * endTransaction. An empty list commits an empty transaction.
	 */
	public synchronized void insertImageMedia(List<ImageData> list) {
		try {
			open();
			mDb.beginTransaction();

			// The static type of imageData selects the ImageData overload of getContentValues, so
			// the width and height columns are included.
			for (ImageData imageData : list) {
				ContentValues values = getContentValues(imageData);

				mDb.insert(TABLE_MEDIA, null, values);
			}

			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	/**
	 * Same batch pattern as insertImageMedia; the AudioData overload adds the album, artist,
	 * track, duration and genre columns.
	 */
	public synchronized void insertAudioMedia(List<AudioData> list) {
		try {
			open();
			mDb.beginTransaction();

			for (AudioData audioData : list) {
				ContentValues values = getContentValues(audioData);

				mDb.insert(TABLE_MEDIA, null, values);
			}

			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	/**
	 * Same batch pattern as insertImageMedia; the VideoData overload adds the duration, width and
	 * height columns.
	 */
	public synchronized void insertVideoMedia(List<VideoData> list) {
		try {
			open();
			mDb.beginTransaction();

			for (VideoData videoData : list) {
				ContentValues values = getContentValues(videoData);

				mDb.insert(TABLE_MEDIA, null, values);
			}

			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 폴더의 데이터를 선택한다
	 * 
	 * @param udnList Server의 UDN List
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param folder 선택된 폴더
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getAllMediaDataFromFolder(
			List<String> udnList, int type, String folder, int start, int count, String order) {
		// The folder clause is later put in front of the local-or-listed-udn filter by
		// getAllMediaSelection; start and count are boxed so that paging is applied.
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getAllMediaData(udnList, type, appendSelection,
				Integer.valueOf(start), Integer.valueOf(count), order);
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 앨범의 데이터를 선택한다
	 * 
	 * @param udnList Server의 UDN List
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param album 선택된 앨범
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getAllMediaDataFromAlbum(
			List<String> udnList, int type, String album, int start, int count, String order) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getAllMediaData(udnList, type, appendSelection,
				Integer.valueOf(start), Integer.valueOf(count), order);
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 아티스트의 데이터를 선택한다
	 * 
	 * @param udnList Server의 UDN List
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param artist 선택된 아티스트
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getAllMediaDataFromArtist(
			List<String> udnList, int type, String artist, int start, int count, String order) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getAllMediaData(udnList, type, appendSelection,
				Integer.valueOf(start), Integer.valueOf(count), order);
	}

	/**
	 * UDN과 TYPE에 맞는 데이터를 선택한다
	 * 
	 * @param udnList Server의 UDN List
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getAllMediaData(List<String> udnList,
			int type, int start, int count, String order) {
		// Passes a null extra clause, so only the udn and type filters remain, with paging
		// applied.
		return getAllMediaData(udnList, type, null, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}
	
	/**
	 * UDN과 TYPE에 맞는 모든 데이터를 선택한다
	 * 
	 * @param udnList Server의 UDN List
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param column Mediadata column
	 * @param data search data
	 * @return MediaData List
	 */
	public synchronized List<MediaData> searchAllMediaData(List<String> udnList, int type, String column, String data, String order) {
		// The column name is inserted as written and only the search text is escaped. The text is
		// wrapped as '%text%' so that any row containing it matches.
		String appendSelection = column + " like " + "'%" + escape(data) + "%'";
		// Start and count are null, so getMediaData adds no LIMIT and every match is returned.
		return getAllMediaData(udnList, type, appendSelection, null, null, order);
	}

	/**
	 * Combines the all-media selection with the caller's extra clause and hands it to the shared
	 * row reader.
	 */
	private synchronized List<MediaData> getAllMediaData(List<String> udnList,
			int type, String appendSelection, Integer start, Integer count, String order) {
		String selection = getAllMediaSelection(udnList, type, appendSelection);
		return getMediaData(selection, start, count, order);
	}

	/**
	 * Local Media 중 선택된 폴더의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param folder 선택된 폴더
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getLocalMediaDataFromFolder(int type,
			String folder, int start, int count, String order) {
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getLocalMediaData(type, appendSelection, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}

	/**
	 * Local Media 중 선택된 앨범의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param album 선택된 앨범
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getLocalMediaDataFromAlbum(int type,
			String album, int start, int count, String order) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getLocalMediaData(type, appendSelection, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}

	/**
	 * Local Media 중 선택된 아티스트의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param artist 선택된 아티스트
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getLocalMediaDataFromArtist(int type,
			String artist, int start, int count, String order) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getLocalMediaData(type, appendSelection, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}
	
	/**
	 * Local Media 중 전체 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getLocalMediaData(int type, int start,
			int count, String order) {
		return getLocalMediaData(type, null, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}

	/**
	 * Local Media 중 검색 조건에 맞는 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param column Mediadata column
	 * @param data search data
	 */
	public synchronized List<MediaData> searchLocalMediaData(int type,
			String column, String data, String order) {
		String appendSelection = column + " like " + "'%" + escape(data) + "%'";
		return getLocalMediaData(type, appendSelection, null, null, order);
	}

	/**
	 * Works like the all-media variant but restricts rows to local_media = 1; a null start or
	 * count, as passed by searchLocalMediaData, disables paging.
	 */
	private synchronized List<MediaData> getLocalMediaData(int type,
			String appendSelection, Integer start, Integer count, String order) {
		String selection = getLocalMediaSelection(type, appendSelection);
		return getMediaData(selection, start, count, order);
	}

	/**
	 * TYPE에 맞는 Remote Media 중 선택된 폴더의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param udn Server의 UDN
	 * @param folder 선택된 폴더
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getRemoteMediaDataFromFolder(
			String udn, int type, String folder, int start, int count,
			String order) {
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getRemoteMediaData(udn, type, appendSelection, start, count,
				order);
	}

	/**
	 * TYPE에 맞는 Remote Media 중 선택된 앨범의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param udn Server의 UDN
	 * @param album 선택된 앨범
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getRemoteMediaDataFromAlbum(String udn,
			int type, String album, int start, int count, String order) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getRemoteMediaData(udn, type, appendSelection, start, count,
				order);
	}

	/**
	 * TYPE에 맞는 Remote Media 중 선택된 아티스트의 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param udn Server의 UDN
	 * @param artist 선택된 아티스트
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getRemoteMediaDataFromArtist(
			String udn, int type, String artist, int start, int count,
			String order) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getRemoteMediaData(udn, type, appendSelection, start, count,
				order);
	}

	/**
	 * TYPE에 맞는 Remote Media 중 전체 데이터를 선택한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param udn Server의 UDN
	 * @return MediaData List
	 */
	public synchronized List<MediaData> getRemoteMediaData(String udn,
			int type, int start, int count, String order) {
		return getRemoteMediaData(udn, type, null, start, count, order);
	}

	/**
	 * Unlike the local and all variants, this takes int start and count, so remote reads are
	 * always paged.
	 */
	private synchronized List<MediaData> getRemoteMediaData(String udn,
			int type, String appendSelection, int start, int count, String order) {
		String selection = getRemoteMediaSelection(udn, type, appendSelection);
		return getMediaData(selection, Integer.valueOf(start),
				Integer.valueOf(count), order);
	}

	/**
	 * Runs one query against the media table and turns each row into an image, audio or video
	 * object. Any error is logged and whatever was collected before it is returned, so callers get
	 * an empty list rather than an exception.
	 */
	private synchronized List<MediaData> getMediaData(String selection,
			Integer start, Integer count, String order) {
		List<MediaData> list = new ArrayList<MediaData>();

		try {
			open();

			// Paging is appended to the ORDER BY text. For example, order title ASC with start 40
			// and count 20 becomes title ASC limit 20 offset 40.
			if (start != null && count != null) {
				String limit = "limit " + count + " offset " + start;
				order = order + " " + limit;
			}

			// A null column list selects every column, because the row factories read the columns
			// they need by name.
			Cursor cursor = mDb.query(TABLE_MEDIA, null, selection, null, null,
					null, order);

			if (cursor != null) {
				// Rows are added in cursor order; the per-row reader returns null for a media_type
				// outside the three known ones, and that null is still added.
				while (cursor.moveToNext()) {
					MediaData mediaData = getMediaData(cursor);
					list.add(mediaData);
				}

				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return list;
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 폴더의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param folder 선택된 폴더
	 * @return 폴더의 데이터 개수
	 */
	public synchronized int getAllMediaCountFromFolder(List<String> udnList,
			int type, String folder) {
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getAllMediaCount(udnList, type, appendSelection);
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 앨범의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param album 선택된 앨범
	 * @return 앨범의 데이터 개수
	 */
	public synchronized int getAllMediaCountFromAlbum(List<String> udnList,
			int type, String album) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getAllMediaCount(udnList, type, appendSelection);
	}

	/**
	 * UDN과 TYPE에 맞는 선택된 아티스트의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @param artist 선택된 아티스트
	 * @return 아티스트의 데이터 개수
	 */
	public synchronized int getAllMediaCountFromArtist(List<String> udnList,
			int type, String artist) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getAllMediaCount(udnList, type, appendSelection);
	}

	/**
	 * UDN과 TYPE에 맞는 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @return 데이터의 개수
	 */
	public synchronized int getAllMediaCount(List<String> udnList, int type) {
		return getAllMediaCount(udnList, type, null);
	}

	private synchronized int getAllMediaCount(List<String> udnList, int type,
			String appendSelection) {
		String selection = getAllMediaSelection(udnList, type, appendSelection);
		return getCount(selection, null, false);
	}

	/**
	 * Local의 TYPE에 맞는 선택한 폴더의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param folder 선택된 폴더
	 * @return 폴더의 데이터 개수
	 */
	public synchronized int getLocalMediaCountFromFolder(int type, String folder) {
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getLocalMediaCount(type, appendSelection);
	}

	/**
	 * Local의 TYPE에 맞는 선택한 앨범의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param album 선택된 앨범
	 * @return 앨범의 데이터 개수
	 */
	public synchronized int getLocalMediaCountFromAlbum(int type, String album) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getLocalMediaCount(type, appendSelection);
	}

	/**
	 * Local의 TYPE에 맞는 선택한 아티스트의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param artist 선택된 아티스트
	 * @return 아티스트의 데이터 개수
	 */
	public synchronized int getLocalMediaCountFromArtist(int type, String artist) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getLocalMediaCount(type, appendSelection);
	}

	/**
	 * Local의 TYPE에 맞는 전체 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @return 전체 데이터의 개수
	 */
	public synchronized int getLocalMediaCount(int type) {
		return getLocalMediaCount(type, null);
	}

	private synchronized int getLocalMediaCount(int type, String appendSelection) {
		String selection = getLocalMediaSelection(type, appendSelection);
		return getCount(selection, null, false);
	}

	/**
	 * Remote TYPE에 맞는 선택한 폴더의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param udn 선택한 서버의 UDN
	 * @param folder 선택한 폴더
	 * @return 폴더의 데이터 개수
	 */
	public synchronized int getRemoteMediaCountFromFolder(String udn, int type,
			String folder) {
		String appendSelection = "folder" + " = " + "'" + escape(folder) + "'";
		return getRemoteMediaCount(udn, type, appendSelection);
	}

	/**
	 * Remote TYPE에 맞는 선택한 앨범의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param udn 선택한 서버의 UDN
	 * @param album 선택한 앨범
	 * @return 앨범의 데이터 개수
	 */
	public synchronized int getRemoteMediaCountFromAlbum(String udn, int type,
			String album) {
		String appendSelection = "album" + " = " + "'" + escape(album) + "'";
		return getRemoteMediaCount(udn, type, appendSelection);
	}

	/**
	 * Remote TYPE에 맞는 선택한 아티스트의 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @param udn 선택한 서버의 UDN
	 * @param artist 선택한 아티스트
	 * @return 아티스트의 데이터 개수
	 */
	public synchronized int getRemoteMediaCountFromArtist(String udn,
			int type, String artist) {
		String appendSelection = "artist" + " = " + "'" + escape(artist) + "'";
		return getRemoteMediaCount(udn, type, appendSelection);
	}

	/**
	 * Remote TYPE에 맞는 전체 데이터 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3, All = 0
	 * @return 전체 데이터의 개수
	 */
	public synchronized int getRemoteMediaCount(String udn, int type) {
		return getRemoteMediaCount(udn, type, null);
	}

	private synchronized int getRemoteMediaCount(String udn, int type,
			String appendSelection) {
		String selection = getRemoteMediaSelection(udn, type, appendSelection);
		return getCount(selection, null, false);
	}

	/**
	 * UDN과 TYPE에 맞는 폴더 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더명 List
	 */
	public synchronized List<FolderData> getAllFolderData(
			List<String> udnList, int type, int start, int count) {

		String selection = getAllMediaSelection(udnList, type, null);
		return getFolderData(selection, start, count);
	}

	/**
	 * Local의 TYPE에 맞는 폴더 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더명 List
	 */
	public synchronized List<FolderData> getLocalFolderData(int type, int start,
			int count) {
		String selection = getLocalMediaSelection(type, null);
		return getFolderData(selection, start, count);
	}

	/**
	 * Remote의 TYPE에 맞는 폴더 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더명 List
	 */
	public synchronized List<FolderData> getRemoteFolderData(String udn,
			int type, int start, int count) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getFolderData(selection, start, count);
	}

	/**
	 * Lists distinct folders under the selection and attaches to each the number of rows it holds.
	 * The count query runs on the same open database while the outer cursor is still being read.
	 */
	public synchronized List<FolderData> getFolderData(String selection,
			Integer start, Integer count) {
		List<FolderData> list = new ArrayList<FolderData>();

		try {
			open();

			// Without paging, order stays null and SQLite returns groups in its own order. With
			// paging, the folders are sorted by add_date, newest first.
			String order = null;
			if (start != null && count != null) {
				order = "add_date" + " DESC";
				String limit = "limit " + count + " offset " + start;
				order = order + " " + limit;
			}

			// Grouping by folder gives one row per distinct folder value, and FolderData is built
			// from that row.
			Cursor cursor = mDb.query(TABLE_MEDIA, null, selection, null,
					"folder", null, order);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					FolderData folderData = FolderData
							.newInsranceFromLocalDatabase(cursor);

					// Each folder's count is built from the outer selection, wrapped in
					// parentheses, plus an equality on that folder. For example, local_media = 1
					// AND media_type = 1 becomes (local_media = 1 AND media_type = 1) AND folder =
					// 'Camera'.
					String folder = folderData.getFolder();
					String appendSelection = "folder" + " = " + "'" + escape(folder)
							+ "'";

					String newSelection = "(" + selection + ")" + " AND "
							+ appendSelection;

					// nested = true makes getCount reuse this method's open mDb. Calling open or
					// close there would replace or close the helper while the outer cursor is
					// still being read.
					int mediaCount = getCount(newSelection, null, true);
					folderData.setMediaCount(mediaCount);

					list.add(folderData);
				}

				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return list;
	}

	/**
	 * UDN과 TYPE에 맞는 앨범 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범명 List
	 */
	public synchronized List<AlbumData> getAllAlbumData(
			List<String> udnList, int type, int start, int count) {
		String selection = getAllMediaSelection(udnList, type, null);
		return getAlbumData(selection, start, count);
	}

	/**
	 * Local의 TYPE에 맞는 앨범 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범명 List
	 */
	public synchronized List<AlbumData> getLocalAlbumData(int type, int start,
			int count) {
		String selection = getLocalMediaSelection(type, null);
		return getAlbumData(selection, start, count);
	}

	/**
	 * Remote의 TYPE에 맞는 앨범 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범명 List
	 */
	public synchronized List<AlbumData> getRemoteAlbumData(String udn,
			int type, int start, int count) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getAlbumData(selection, start, count);
	}

	/**
	 * Same structure as getFolderData, but it groups by album and, when paged, sorts album names
	 * in ascending order.
	 */
	public synchronized List<AlbumData> getAlbumData(String selection,
			Integer start, Integer count) {
		List<AlbumData> list = new ArrayList<AlbumData>();

		try {
			open();

			String order = null;
			if (start != null && count != null) {
				order = "album" + " ASC";
				String limit = "limit " + count + " offset " + start;
				order = order + " " + limit;
			}

			// Grouping by album yields one row per distinct album, and AlbumData reads it from
			// that row.
			Cursor cursor = mDb.query(TABLE_MEDIA, null, selection, null,
					"album", null, order);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					AlbumData albumData = AlbumData
							.newInsranceFromLocalDatabase(cursor);

					String album = albumData.getAlbum();
					String appendSelection = "album" + " = " + "'" + escape(album)
							+ "'";

					String newSelection = "(" + selection + ")" + " AND "
							+ appendSelection;

					// Reuses the open connection, as getFolderData does, to count the rows of this
					// album within the outer selection.
					int mediaCount = getCount(newSelection, null, true);
					albumData.setMediaCount(mediaCount);

					list.add(albumData);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return list;
	}

	/**
	 * UDN과 TYPE에 맞는 아티스트 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명 List
	 */
	public synchronized List<ArtistData> getAllArtistData(
			List<String> udnList, int type, int start, int count) {
		String selection = getAllMediaSelection(udnList, type, null);
		return getArtistData(selection, start, count);
	}

	/**
	 * Local의 TYPE에 맞는 아티스트 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명 List
	 */
	public synchronized List<ArtistData> getLocalArtistData(int type,
			int start, int count) {
		String selection = getLocalMediaSelection(type, null);
		return getArtistData(selection, start, count);
	}

	/**
	 * Remote의 TYPE에 맞는 아티스트 리스트를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명 List
	 */
	public synchronized List<ArtistData> getRemoteArtistData(String udn,
			int type, int start, int count) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getArtistData(selection, start, count);
	}

	/**
	 * Same structure as getFolderData, but it groups by artist and, when paged, sorts artist names
	 * in ascending order.
	 */
	public synchronized List<ArtistData> getArtistData(String selection,
			Integer start, Integer count) {
		List<ArtistData> list = new ArrayList<ArtistData>();

		try {
			open();

			String order = null;
			if (start != null && count != null) {
				order = "artist" + " ASC";
				String limit = "limit " + count + " offset " + start;
				order = order + " " + limit;
			}

			// Grouping by artist yields one row per distinct artist value under the selection.
			Cursor cursor = mDb.query(TABLE_MEDIA, null, selection, null,
					"artist", null, order);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					ArtistData artistData = ArtistData
							.newInsranceFromLocalDatabase(cursor);

					String artist = artistData.getArtist();
					String appendSelection = "artist" + " = " + "'" + escape(artist)
							+ "'";

					String newSelection = "(" + selection + ")" + " AND "
							+ appendSelection;

					// The per-artist count runs nested on the already-open database, so the outer
					// cursor's connection stays open.
					int mediaCount = getCount(newSelection, null, true);
					artistData.setMediaCount(mediaCount);

					list.add(artistData);
				}

				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return list;
	}

	/**
	 * UDN과 TYPE에 맞는 폴더 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더의 개수
	 */
	public synchronized int getAllFolderCount(List<String> udnList, int type) {
		String selection = getAllMediaSelection(udnList, type, null);
		return getFolderCount(selection);
	}

	/**
	 * Local의 TYPE에 맞는 폴더 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더의 개수
	 */
	public synchronized int getLocalFolderCount(int type) {
		String selection = getLocalMediaSelection(type, null);
		return getFolderCount(selection);
	}

	/**
	 * Remote의 TYPE에 맞는 폴더 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 폴더의 개수
	 */
	public synchronized int getRemoteFolderCount(String udn, int type) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getFolderCount(selection);
	}

	/**
	 * Passing folder as the group column makes getCount return the number of distinct folders, not
	 * the number of rows.
	 */
	private synchronized int getFolderCount(String selection) {
		return getCount(selection, "folder", false);
	}

	/**
	 * UDN과 TYPE에 맞는 앨범 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범의 개수
	 */
	public synchronized int getAllAlbumCount(List<String> udnList, int type) {
		String selection = getAllMediaSelection(udnList, type, null);
		return getAlbumCount(selection);
	}

	/**
	 * Local의 TYPE에 맞는 앨범 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범의 개수
	 */
	public synchronized int getLocalAlbumCount(int type) {
		String selection = getLocalMediaSelection(type, null);
		return getAlbumCount(selection);
	}

	/**
	 * Remote의 TYPE에 맞는 앨범 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 앨범의 개수
	 */
	public synchronized int getRemoteAlbumCount(String udn, int type) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getAlbumCount(selection);
	}

	/**
	 * Counts distinct album values under the selection through the grouped path of getCount.
	 */
	private synchronized int getAlbumCount(String selection) {
		return getCount(selection, "album", false);
	}

	/**
	 * UDN과 TYPE에 맞는 아티스트 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명의 개수
	 */
	public synchronized int getAllArtistCount(List<String> udnList, int type) {
		String selection = getAllMediaSelection(udnList, type, null);
		return getArtistCount(selection);
	}

	/**
	 * Local의 TYPE에 맞는 아티스트 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명의 개수
	 */
	public synchronized int getLocalArtistCount(int type) {
		String selection = getLocalMediaSelection(type, null);
		return getArtistCount(selection);
	}

	/**
	 * Remote의 TYPE에 맞는 아티스트 개수를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 아티스트명의 개수
	 */
	public synchronized int getRemoteArtistCount(String udn, int type) {
		String selection = getRemoteMediaSelection(udn, type, null);
		return getArtistCount(selection);
	}

	/**
	 * Counts distinct artist values under the selection through the grouped path of getCount.
	 */
	private synchronized int getArtistCount(String selection) {
		return getCount(selection, "artist", false);
	}
	
	/**
	 * Local의 TYPE에 맞는 데이터의 총 크기를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 데이터의 총 크기
	 */
	public synchronized long getLocalFileSize(int type) {
		// Stays 0 if the query throws or returns no row.
		long sum = 0;

		try {
			open();

			String selection = "local_media" + " = " + 1 + " AND "
					+ "media_type" + " = " + type;
			// The aggregate returns a single row whose first column holds the total filesize of
			// the matching local rows of the given type.
			String[] columns = new String[] { "Sum(filesize)" };

			Cursor cursor = mDb.query(TABLE_MEDIA, columns, selection, null,
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					sum = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return sum;
	}

	/**
	 * Remote의 TYPE에 맞는 데이터의 총 크기를 전달한다.
	 * 
	 * @param type IMAGE = 1, AUDIO = 2, VIDEO = 3
	 * @return 데이터의 총 크기
	 */
	public synchronized long getRemoteFileSize(String udn, int type) {
		// Same sum as getLocalFileSize, but over the remote rows of one server; any error leaves
		// the result at 0.
		long sum = 0;

		try {
			open();

			String selection = "local_media" + " = " + 0 + " AND "
					+ "media_type" + " = " + type + " AND " + "udn" + " = "
					+ "'" + escape(udn) + "'";

			String[] columns = new String[] { "Sum(filesize)" };

			Cursor cursor = mDb.query(TABLE_MEDIA, columns, selection, null,
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					sum = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return sum;
	}

	public synchronized boolean isRemoteReceive(String udn) {
		// Defaults to true, so a udn with no device row, or a failed query, counts as receiving.
		boolean receive = true;

		try {
			open();

			String selection = "udn" + " = " + "'" + escape(udn) + "'";

			Cursor cursor = mDb.query(TABLE_DEVICE, null, selection, null,
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					// Only the stored value 1 means true; any other stored number reads as false.
					int value = cursor.getInt(cursor.getColumnIndex("receive"));
					if (value == 1) {
						receive = true;
					} else {
						receive = false;
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}

		return receive;
	}

	/**
	 * Stores or replaces the receive flag for a udn; a failure is only logged.
	 */
	public synchronized void insertRemoteReceive(String udn, boolean receive) {
		try {
			open();

			ContentValues values = new ContentValues(2);
			values.put("udn", udn);
			values.put("receive", receive);

			// With CONFLICT_REPLACE, a row that clashes with this one under the table's
			// constraints is removed before the insert, so writing the same udn again can update
			// its flag instead of failing.
			mDb.insertWithOnConflict(TABLE_DEVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			close();
		}
	}

	/**
	 * Returns either the number of matching rows or, when groupBy is set, the number of distinct
	 * values of that column. nested tells it to use the caller's open mDb instead of opening and
	 * closing its own.
	 */
	private synchronized int getCount(String selection, String groupBy,
			boolean nested) {
		int count = 0;

		try {
			// The top-level count paths pass false, so they open and close here. The group-list
			// loops pass true, because they are still reading a cursor on the current connection.
			if (!nested) {
				open();
			}

			// With a group column, the projection is that column, so the query returns one row per
			// distinct value. Otherwise, count(*) returns a single row holding the total.
			String columns = "count(*)";
			if (!TextUtils.isEmpty(groupBy)) {
				columns = groupBy;
			}

			String[] projection = new String[] { columns };

			Cursor cursor = mDb.query(TABLE_MEDIA, projection, selection, null,
					groupBy, null, null);

			if (cursor != null) {
				// Ungrouped: the total is read from the first column of the single row. Grouped:
				// the cursor's row count is the number of groups. For example, folders A, A and B
				// give 2.
				if (TextUtils.isEmpty(groupBy)) {
					if (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
				} else {
					count = cursor.getCount();
				}

				cursor.close();
			}
		} catch (Exception e) {
			Trace.Error(e.toString());
		} finally {
			// Mirrors the open above, so a nested call leaves the outer method's helper and
			// database open.
			if (!nested) {
				close();
			}
		}

		return count;
	}

	/**
	 * Builds the filter for local rows of every kind plus remote rows from the listed servers. For
	 * example, udns u1 and u2 with type 3 give (local_media = 1 OR udn IN ('u1','u2')) AND
	 * media_type = 3.
	 */
	private String getAllMediaSelection(List<String> udnList, int type,
			String appendSelection) {
		StringBuilder buf = new StringBuilder();
		// Each udn is escaped, quoted and followed by a comma, and the comma after the last one is
		// then dropped. With a null or empty list, the IN list is written empty.
		if (udnList != null) {
			for (String udn : udnList) {
				buf.append("'").append(escape(udn)).append("',");
			}
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.length() - 1); // 마지막 ',' 지운다.
			}
		}
		// The OR is wrapped in parentheses, so the type clause added below applies to both the
		// local and the remote rows.
		String selection = "(" + "local_media" + " = "
				+ 1 + " OR " + "udn" + " IN ("
				+ buf.toString() + "))";

		// Type 0 adds no media_type clause, so all media types match.
		if (type != 0) {
			selection = selection + " AND " + "media_type" + " = " + type;
		}

		// The extra clause goes in front, and the base filter is wrapped in parentheses, so the OR
		// inside cannot bind to the extra clause.
		if (!TextUtils.isEmpty(appendSelection)) {
			selection = appendSelection + " AND " + "(" + selection + ")";
		}

		return selection;
	}

	/**
	 * Filters to local rows, optionally by type and an extra clause. For example, type 1 with
	 * folder = 'A' gives folder = 'A' AND (local_media = 1 AND media_type = 1).
	 */
	private String getLocalMediaSelection(int type, String appendSelection) {
		String selection = "local_media" + " = "
				+ 1;

		if (type != 0) {
			selection = selection + " AND " + "media_type" + " = " + type;
		}

		if (!TextUtils.isEmpty(appendSelection)) {
			selection = appendSelection + " AND " + "(" + selection + ")";
		}

		return selection;
	}

	/**
	 * Filters to remote rows of one server, identified by its escaped udn. The type and extra
	 * clauses follow the same rules as the local variant.
	 */
	private String getRemoteMediaSelection(String udn, int type,
			String appendSelection) {
		String selection = "local_media" + " = "
				+ 0 + " AND " + "udn = " + "'"
				+ escape(udn) + "'";

		if (type != 0) {
			selection = selection + " AND " + "media_type" + " = " + type;
		}

		if (!TextUtils.isEmpty(appendSelection)) {
			selection = appendSelection + " AND " + "(" + selection + ")";
		}

		return selection;
	}

	/**
	 * Picks the factory from the row's media_type column; each factory reads the remaining columns
	 * from the same cursor position.
	 */
	private MediaData getMediaData(Cursor cursor) {
		MediaData mediaData = null;

		int type = cursor.getInt(cursor.getColumnIndex("media_type"));

		// A type outside the three cases leaves mediaData null.
		switch (type) {
		case MediaConstant.MEDIA_TYPE_IMAGE:
			mediaData = ImageData.newInstanceFromLocalDatabase(cursor);
			break;

		case MediaConstant.MEDIA_TYPE_AUDIO:
			mediaData = AudioData.newInstanceFromLocalDatabase(cursor);
			break;

		case MediaConstant.MEDIA_TYPE_VIDEO:
			mediaData = VideoData.newInstanceFromLocalDatabase(cursor);
			break;
		}

		return mediaData;
	}

	/**
	 * Writes the columns shared by every media kind; the typed overloads call this first and then
	 * add their own columns to the same ContentValues.
	 */
	private ContentValues getContentValues(MediaData media) {
		ContentValues values = new ContentValues();

		long mediaId = media.getMediaId();
		int mediaType = media.getMediaType();
		String udn = media.getUDN();
		String title = media.getTitle();
		String mimeType = media.getMimeType();
		long fileSize = media.getFileSize();
		String location = media.getLocation();
		long addDate = media.getAddDate();
		boolean isLocalMedia = media.isLocalMedia();
		String folder = media.getFolder();

		values.put("media_id", Long.valueOf(mediaId));
		values.put("media_type", Integer.valueOf(mediaType));
		values.put("udn", udn);
		values.put("title", title);
		values.put("mimetype", mimeType);
		values.put("folder", folder);
		values.put("filesize", Long.valueOf(fileSize));
		values.put("location", location);
		values.put("add_date", Long.valueOf(addDate));
		// The boolean is stored as 1 or 0, which are the values every local and remote selection
		// compares against.
		values.put("local_media", Integer.valueOf(isLocalMedia ? 1 : 0));

		return values;
	}

	private ContentValues getContentValues(ImageData image) {
		// The cast makes the call resolve to the MediaData overload; without it, the call would
		// resolve to this same method and recurse.
		ContentValues values = getContentValues((MediaData) image);

		int width = image.getWidth();
		int height = image.getHeight();

		values.put("width", Integer.valueOf(width));
		values.put("height", Integer.valueOf(height));

		return values;
	}

	/**
	 * Adds the audio tag columns; album and artist are the columns that the album and artist
	 * grouping and counts read.
	 */
	private ContentValues getContentValues(AudioData audio) {
		ContentValues values = getContentValues((MediaData) audio);

		String album = audio.getAlbum();
		String artist = audio.getArtist();
		int track = audio.getTrack();
		long duration = audio.getDuration();
		String genre = audio.getGenre();

		values.put("album", album);
		values.put("artist", artist);
		values.put("track", Integer.valueOf(track));
		values.put("duration", Long.valueOf(duration));
		values.put("genre", genre);

		return values;
	}

	/**
	 * Adds the video columns on top of the base media columns; the album and artist columns stay
	 * unset.
	 */
	private ContentValues getContentValues(VideoData video) {
		ContentValues values = getContentValues((MediaData) video);

		long duration = video.getDuration();
		int width = video.getWidth();
		int height = video.getHeight();

		values.put("duration", Long.valueOf(duration));
		values.put("width", Integer.valueOf(width));
		values.put("height", Integer.valueOf(height));

		return values;
	}

	/**
	 * Builds the revision row from the three per-type revision numbers and the udn that
	 * getRevision and deleteRevision filter on.
	 */
	private ContentValues getContentValues(RevisionData revision) {
		ContentValues values = new ContentValues();

		long imageRevision = revision.getImageRevision();
		long audioRevision = revision.getAudioRevision();
		long videoRevision = revision.getVideoRevision();
		String udn = revision.getUdn();

		values.put("image_revision", Long.valueOf(imageRevision));
		values.put("audio_revision", Long.valueOf(audioRevision));
		values.put("video_revision", Long.valueOf(videoRevision));
		values.put("udn", udn);

		return values;
	}

	/**
	 * Set by prepare and cleared by release; open passes it to the helper, so it must be non-null
	 * whenever a query runs.
	 */
	private Context mContext;

	/**
	 * Replaced on every open and set to null on close; it is shared by all methods, and the
	 * synchronized methods keep one user at a time.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * The writable database from the latest open; nested getCount calls read it directly instead
	 * of opening their own.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Database OPEN, CLOSE, CREATE, UPGRADE를 담당하는 클래스
	 *
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Opens the database file that prepare copied from the assets, under the fixed name and
		 * version.
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Left empty because the tables come from the copied asset file; nothing is created here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		
		}

		/**
		 * Left empty, so moving to a new DATABASE_VERSION keeps the existing tables exactly as
		 * they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		}
	}
}
