/*
 * Collects static helpers: comparing dotted version strings by turning them into floats, starting
 * the image, music or video player with only the items of the selected item's type, and obtaining
 * this device's UDN while network use is briefly permitted on the calling thread. Further helpers
 * read the running tasks to check whether the top activity matches a fixed package or class-name
 * prefix. The nested MediaTransferVariableStore keeps one process-wide set of transfer settings
 * (selected device, load offset, media type, ordering), which callers set and read through its
 * singleton.
 */
package com.lge.lgsmartshare.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.activity.player.ImagePlayerActivity;
import com.lge.lgsmartshare.activity.player.MusicPlayerActivity;
import com.lge.lgsmartshare.activity.player.VideoPlayerActivity;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;

import java.util.ArrayList;
import java.util.List;

import net.alralia.dlna.upnp.UDN;

public class SmartShareUtils {

    private SmartShareUtils() {
    }

    /**
     * Positive when newVersion is later, zero when equal and negative when older; e.g.
     * versionDiff("4.1.9", "4.1.23") = 401.023 - 401.009, about 0.014, with the float rounding
     * error that comes with it.
     */
    public static float versionDiff(String currentVersion, String newVersion) {
        return SmartShareUtils.versionToFloat(newVersion) - SmartShareUtils.versionToFloat(currentVersion);
    }

    public static float versionToFloat(String version) {
        // X.Y.Z --> ex) 4.1.23 --> 401.023f
        String[] versions = version.split("\\.");
        // Needs at least three dot-separated integer parts: "4.1" throws
        // ArrayIndexOutOfBoundsException and "4.1.beta" throws NumberFormatException, while parts
        // after the third are ignored.
        int first = Integer.parseInt(versions[0]) * 100;
        int second = Integer.parseInt(versions[1]);
        int third = Integer.parseInt(versions[2]);
        // Minor parts below 100 stay under the major step and patch parts below 1000 in the
        // fraction, so 4.1.9 (401.009) comes before 4.1.23 (401.023) and 4.10.0 (410.0).
        float finalVersion = first + second + third / 1000f;
        return finalVersion;
    }

    /**
     * Takes the item at position as the one to start with; an out-of-range position throws from
     * List.get before any intent is built.
     */
    public static void startPlayerActivity(Context context, List<MediaData> listMediaData, int position) {
        MediaData mediaData = listMediaData.get(position);
        SmartShareUtils.startPlayerActivity(context, mediaData, listMediaData);
    }

    public static void startPlayerActivity(Context context, MediaData mediaData, List<MediaData> listMediaData) {
        // Passes 0 for the total-count extra and false for the is-more extra.
        SmartShareUtils.startPlayerActivity(context, mediaData, listMediaData, 0, false);
    }

