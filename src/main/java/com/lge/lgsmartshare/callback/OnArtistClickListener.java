/*
 * Callback interface that hands the clicked artist's ArtistData to its handler.
 */
package com.lge.lgsmartshare.callback;

import com.lge.lgsmartshare.data.group.ArtistData;

public interface OnArtistClickListener {
    void onArtistClick(ArtistData artistData);
}
