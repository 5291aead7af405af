/*
 * Static helpers for finding and addressing media: the MediaStore file path of an image, and HTTP
 * URLs for items, thumbnails and subtitles built from a server address, a type-specific path and
 * the media id. Local URLs use this device's IP with a fixed port. Remote ones take the address of
 * the device that DeviceManager finds for the media's UDN and fall back to the metadata's base
 * URL. Also finds subtitle files beside a local video, converts between playlist and audio lists,
 * reads system properties by reflection, reinterprets Latin-1 text as UTF-8 and converts dp to
 * pixels.
 */
package com.lge.lgsmartshare.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.manager.DeviceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.alralia.rhyme.player.RhymePlayerItem;

import org.cybergarage.upnp.LocalHostManager;

public class Utils {
    public static final int HTTP_PORT = 4030;

    /**
     * private constructor for escape of creating object
     */
    private Utils() {

    }

    /**
     * Only images are looked up; other media types, a missing row or a null cursor give null. The
     * id is appended to the external images content URI, and the DATA column of the first row is
     * read.
     */
    public static String getLocalMediaFilePath(Context context, MetaData metaData) {
        int mediaType = metaData.getMediaType();
        long mediaId = metaData.getMediaId();
        String filePath = null;

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = null;
        Uri uri = null;
        switch (mediaType) {
        case MediaConstant.MEDIA_TYPE_IMAGE:
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
            cursor = cr.query(uri, new String[] {
                MediaStore.Images.Media.DATA
            }, null, null, null);
            if (cursor != null) {
                // moveToNext on a new cursor moves to its first row, so only the first match is
                // used.
                if (cursor.moveToNext()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }

            break;
        default:
            break;
        }

        return filePath;
    }

    /**
     * Builds the local server base from the current local IP and a fixed port, with no trailing
     * slash, so callers append paths that start with "/".
     */
    public static String getMediaServerAddress() {
        LocalHostManager localHostManager = LocalHostManager.getInstance();
        String result = localHostManager.getLocalIPAddress();

        return "http://" + result + ":10123";
    }

    /**
     * e.g. an audio item with id 42 gives <server>/audio-thumb-item-42; an unknown media type
     * gives an empty string rather than null.
     */
    public static String getLocalThumbnailUri(MetaData metaData) {
        String url = Utils.getMediaServerAddress();
        String thumbUri;
        switch (metaData.getMediaType()) {
        case MediaConstant.MEDIA_TYPE_IMAGE:
            thumbUri = url + "/image-thumb-item-" + metaData.getMediaId();
            break;
        case MediaConstant.MEDIA_TYPE_AUDIO:
            thumbUri = url + "/audio-thumb-item-" + metaData.getMediaId();
            break;
        case MediaConstant.MEDIA_TYPE_VIDEO:
            thumbUri = url + "/video-thumb-item-" + metaData.getMediaId();
            break;
        default:
            thumbUri = "";
            break;
        }
        return thumbUri;
    }

    /**
     * Same pattern as getLocalThumbnailUri without the thumb segment, e.g. image id 7 gives
     * <server>/image-item-7.
     */
    public static String getLocalUri(MetaData metaData) {
        String url = Utils.getMediaServerAddress();
        String thumbUri;
        switch (metaData.getMediaType()) {
        case MediaConstant.MEDIA_TYPE_IMAGE:
            thumbUri = url + "/image-item-" + metaData.getMediaId();
            break;
        case MediaConstant.MEDIA_TYPE_AUDIO:
            thumbUri = url + "/audio-item-" + metaData.getMediaId();
            break;
        case MediaConstant.MEDIA_TYPE_VIDEO:
            thumbUri = url + "/video-item-" + metaData.getMediaId();
            break;
        default:
            thumbUri = "";
            break;
        }

        return thumbUri;
    }

    /**
     * Returns "" for non-remote media, for a missing address and for unknown media types, so
     * callers never receive null from it.
     */
    public static String getRemoteThumbnailUri(MetaData metaData) {
        String url = "";
        if (metaData.isRemoteMedia()) {
            String udn = metaData.getUDN();
            DeviceManager deviceManager = DeviceManager.getInstance();
            // A device found by UDN supplies the address; only when none is found does the
            // metadata's own base URL apply.
            DeviceItem device = deviceManager.findDeviceItem(udn);
            if (device == null) {
                url = metaData.getBaseUrl();
            } else {
                url = device.getServerAddress();
            }

            if (url != null) {
                switch (metaData.getMediaType()) {
                case MediaConstant.MEDIA_TYPE_IMAGE:
                    url = url + "/image-thumb-item-" + metaData.getMediaId();
                    break;
                case MediaConstant.MEDIA_TYPE_AUDIO:
                    url = url + "/audio-thumb-item-" + metaData.getMediaId();
                    break;
                case MediaConstant.MEDIA_TYPE_VIDEO:
                    url = url + "/video-thumb-item-" + metaData.getMediaId();
                    break;
                default:
                    url = "";
                    break;
                }
            } else {
                url = "";
            }
        }
        return url;
    }

    /**
     * Same address resolution as getRemoteThumbnailUri, building the full-item path instead of the
     * thumbnail path.
     */
    public static String getRemoteUri(MetaData metaData) {
        String url = "";
        if (metaData.isRemoteMedia()) {
            String udn = metaData.getUDN();
            DeviceManager deviceManager = DeviceManager.getInstance();
            DeviceItem device = deviceManager.findDeviceItem(udn);
            if (device == null) {
                url = metaData.getBaseUrl();
            } else {
                url = device.getServerAddress();
            }

            if (url != null) {
                switch (metaData.getMediaType()) {
                case MediaConstant.MEDIA_TYPE_IMAGE:
                    url = url + "/image-item-" + metaData.getMediaId();
                    break;
                case MediaConstant.MEDIA_TYPE_AUDIO:
                    url = url + "/audio-item-" + metaData.getMediaId();
                    break;
                case MediaConstant.MEDIA_TYPE_VIDEO:
                    url = url + "/video-item-" + metaData.getMediaId();
                    break;
                default:
                    url = "";
                    break;
                }
            } else {
                url = "";
            }
        }

        return url;
    }
    
    /**
     * Resolves the address the same way and appends the subtitle path for the video's id;
     * non-remote videos or a null address give "" rather than null.
     */
    public static String getRemoteSubtitleUri(VideoData videodata) {
        String url = "";
        if (videodata.isRemoteMedia()) {
            String udn = videodata.getUDN();
            DeviceManager deviceManager = DeviceManager.getInstance();
            DeviceItem device = deviceManager.findDeviceItem(udn);
            if (device == null) {
                url = videodata.getBaseUrl();
            } else {
                url = device.getServerAddress();
            }

            if (url != null) {
                url = url + "/video-subtitle-item-" + videodata.getMediaId();
            } else {
                url = "";
            }
        }

        return url;
    }

    /**
     * Makes no remote check; the local server address is always used.
     */
    public static String getLocalSubtitleUri(VideoData videodata) {
        String addr = Utils.getMediaServerAddress();
        return addr + "/video-subtitle-item-" + videodata.getMediaId();
    }

    /**
     * Tries the path with its extension replaced by .smi, then by .srt, and returns the first that
     * exists. If neither exists, or the path has no dot, .smi is appended to the whole path, so
     * "/a/movie.mp4" with no subtitle files gives "/a/movie.mp4.smi". The last dot may sit in a
     * directory name: "/a.b/movie" yields the candidates "/a.smi" and "/a.srt".
     */
    public static String getLocalSubtitleLocation(String localuri) {
        String subtilocal = "";
        int lastIndex = localuri.lastIndexOf(".");

        if (lastIndex != -1) {
            subtilocal = localuri.substring(0, lastIndex) + ".smi";
            File file = new File(subtilocal);
            if (file.exists()) {
                return subtilocal;
            } else {
                subtilocal = localuri.substring(0, lastIndex) + ".srt";
                file = new File(subtilocal);
                if (file.exists()) {
                    return subtilocal;
                }
            }
        }
        subtilocal = localuri + ".smi";
        return subtilocal;
    }

    /**
     * Each item is cast, so a playlist holding anything other than AudioData throws
     * ClassCastException partway through.
     */
    public static List<AudioData> toAudioListFromPlaylist(List<RhymePlayerItem> list) {
        List<AudioData> out = new ArrayList<AudioData>(list.size());
        for (RhymePlayerItem item : list) {
            out.add((AudioData) item);
        }

        return out;
    }

    /**
     * No cast is needed because AudioData is a subtype of RhymePlayerItem; the new list holds the
     * same objects.
     */
    public static List<RhymePlayerItem> toPlayListFromAudioList(List<AudioData> list) {
        List<RhymePlayerItem> out = new ArrayList<RhymePlayerItem>(list.size());
        for (AudioData audioData : list) {
            out.add(audioData);
        }

        return out;
    }

    /**
     * Loads the android.os.SystemProperties class by reflection and calls its static get(String);
     * the receiver argument is ignored for a static call. Any failure, including a missing class
     * or method, returns null.
     */
    public static String getSystemProperty(String propName, Context context) {
        String value = null;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

            Class<?>[] paramTypes;
            paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);

            Object[] params;
            params = new Object[1];
            params[0] = new String(propName);
            value = (String) get.invoke(SystemProperties, params);
        } catch (Exception e) {
        }
        return value;
    }
    
    /**
     * Reinterprets text whose UTF-8 bytes were decoded as Latin-1: each char becomes one
     * ISO-8859-1 byte, and the bytes are decoded as UTF-8, so the two chars U+00C3 U+00A9 become
     * "é". Chars above U+00FF cannot be encoded and turn into '?' first.
     */
    public static String convertFromUTF8(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }
    
    /**
     * applyDimension multiplies by the display density, and the cast truncates toward zero: at
     * density 1.5, 10dp gives 15px, while 3dp gives 4.5 and becomes 4.
     */
    public static int convertDPtoPx(Context context, float DP) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP,
                context.getResources().getDisplayMetrics());
        return (int)px;
    }
}
