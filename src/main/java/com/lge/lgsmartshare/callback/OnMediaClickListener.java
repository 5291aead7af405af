/*
 * Callback interface that hands the clicked item's MediaData to its handler.
 */
package com.lge.lgsmartshare.callback;

import com.lge.lgsmartshare.data.media.MediaData;

public interface OnMediaClickListener {
    void onMediaClick(MediaData mediaData);
}
