package com.lge.lgsmartshare.loader.data;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Static entry point that routes each query by device kind. A home device reads every active
 * device's udn through the getAll variant, or local data alone when none is active. My device
 * reads local data. Any other device reads remote data for its own udn.
 */
public class DataLoader {
    //-- Search from keyword
    /**
     * These values match the option codes of searchMediaData: 1 video, 2 image, 3 audio.
     */
    public static final int REMOTE_VIDEO_SEARCH_ACTIVITY = 1;
    public static final int REMOTE_IMAGE_SEARCH_ACTIVITY = 2;
    public static final int REMOTE_AUDIO_SEARCH_ACTIVITY = 3;

    /**
     * Not instantiable; every member is static.
     */
    private DataLoader() {
    }

    /**
     * Get list of MediaData
     * @param deviceItem Device
     * @param mediaType type of media: image, video, audio
     * @param offset start index of media data
     * @param limit number of media data
     * @param oderBy attribute of order (title, index, rowid ...)
     * @return list of media data
     */
    public static List<MediaData> getMediaData(DeviceItem deviceItem, int mediaType, int offset, int limit,
    		String oderBy) {
        List<MediaData> result = null;
        // Only this method accepts a null device, and returns null for it. Every other method here
        // calls deviceItem at once, so it must not be null there.
        if (deviceItem != null) {
            DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
            if (deviceItem.isHomeDevice()) {
                // An empty list means no device is active, so the home view falls back to local
                // data alone.
                List<String> udns = getConnectedUdns();
                if (udns.isEmpty()) {
                	result = dbAdapter.getLocalMediaData(mediaType, offset, limit, oderBy);
                } else {
                	result = dbAdapter.getAllMediaData(udns, mediaType, offset, limit, oderBy);
                }
            } else if (deviceItem.isMyDevice()) {
            	result = dbAdapter.getLocalMediaData(mediaType, offset, limit, oderBy);
            } else {
                String udn = deviceItem.getUdn();
                // The udn selects which remote device's rows are read.
                result = dbAdapter.getRemoteMediaData(udn, mediaType, offset, limit, oderBy);
            }
        }

        return result;
    }

    /**
     * Get list of MediaData based on folder ID
     * @param deviceItem Device
     * @param folderId Folder ID
     * @param mediaType type of media: image, video, audio
     * @param offset start index of media data
     * @param limit number of media data
     * @param oderBy attribute of order (title, index, rowid ...)
     * @return list of media data
     */
    public static List<MediaData> getMediaDataFromFolder(DeviceItem deviceItem, String folderId, int mediaType,
    		int offset, int limit, String oderBy) {
        List<MediaData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        // Same three-way routing as getMediaData, but a null deviceItem throws
        // NullPointerException here.
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaDataFromFolder(mediaType, folderId, offset, limit, oderBy);
            } else {
                result = dbAdapter.getAllMediaDataFromFolder(udns, mediaType, folderId, offset, limit, oderBy);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaDataFromFolder(mediaType, folderId, offset, limit, oderBy);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteMediaDataFromFolder(udn, mediaType, folderId, offset, limit, oderBy);
        }

