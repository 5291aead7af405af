/*
 * Holds one name and value pair from an LGCPosterResponse, which an upload sends as a form field.
 */
package com.lge.lgcloud.sdk.data;

/**
 * One form field to send with an upload.
 */
public class LGCPosterData {
    private String mName;
    private String mValue;

    public LGCPosterData(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
