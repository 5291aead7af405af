/*
 * Answers media-server requests with a plain path string. It logs every request header, parameter
 * and upload entry through Trace.Error, turns the URI into a command by removing the first slash
 * and URL-decoding it, and dispatches on the command's prefix to a MediaStore lookup. The handlers
 * cover item, thumbnail and subtitle commands for images, audio and video; each queries the
 * external content provider through the application's ContentResolver and closes its cursor. A
 * found file is returned as its filesystem path, and any miss becomes an empty string rather than
 * null.
 */
package com.lge.lgsmartshare.server;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Properties;

public class HttpResponder {
	/**
	 * header, params and files must be non-null, because each is enumerated before anything else
	 * runs. For "/video-item-15", the command is "video-item-15" and the reply is that video's
	 * DATA path.
	 */
	public String responseFile(String uri, String method, Properties header, Properties params, Properties files) {
		Enumeration e = header.propertyNames();
        while (e.hasMoreElements()) {
            String value = (String) e.nextElement();
            Trace.Error("  HEADER: '" + value + "' = '" + header.getProperty(value) + "'");
        }
        e = params.propertyNames();
        while (e.hasMoreElements()) {
            String value = (String) e.nextElement();
            Trace.Error("  PARMS: '" + value + "' = '" + params.getProperty(value) + "'");
        }
        e = files.propertyNames();
        while (e.hasMoreElements()) {
            String value = (String) e.nextElement();
            Trace.Error("  UPLOADED: '" + value + "' = '" + files.getProperty(value) + "'");
        }

        String command = uri.replaceFirst("/", "");
        try {
            command = URLDecoder.decode(command, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            command = URLDecoder.decode(command);
        }
        String newUri = null;

        SmartShareApplication application = SmartShareApplication.getInstance();
        ContentResolver cr = application.getContentResolver();
        
        if(command.startsWith("image-item-")) {
            newUri = getImageUri(cr, command);
        } else if(command.startsWith("audio-item-")) {
            newUri = getAudioUri(cr, command);
        } else if(command.startsWith("video-item-")) {
            newUri = getVideoUri(cr, command);
        } else if(command.startsWith("image-thumb-item-")) {
            newUri = getImageThumbUri(cr, command);
        } else if(command.startsWith("audio-thumb-item-")) {
            newUri = getAudioThumbUri(cr, command);
        } else if(command.startsWith("video-thumb-item-")) {
            newUri = getVideoThumbUri(cr, command);
        } else if(command.startsWith("video-subtitle-item-")) {
            newUri = getVideoSubtitleUri(cr, command);
        } else if(command.startsWith("connection-ping")) {
            newUri = "";
        }
        
        
        // Null from a handler or from an unmatched prefix is turned into an empty string here, so
        // responseFile never returns null.
        if(newUri == null) {
            newUri = "";
        }
        
        Trace.Error("Request Command : " + command +" Response :: " + newUri);

		return newUri;		
	}
	
	/**
	 * Unlike HttpFile, these lookups return only the DATA path, with no MIME type. The id after
	 * the prefix is bound as a selection argument, and only the first row is read.
	 */
	private String getImageUri(ContentResolver cr, String command) {
        int prefixIndex = "image-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Images.Media.DATA };
        String mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaUri = cursor.getString(0);
            }
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Audio and video use the same single-row DATA lookup against their own tables.
     */
    private String getAudioUri(ContentResolver cr, String command) {
        int prefixIndex = "audio-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Audio.Media.DATA };
        String mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaUri = cursor.getString(0);
            }
            cursor.close();
        }
        return mediaUri;
    }

    private String getVideoUri(ContentResolver cr, String command) {
        int prefixIndex = "video-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Video.Media.DATA };
        String mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaUri = cursor.getString(0);
            }
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Gets the video's path from getVideoUri by rebuilding a video-item- command from the same id,
     * then derives the subtitle location from that path with Utils.
     */
    private String getVideoSubtitleUri(ContentResolver cr, String command) {
        int prefixIndex = "video-subtitle-item-".length();
        String itemId = command.substring(prefixIndex);

        String videoUri = getVideoUri(cr, "video-item-" + itemId);
        
        return Utils.getLocalSubtitleLocation(videoUri);
    }

    /**
     * Returns the first thumbnail row whose path is non-empty and exists on disk, and logs the
     * result. Unlike HttpFile, nothing is generated when no thumbnail is found.
     */
    private String getImageThumbUri(ContentResolver cr, String command) {
        int prefixIndex = "image-thumb-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Images.Thumbnails.DATA };
        String mediaUri = null;

        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, "image_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String thumbPath = cursor.getString(0);
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    mediaUri = thumbPath;
                    break;
                }
            }
            cursor.close();
        }
        Trace.Error("Load Find Thumbnail Path :: " + mediaUri);

        return mediaUri;
    }

    /**
     * Looks up the track's ALBUM_ID, then the album's ALBUM_ART, keeping the first path that
     * exists. A missing track or album gives null, which responseFile turns into an empty string.
     */
    private String getAudioThumbUri(ContentResolver cr, String command) {
        int prefixIndex = "audio-thumb-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] audioProjection = { MediaStore.Audio.Media.ALBUM_ID };
        String[] albumProjection = null;
        String mediaUri = null;

        long albumId = -1;

        Cursor audioCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, "_id = ?", new String[] { itemId }, null);
        if (audioCursor != null) {
            if(audioCursor.moveToNext()) {
                albumId = audioCursor.getLong(0);
                albumProjection = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
                Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("limit", "1")
                        .build();
                Cursor albumCursor = cr.query(uri, albumProjection, "_id = " + albumId, null, null);
                if (albumCursor != null) {
                    while (albumCursor.moveToNext()) {
                        String albumArtPath = albumCursor.getString(0);
                        if (!TextUtils.isEmpty(albumArtPath) && new File(albumArtPath).exists()) {
                            mediaUri = albumArtPath;
                            break;
                        }
                    }
                    albumCursor.close();
                }
            }
            audioCursor.close();
        }

        return mediaUri;
    }

    /**
     * Video thumbnails are matched on video_id and filtered the same way as image thumbnails.
     * Returns null when no listed file exists.
     */
    private String getVideoThumbUri(ContentResolver cr, String command) {
        int prefixIndex = "video-thumb-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Video.Thumbnails.DATA };
        String mediaUri = null;

        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, "video_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String thumbPath = cursor.getString(0);
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    mediaUri = thumbPath;
                    break;
                }
            }
            cursor.close();
        }

        return mediaUri;
    }
}
