/*
 * Integer media type codes; zero means no media type.
 */
package com.lge.lgsmartshare.constant;

public interface MediaConstant {
    int MEDIA_TYPE_NONE = 0;
    int MEDIA_TYPE_IMAGE = 1;
    int MEDIA_TYPE_AUDIO = 2;
    int MEDIA_TYPE_VIDEO = 3;
}
