/*
 * Request codes, intent extra keys and intent action names, kept in one place so that senders and
 * receivers use the same values.
 */
package com.lge.lgsmartshare.constant;

public interface IntentConstant {
    /**
     * onActivityResult compares an incoming request code against these values to tell which
     * started activity is returning.
     */
    int REQUEST_MAIN = 1;
    int REQUEST_TAG_REGISTRATION = 2;
    int REQUEST_TAG_INIT = 3;
    int REQUEST_TAG_SELECT_DEVICE = 4;
    int REQUEST_TAG_SELECT_APP = 5;
    int REQUEST_GUIDE = 6;
    int REQUEST_MIRACAST = 7;
    int REQUEST_TAG_SELECT_APP_LAUNCHER = 7;


    /**
     * Each extra key equals its own constant name, so the keys stay unique as long as the names
     * do.
     */
    String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
    String EXTRA_DEVICE_UDN = "EXTRA_DEVICE_UDN";
    String EXTRA_DEVICE_LIST = "EXTRA_DEVICE_LIST";
    String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
    String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    String EXTRA_POSITION = "EXTRA_POSITION";
    String EXTRA_MEDIA_LIST = "EXTRA_MEDIA_LIST";
    String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";
    String EXTRA_MEDIA_TOTAL_COUNT = "EXTRA_MEDIA_TOTAL_COUNT";
    String EXTRA_MEDIA_IS_MORE = "EXTRA_MEDIA_IS_MORE";
    String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";
    String EXTRA_AUDIO_LIST = "EXTRA_AUDIO_LIST";
    String EXTRA_VIDEO_LIST = "EXTRA_VIDEO_LIST";
    String EXTRA_TV_UUID = "EXTRA_TV_UUID";
    String EXTRA_TV_DEVICE_LIST = "EXTRA_TV_DEVICE_LIST";

    /**
     * Action strings also equal their constant names and are matched as plain strings against an
     * intent's action.
     */
    String ACTION_FORCE_FINISH = "ACTION_FORCE_FINISH";
    String ACTION_NOTIFICATION_FINISH = "ACTION_NOTIFICATION_FINISH";
    String ACTION_NOTIFICATION_PREV = "ACTION_NOTIFICATION_PREV";
    String ACTION_NOTIFICATION_NEXT = "ACTION_NOTIFICATION_NEXT";
    String ACTION_NOTIFICATION_PLAY = "ACTION_NOTIFICATION_PLAY";
    String ACTION_BEAM = "ACTION_BEAM";


}
