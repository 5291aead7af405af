/*
 * Callback interface that hands the clicked album's AlbumData to its handler.
 */
package com.lge.lgsmartshare.callback;

import com.lge.lgsmartshare.data.group.AlbumData;

public interface OnAlbumClickListener {
    void onAlbumClick(AlbumData albumData);
}
