/*
 * Callback interface that hands the clicked folder's FolderData to its handler.
 */
package com.lge.lgsmartshare.callback;

import com.lge.lgsmartshare.data.group.FolderData;

public interface OnFolderClickListener {
    void onFolderClick(FolderData folderData);
}
