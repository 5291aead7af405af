/*
 * Shared string constants for browsing a device's content: action names, container IDs for root,
 * image, audio and video, item ID prefixes, and the standard UPnP ContentDirectory service type.
 */
package com.lge.lgsmartshare.constant;

public interface BrowseConstant {
    String ACTION_NAME = "Browse";
    String ACTION_PING = "Ping";
    String ACTION_BEAM = "Beam";
    String ACTION_REVISION = "Revision";

    /**
     * Container IDs are strings, so compare them with equals rather than ==.
     */
    String CONTAINER_ROOT = "0";
    String CONTAINER_IMAGE = "1";
    String CONTAINER_AUDIO = "2";
    String CONTAINER_VIDEO = "3";

    String AUDIO_PREFIX = "audio-item-";
    String AUDIO_THUMB_PREFIX = "audio-thumb-item-";
    String IMAGE_PREFIX = "image-item-";
    String IMAGE_THUMB_PREFIX = "image-thumb-item-";
    String VIDEO_PREFIX = "video-item-";
    String VIDEO_THUMB_PREFIX = "video-thumb-item-";
    String VIDEO_SUBTITLE_PREFIX = "video-subtitle-item-";
    String CONNECTION_PING_PREFIX = "connection-ping";

    String SERVICE_TYPE_SMARTSHARE = "urn:schemas-upnp-org:service:ContentDirectory:1";
}
