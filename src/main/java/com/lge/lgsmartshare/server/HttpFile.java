/*
 * Resolves request paths from the embedded media server into local MediaStore files and thumbnail
 * paths. Both interface methods first strip a slash and URL-decode the path into a command, then
 * pick a handler by its prefix: image-item-, audio-item-, video-item- or video-subtitle-item- for
 * files, and the -thumb-item- forms for thumbnails. Each handler treats the rest of the command as
 * a MediaStore row id, queries the external content provider through the application's
 * ContentResolver, and closes its cursor before returning. Lookups that find nothing yield null,
 * except that image thumbnails absent from MediaStore are rendered into a JPEG cache file where
 * possible.
 */
package com.lge.lgsmartshare.server;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.constant.FilePathConstant;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.alralia.lib.mediaserver.HttpMediaServer;

public class HttpFile implements HttpMediaServer.IHttpFile {

    /**
     * replaceFirst takes a regex and removes only the first slash, so "/image-item-42" becomes
     * "image-item-42". Percent escapes are then decoded as UTF-8, and the one-argument decode is
     * the fallback if that charset name is rejected.
     */
    private String getCommandByUrl(String url) {
        String command = url.replaceFirst("/", "");
        try {
            command = URLDecoder.decode(command, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            command = URLDecoder.decode(command);
        }
        return command;
    }

    /**
     * The prefixes do not overlap, since video-subtitle-item- does not start with video-item-, so
     * the order of the checks does not change the result. Returns null when no prefix matches or
     * the handler finds nothing; otherwise the result carries a path and a MIME type.
     */
    @Override
    public HttpMediaServer.LocalFileInfo getFileInfoByUrl(String url) {
        HttpMediaServer.LocalFileInfo fileInfo = null;

        String command = getCommandByUrl(url);

        SmartShareApplication application = SmartShareApplication.getInstance();
        ContentResolver cr = application.getContentResolver();

        if(command.startsWith("image-item-")) {
            fileInfo = getImageUri(cr, command);
        } else if(command.startsWith("audio-item-")) {
            fileInfo = getAudioUri(cr, command);
        } else if(command.startsWith("video-item-")) {
            fileInfo = getVideoUri(cr, command);
        } else if(command.startsWith("video-subtitle-item-")) {
            fileInfo = getVideoSubtitleUri(cr, command);
        } 

        return fileInfo;
    }

    /**
     * The id is bound as a selection argument. For "image-item-42", the substring after the
     * 11-character prefix is "42". Only the first matching row is used, giving its DATA path and
     * stored MIME type.
     */
    private HttpMediaServer.LocalFileInfo getImageUri(ContentResolver cr, String command) {
        int prefixIndex = "image-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
        HttpMediaServer.LocalFileInfo mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaUri = new HttpMediaServer.LocalFileInfo();
                mediaUri.setPath(cursor.getString(0));
                mediaUri.setMimeType(cursor.getString(1));
            }
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Same lookup as for images, but against the audio table: column 0 is the file path and column
     * 1 is the MediaStore MIME type.
     */
    private HttpMediaServer.LocalFileInfo getAudioUri(ContentResolver cr, String command) {
        int prefixIndex = "audio-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE };
        HttpMediaServer.LocalFileInfo mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                mediaUri = new HttpMediaServer.LocalFileInfo();
                mediaUri.setPath(cursor.getString(0));
                mediaUri.setMimeType(cursor.getString(1));
            }
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Unlike images and audio, the MIME type is fixed to application/octet-stream instead of read
     * from MediaStore; only the DATA path comes from the row.
     */
    private HttpMediaServer.LocalFileInfo getVideoUri(ContentResolver cr, String command) {
        int prefixIndex = "video-item-".length();
        String itemId = command.substring(prefixIndex);

        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE };
        HttpMediaServer.LocalFileInfo mediaUri = null;
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[] { itemId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mediaUri = new HttpMediaServer.LocalFileInfo();
                mediaUri.setPath(cursor.getString(0));
                mediaUri.setMimeType("application/octet-stream");
            }
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Rebuilds a video-item- command from the same id to get the video's path, asks Utils for the
     * subtitle location derived from it, and labels the result text/plain. An id with no video row
     * gives null.
     */
    private HttpMediaServer.LocalFileInfo getVideoSubtitleUri(ContentResolver cr, String command) {
        int prefixIndex = "video-subtitle-item-".length();
        String itemId = command.substring(prefixIndex);

        HttpMediaServer.LocalFileInfo reValue = null;
        HttpMediaServer.LocalFileInfo videoInfo = getVideoUri(cr,"video-item-" + itemId);
        
        if (videoInfo!=null) {
        	String videoUri = getVideoUri(cr,"video-item-" + itemId).getPath();
        	
        	reValue = new HttpMediaServer.LocalFileInfo();
        	reValue.setPath(Utils.getLocalSubtitleLocation(videoUri));
        	reValue.setMimeType("text/plain");
        }

        return reValue;
    }
    
    /**
     * Returns a filesystem path rather than a LocalFileInfo. Returns null when the prefix is
     * unknown or no thumbnail is found or made.
     */
    @Override
    public String getThumbnail(String url) {
        String command = getCommandByUrl(url);

        String newUri = null;

        SmartShareApplication application = SmartShareApplication.getInstance();
        ContentResolver cr = application.getContentResolver();
        
        if(command.startsWith("image-thumb-item-")) {
            newUri = getImageThumbUri(cr, command);
        } else if(command.startsWith("audio-thumb-item-")) {
            newUri = getAudioThumbUri(cr, command);
        } else if(command.startsWith("video-thumb-item-")) {
            newUri = getVideoThumbUri(cr, command);
        }
        return newUri;
    }
    
    /**
     * Walks every thumbnail row for the image and keeps the first path that is non-empty and
     * exists on disk, skipping rows whose file is absent.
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
        
        // no stored thumbnail: generate one into the thumbnail cache directory
        if(mediaUri == null) {
            // The cache file is named localImage_ plus the id, for example localImage_42 in
            // DIR_THUMB_PATH. An existing file is reused without re-rendering; otherwise the
            // loaded bitmap is written as JPEG at quality 70.
            FileOutputStream bos = null; 
            try {
                File f = new File(FilePathConstant.DIR_THUMB_PATH, "localImage_"+itemId);
                if(!f.exists()) {
                    // Long.valueOf throws for a non-numeric id. That and any other exception are
                    // swallowed by the catch, which leaves mediaUri null because the path is
                    // assigned only after the block succeeds.
                    Bitmap bmp = LocalThumbnailLoader.getInstance().loadThumbnail(SmartShareApplication.getInstance().getApplicationContext(), MediaConstant.MEDIA_TYPE_IMAGE, Long.valueOf(itemId));
                    if(bmp != null) {
                        f.createNewFile();
                        bos = new FileOutputStream(f);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    }
                    bmp.recycle();
                }
                mediaUri = f.getPath();
            } catch (Exception e) {
               
            }finally {
                // Closing in finally releases the file handle even when the loader or compress
                // throws. A failing close is ignored.
                try{
                    if(bos != null) {
                        bos.close() ;
                    }
                }catch (IOException e) { }
            }
      	}

        return mediaUri;
    }

    /**
     * Two-step lookup: the audio row gives its ALBUM_ID, then the albums table is queried for that
     * album's ALBUM_ART path. The loop keeps only the first path that is non-empty and exists. If
     * there is no audio row, no album query runs and the result is null.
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
                // albumId is a long read from the cursor, so concatenating it gives a numeric
                // selection such as "_id = 7".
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
     * Same search as for images, but against video thumbnails keyed by video_id. Nothing is
     * generated here, so a missing thumbnail returns null.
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