    /**
     * Picks the player from the type of mediaData, hands it only the list items of that same type
     * and starts it; media of any other type starts nothing.
     */
    public static void startPlayerActivity(Context context, MediaData mediaData, List<MediaData> listMediaData,
            int loadOffset, boolean isMoreThanLimit) {
        Intent intent;
        int mediaType = mediaData.getMediaType();
        switch (mediaType) {
        case MediaConstant.MEDIA_TYPE_IMAGE:
            // Filtering keeps the player list to one type: for [video, image A, audio, image B]
            // with mediaData = image B, the image player receives [A, B] and position 1.
            ArrayList<ImageData> imageMediaList = new ArrayList<ImageData>(listMediaData.size());
            for (MediaData curMediaData : listMediaData) {
                int type = curMediaData.getMediaType();
                if (MediaConstant.MEDIA_TYPE_IMAGE == type) {
                    // The cast relies on an image media type always belonging to an ImageData.
                    imageMediaList.add((ImageData) curMediaData);
                }
            }

            // indexOf compares by equals on the filtered list, so it yields -1 if mediaData is not
            // in listMediaData.
            int startIndex = imageMediaList.indexOf(mediaData);

            intent = new Intent(context, ImagePlayerActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an image player already in the task has the
            // activities above it cleared and receives this intent as a new intent, instead of a
            // second instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // ArrayList is not Parcelable, so this resolves to the Serializable overload of
            // putExtra, and the list is serialized with the intent.
            intent.putExtra("EXTRA_IMAGE_LIST", imageMediaList);

            intent.putExtra("EXTRA_POSITION", startIndex);
            // The caller's loadOffset travels unchanged under the total-count key.
            intent.putExtra("EXTRA_MEDIA_TOTAL_COUNT", loadOffset);
            intent.putExtra("EXTRA_MEDIA_IS_MORE", isMoreThanLimit);

            context.startActivity(intent);
            break;
        case MediaConstant.MEDIA_TYPE_AUDIO:
            // Same steps as the image branch, applied to audio items and the music player.
            ArrayList<AudioData> audioMediaList = new ArrayList<AudioData>(listMediaData.size());
            for (MediaData curMediaData : listMediaData) {
                int type = curMediaData.getMediaType();
                if (MediaConstant.MEDIA_TYPE_AUDIO == type) {
                    audioMediaList.add((AudioData) curMediaData);
                }
            }

            int audioStartIndex = audioMediaList.indexOf(mediaData);

            intent = new Intent(context, MusicPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("EXTRA_AUDIO_LIST", audioMediaList);

            intent.putExtra("EXTRA_POSITION", audioStartIndex);
            intent.putExtra("EXTRA_MEDIA_TOTAL_COUNT", loadOffset);
            intent.putExtra("EXTRA_MEDIA_IS_MORE", isMoreThanLimit);

            context.startActivity(intent);
            break;
        case MediaConstant.MEDIA_TYPE_VIDEO:
            // Same steps again, for video items and the video player.
            ArrayList<VideoData> videoMediaList = new ArrayList<VideoData>(listMediaData.size());
            for (MediaData curMediaData : listMediaData) {
                int type = curMediaData.getMediaType();
                if (MediaConstant.MEDIA_TYPE_VIDEO == type) {
                    videoMediaList.add((VideoData) curMediaData);
                }
            }
            int videoStartIndex = videoMediaList.indexOf(mediaData);

            intent = new Intent(context, VideoPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("EXTRA_VIDEO_LIST", videoMediaList);

            intent.putExtra("EXTRA_POSITION", videoStartIndex);
            intent.putExtra("EXTRA_MEDIA_TOTAL_COUNT", loadOffset);
            intent.putExtra("EXTRA_MEDIA_IS_MORE", isMoreThanLimit);

            context.startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Gets the identifier just as getLocalUDN does and returns its string form; an exception from
     * uniqueSystemIdentifier propagates after the finally block has run.
     */
    public static String getLocalUDNString() {
        String localUdnString = null;

        try {
            // Network use on this thread is permitted only for the span of the identifier call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);
            UDN localUdn = UDN.uniqueSystemIdentifier("LG-SmartSharePlus");
            localUdnString = localUdn.toString();
        } finally {
            // Installs a new policy that detects network use, whatever policy was in force before
            // the call, and does so even if the identifier call throws.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
            StrictMode.setThreadPolicy(policy);
        }

        return localUdnString;
    }

    /**
     * Same policy switching as getLocalUDNString, but returns the UDN object itself.
     */
    public static UDN getLocalUDN() {
        UDN localUdn = null;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);
            localUdn = UDN.uniqueSystemIdentifier("LG-SmartSharePlus");
        } finally {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
            StrictMode.setThreadPolicy(policy);
        }

        return localUdn;
    }

    /**
     * Reads only the most recent task; an empty task list, a null top activity or a refused query
     * lands in the catch and yields false.
     */
    public static boolean isSmartShareForeground(Context context) {
        boolean isForeground = false;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName topComponent = am.getRunningTasks(1).get(0).topActivity;
            // A prefix match, so any package name beginning with this string counts.
            if (topComponent.getPackageName().startsWith("com.lge.smartshareplus")) {
                isForeground = true;
            } else {
                isForeground = false;
            }
        } catch (Exception e) {
            isForeground = false;
        }

        return isForeground;
    }

    /**
     * Same check as isSmartShareForeground, but on the top activity's class name, so only classes
     * under the given package prefix count.
     */
    public static boolean isPlayerForground(Context context) {
        boolean isForeground = false;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName topComponent = am.getRunningTasks(1).get(0).topActivity;
            if (topComponent.getClassName().startsWith("com.lge.smartshareplus.activity.player")) {
                isForeground = true;
            } else {
                isForeground = false;
            }
        } catch (Exception e) {
            isForeground = false;
        }

        return isForeground;
    }

    /**
     * Scans up to 100 running tasks in the order ActivityManager returns them and returns the
     * first top activity whose package has the prefix and whose class is not the excluded one, or
     * null. Unlike the two checks above, exceptions here are not caught.
     */
    public static ComponentName getSmartShareComponent(Context context) {
        ComponentName cmpResult = null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : task_info) {
            if (info.topActivity.getPackageName().startsWith("com.lge.smartshareplus")
                    && !info.topActivity.getClassName().equals("com.lge.smartshareplus.activity.nfc.NfcAppSelectActivity")) {
                cmpResult = info.topActivity;
                break;
            }
        }

        return cmpResult;
    }

    /**
     * Process-wide holder for transfer settings; the fields stay null or 0 until they are set.
     */
    public static class MediaTransferVariableStore {
        private static MediaTransferVariableStore instance = null;

        private DeviceItem mSelectDeviceItem;
        private int mLoadOffset;
        private int mMediaType;
        private String mOrderBy;

        /**
         * Synchronized so that concurrent first calls create only one instance; the accessors
         * below do no locking of their own.
         */
        public static synchronized MediaTransferVariableStore getInstance() {
            if (instance == null) {
                instance = new MediaTransferVariableStore();
            }

            return instance;
        }

        public DeviceItem getSelectDeviceItem() {
            return mSelectDeviceItem;
        }

        public void setSelectDeviceItem(DeviceItem selectDeviceItem) {
            mSelectDeviceItem = selectDeviceItem;
        }

        public int getLoadOffset() {
            return mLoadOffset;
        }

        public void setLoadOffset(int loadOffset) {
            this.mLoadOffset = loadOffset;
        }

        public int getMediaType() {
            return mMediaType;
        }

        public void setMediaType(int mediaType) {
            this.mMediaType = mediaType;
        }

        public String getOrderBy() {
            return mOrderBy;
        }

        public void setOrderBy(String orderBy) {
            this.mOrderBy = orderBy;
        }
    }

}