        return result;
    }

    /**
     * Get list of MediaData based on album
     * @param deviceItem Device
     * @param album album
     * @param mediaType type of media: image, video, audio
     * @param offset start index of media data
     * @param limit number of media data
     * @param oderBy attribute of order (title, index, rowid ...)
     * @return list of media data
     */
    public static List<MediaData> getMediaDataFromAlbum(DeviceItem deviceItem, String album, int mediaType,
    		int offset, int limit, String oderBy) {
        List<MediaData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaDataFromAlbum(mediaType, album, offset, limit, oderBy);
            } else {
                result = dbAdapter.getAllMediaDataFromAlbum(udns, mediaType, album, offset, limit, oderBy);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaDataFromAlbum(mediaType, album, offset, limit, oderBy);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteMediaDataFromAlbum(udn, mediaType, album, offset, limit, oderBy);
        }

        return result;
    }

     /**
     * Get list of MediaData based on artist
     * @param deviceItem Device
     * @param artist artist
     * @param mediaType type of media: image, video, audio
     * @param offset start index of media data
     * @param limit number of media data
     * @param oderBy attribute of order (title, index, rowid ...)
     * @return list of media data
     */
    public static List<MediaData> getMediaDataFromArtist(DeviceItem deviceItem, String artist, int mediaType,
    		int offset, int limit, String oderBy) {
        List<MediaData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaDataFromArtist(mediaType, artist, offset, limit, oderBy);
            } else {
                result = dbAdapter.getAllMediaDataFromArtist(udns, mediaType, artist, offset, limit, oderBy);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaDataFromArtist(mediaType, artist, offset, limit, oderBy);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteMediaDataFromArtist(udn, mediaType, artist, offset, limit, oderBy);
        }

        return result;
    }

    /**
     * Get list of folder
     * @param deviceItem Device
     * @param mediaType Type of media
     * @param offset offset
     * @param limit limit
     * @return list of folder
     */
    public static List<FolderData> getFolderData(DeviceItem deviceItem, int mediaType, int offset, int limit) {
        List<FolderData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        // Folder, album and artist lists use the same routing. With no active device, the home
        // view shows only local groups.
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalFolderData(mediaType, offset, limit);
            } else {
                result = dbAdapter.getAllFolderData(udns, mediaType, offset, limit);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalFolderData(mediaType, offset, limit);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteFolderData(udn, mediaType, offset, limit);
        }

        return result;
    }

    /**
     * Get list of album
     * @param deviceItem Device
     * @param mediaType Type of media
     * @param offset offset
     * @param limit limit
     * @return list of album
     */
    public static List<AlbumData> getAlbumData(DeviceItem deviceItem, int mediaType, int offset, int limit) {
        List<AlbumData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalAlbumData(mediaType, offset, limit);
            } else {
                result = dbAdapter.getAllAlbumData(udns, mediaType, offset, limit);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalAlbumData(mediaType, offset, limit);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteAlbumData(udn, mediaType, offset, limit);
        }

        return result;
    }

    /**
     * Get list of artist
     * @param deviceItem Device
     * @param mediaType Type of media
     * @param offset offset
     * @param limit limit
     * @return list of artist
     */
    public static List<ArtistData> getArtistData(DeviceItem deviceItem, int mediaType, int offset, int limit) {
        List<ArtistData> result = null;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalArtistData(mediaType, offset, limit);
            } else {
                result = dbAdapter.getAllArtistData(udns, mediaType, offset, limit);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalArtistData(mediaType, offset, limit);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteArtistData(udn, mediaType, offset, limit);
        }

        return result;
    }

    /**
     * Get media count
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @return media count
     */
    public static int getMediaCount(DeviceItem deviceItem, int mediaType) {
        // Every branch overwrites this, so 0 comes back only when the adapter itself reports 0.
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaCount(mediaType);
            } else {
                result = dbAdapter.getAllMediaCount(udns, mediaType);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaCount(mediaType);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteMediaCount(udn, mediaType);
        }

        return result;
    }

    /**
     * Get media count from folder ID
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @param folderId folder ID
     * @return media count
     */
    public static int getMediaCountFromFolder(DeviceItem deviceItem, int mediaType, String folderId) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaCountFromFolder(mediaType, folderId);
            } else {
                result = dbAdapter.getAllMediaCountFromFolder(udns, mediaType, folderId);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaCountFromFolder(mediaType, folderId);
        } else {
        	String udn = deviceItem.getUdn();
            result =
            		dbAdapter.getRemoteMediaCountFromFolder(udn, mediaType, folderId);
        }

        return result;
    }

    /**
     * Get media count from album ID
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @param albumId album ID
     * @return media count
     */
    public static int getMediaCountFromAlbum(DeviceItem deviceItem, int mediaType, String albumId) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaCountFromAlbum(mediaType, albumId);
            } else {
                result = dbAdapter.getAllMediaCountFromAlbum(udns, mediaType, albumId);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaCountFromAlbum(mediaType, albumId);
        } else {
        	String udn = deviceItem.getUdn();
            result =
            		dbAdapter.getRemoteMediaCountFromAlbum(udn, mediaType, albumId);
        }

        return result;
    }

    /**
     * Get media count from artist
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @param artist artist
     * @return media count
     */
    public static int getMediaCountFromArtist(DeviceItem deviceItem, int mediaType, String artist) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalMediaCountFromArtist(mediaType, artist);
            } else {
                result = dbAdapter.getAllMediaCountFromArtist(udns, mediaType, artist);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalMediaCountFromArtist(mediaType, artist);
        } else {
        	String udn = deviceItem.getUdn();
            result =
            		dbAdapter.getRemoteMediaCountFromArtist(udn, mediaType, artist);
        }

        return result;
    }

    /**
     * Get folder count
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @return folder count
     */
    public static int getFolderCount(DeviceItem deviceItem, int mediaType) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalFolderCount(mediaType);
            } else {
                result = dbAdapter.getAllFolderCount(udns, mediaType);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalFolderCount(mediaType);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteFolderCount(udn, mediaType);
        }

        return result;
    }

    /**
     * Get album count
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @return album count
     */
    public static int getAlbumCount(DeviceItem deviceItem, int mediaType) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalAlbumCount(mediaType);
            } else {
                result = dbAdapter.getAllAlbumCount(udns, mediaType);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalAlbumCount(mediaType);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteAlbumCount(udn, mediaType);
        }

        return result;
    }

    /**
     * Get artist count
     * @param deviceItem deviceItem
     * @param mediaType mediaType: image, video, audio
     * @return artist count
     */
    public static int getArtistCount(DeviceItem deviceItem, int mediaType) {
        int result = 0;
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        if (deviceItem.isHomeDevice()) {
            List<String> udns = getConnectedUdns();
            if (udns.isEmpty()) {
            	result = dbAdapter.getLocalArtistCount(mediaType);
            } else {
                result = dbAdapter.getAllArtistCount(udns, mediaType);
            }
        } else if (deviceItem.isMyDevice()) {
            result = dbAdapter.getLocalArtistCount(mediaType);
        } else {
        	String udn = deviceItem.getUdn();
            result = dbAdapter.getRemoteArtistCount(udn, mediaType);
        }

        return result;
    }

    /**
     * Get list of media data matching keyword for the search type
     * @param option search type: 0 all, 1 video, 2 image, 3 audio
     * @param keyword search keyword
     * @param oderBy attribute of order
     * @return list of media data sorted by title
     */
    public static List<MediaData> searchMediaData(int option, String keyword, String oderBy) {
        // Runs one query for each media type and field the option calls for, merges the hits in a
        // HashSet, then sorts them by title. A row matching on more than one field, such as audio
        // title and artist, is kept once only if MediaData's equals and hashCode treat the copies
        // as equal.
        DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();

        // Read once up front; an empty list sends every query below to local data only.
        List<String> udns = getConnectedUdns();

        List<MediaData> imageTitleResult, audioTitleResult, audioArtistResult, audioAlbumResult, videoTitleResult;
        HashSet<MediaData> resultSet = null;
        int imageTitleCount = 0;
        int audioTitleCount = 0;
        int audioArtistCount = 0;
        int audioAlbumCount = 0;
        int videoTitleCount = 0;

        // media types: 1 image, 2 audio, 3 video
        switch (option) {
            // Option codes differ from media type codes. Option 1 (video) queries type 3, option 2
            // (image) queries type 1, and option 3 (audio) queries type 2. Option 0 runs all five
            // searches.
            case 0:/* All */
                if (udns.isEmpty()) {
                    imageTitleResult =
                    		dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_IMAGE, "title",
                    				keyword, oderBy);
                    audioTitleResult =
                    		dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "title",
                    				keyword, oderBy);
                    audioArtistResult =
                    		dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "artist",
                    				keyword, oderBy);
                    audioAlbumResult =
                    		dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "album",
                    				keyword, oderBy);
                    videoTitleResult =
                    		dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_VIDEO, "title",
                    				keyword, oderBy);
                } else {
                    imageTitleResult =
                    		dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_IMAGE, "title",
                    				keyword, oderBy);
                    audioTitleResult =
                    		dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "title",
                    				keyword, oderBy);
                    audioArtistResult =
                    		dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "artist",
                    				keyword, oderBy);
                    audioAlbumResult =
                    		dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "album",
                    				keyword, oderBy);
                    videoTitleResult =
                    		dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_VIDEO, "title",
                    				keyword, oderBy);
                }

                imageTitleCount = imageTitleResult.size();
                audioTitleCount = audioTitleResult.size();
                audioArtistCount = audioArtistResult.size();
                audioAlbumCount = audioAlbumResult.size();
                videoTitleCount = videoTitleResult.size();

                // The sum of the list sizes is an upper bound on distinct entries and serves as
                // the initial capacity. For example, 4 image, 3 audio title, 2 artist, 1 album and
                // 5 video hits give 15; overlap only makes the set smaller.
                resultSet = new HashSet<MediaData>(imageTitleCount + audioTitleCount +
                		audioArtistCount + audioAlbumCount + videoTitleCount);
                resultSet.addAll(imageTitleResult);
                resultSet.addAll(audioTitleResult);
                resultSet.addAll(audioArtistResult);
                resultSet.addAll(audioAlbumResult);
                resultSet.addAll(videoTitleResult);

                break;

            case REMOTE_VIDEO_SEARCH_ACTIVITY:
                if (udns.isEmpty()) {
                    videoTitleResult = dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_VIDEO, "title",
                    		keyword, oderBy);
                } else {
                    videoTitleResult = dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_VIDEO, "title",
                    		keyword, oderBy);
                }
                videoTitleCount = videoTitleResult.size();
                // Only video is searched, on title alone.
                resultSet = new HashSet<MediaData>(videoTitleCount);
                resultSet.addAll(videoTitleResult);
                break;

            case REMOTE_IMAGE_SEARCH_ACTIVITY:
                if (udns.isEmpty()) {
                    imageTitleResult = dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_IMAGE, "title",
                    		keyword, oderBy);
                } else {
                    imageTitleResult = dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_IMAGE, "title",
                    		keyword, oderBy);
                }
                imageTitleCount = imageTitleResult.size();

                // The other counts are still 0 in this branch, so the capacity equals
                // imageTitleCount.
                resultSet = new HashSet<MediaData>(imageTitleCount + audioTitleCount +
                		audioArtistCount + audioAlbumCount + videoTitleCount);
                resultSet.addAll(imageTitleResult);
                break;

            case REMOTE_AUDIO_SEARCH_ACTIVITY:

                // Audio is matched on title, artist and album; image and video are matched on
                // title only.
                if (udns.isEmpty()) {
                    audioTitleResult = dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "title",
                    		keyword, oderBy);
                    audioArtistResult = dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "artist",
                    		keyword, oderBy);
                    audioAlbumResult = dbAdapter.searchLocalMediaData(MediaConstant.MEDIA_TYPE_AUDIO, "album",
                    		keyword, oderBy);
                } else {
                    audioTitleResult = dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "title",
                    		keyword, oderBy);
                    audioArtistResult = dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "artist",
                    		keyword, oderBy);
                    audioAlbumResult = dbAdapter.searchAllMediaData(udns, MediaConstant.MEDIA_TYPE_AUDIO, "album",
                    		keyword, oderBy);
                }

                audioTitleCount = audioTitleResult.size();
                audioArtistCount = audioArtistResult.size();
                audioAlbumCount = audioAlbumResult.size();

                // The image and video counts are 0 here, so the capacity is the three audio counts
                // added together.
                resultSet = new HashSet<MediaData>(imageTitleCount + audioTitleCount +
                		audioArtistCount + audioAlbumCount + videoTitleCount);
                resultSet.addAll(audioTitleResult);
                resultSet.addAll(audioArtistResult);
                resultSet.addAll(audioAlbumResult);
                break;

            default:
                break;
        }

        // Any ordering from oderBy in the queries is lost in the HashSet; the final order comes
        // only from the title sort below.
        List<MediaData> result = new ArrayList<MediaData>(resultSet.size());
        result.addAll(resultSet);
        Collections.sort(result, new Comparator<MediaData>() {

            @Override
            public int compare(MediaData lhs, MediaData rhs) {
                // Case-insensitive, so "abc" and "ABC" compare equal. Such ties keep the HashSet's
                // iteration order, which is unspecified.
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });

        return result;
    }

    /**
     * Udns of the active devices, in the order DeviceManager returns them. A new list is built on
     * every call and is empty when no device is active, which is the signal the callers test for
     * local fallback.
     */
    private static List<String> getConnectedUdns() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<DeviceItem> deviceItems = deviceManager.getActiveDevice();
        // Presized to the device count, since exactly one udn is added per device.
        List<String> udns = new ArrayList<String>(deviceItems.size());
        for (DeviceItem deviceItem : deviceItems) {
            String udn = deviceItem.getUdn();
            udns.add(udn);
        }

        return udns;
    }
}
