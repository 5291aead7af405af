/*
 * Adds to the common reply fields the download URL, read from the url attribute of the root.
 */
package com.lge.lgcloud.sdk.response.storage;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

/**
 * Reply of getter/: the URL a stored file is downloaded from.
 */
public class LGCGetterResponse extends LGCResponse {
    private String mUrl;

    public LGCGetterResponse(XMLElement response) {
        super(response);
        mUrl = response.getAttribute("url");
    }

    public String getUrl() {
        return mUrl;
    }
}
