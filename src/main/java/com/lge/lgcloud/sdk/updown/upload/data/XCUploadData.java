/*
 * Carries one upload's inputs and resume state between the caller, the delegate's pre-execute hook
 * and XCMultiUploadManager. The URL and params serve the whole-file post; the storage path, upload
 * id and part number serve the part-by-part one, where the manager advances the part number after
 * every part sent.
 */
package com.lge.lgcloud.sdk.updown.upload.data;

import com.lge.lgcloud.sdk.constSet.LGCConstSet;

import java.io.File;
import java.util.ArrayList;

/**
 * One file to upload. A file is posted whole to its URL with its form fields, or, when it has no
 * URL, in parts of PART_SIZE under its upload id; the part number counts the parts already sent.
 */
public class XCUploadData {
    private String mKey;
    private String mUrl;
    private String mFilePath;
    private String mField;
    private String mStoragePath;
    private String mUploadId;
    /**
     * Starts at 0; a value of n means parts 1 to n are on the server, and the next run begins at n
     * + 1.
     */
    private int mPartNumber;
    private ArrayList<String[]> mParams = new ArrayList<String[]>();

    public XCUploadData(String key, String url, String filePath, String field) {
        mKey = key;
        mUrl = url;
        mFilePath = filePath;
        mField = field;
    }

    public String getKey() {
        return mKey;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * The form field the file is sent in.
     */
    public String getField() {
        return mField;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        mStoragePath = storagePath;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    public int getPartNumber() {
        return mPartNumber;
    }

    public void setPartNumber(int partNumber) {
        mPartNumber = partNumber;
    }

    /**
     * The file's length divided by PART_SIZE, rounded up; 0 for an empty or missing file.
     */
    public int getTotalPartNumber() {
        long partSize = LGCConstSet.MultiPartUploadSet.PART_SIZE;
        // Ceiling division: with a part size of 10, a 25-byte file gives (25 + 9) / 10 = 3 parts.
        // The file's length is queried again on every call.
        return (int) ((new File(mFilePath).length() + partSize - 1) / partSize);
    }

    public void addParam(String name, String value) {
        mParams.add(new String[] {
                name, value
        });
    }

    /**
     * The form fields as name/value pairs, in the order added.
     */
    public ArrayList<String[]> getParams() {
        // Returns the list itself, not a copy, so changes made through it show up in the post.
        return mParams;
    }
}
