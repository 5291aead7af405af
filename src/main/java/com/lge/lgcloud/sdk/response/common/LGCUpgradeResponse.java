/*
 * Adds the version and store URL reported by the update check to the common reply fields.
 */
package com.lge.lgcloud.sdk.response.common;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

/**
 * Reply of upgrade/: the newest version ("X.Y.Z", may hold a "b") and the store URL.
 */
public class LGCUpgradeResponse extends LGCResponse {
    private String mUpgradeVersion;
    private String mUrl;

    public LGCUpgradeResponse(XMLElement response) {
        super(response);
        // Kept as raw text, not parsed into numbers.
        mUpgradeVersion = response.getAttribute("version");
        mUrl = response.getAttribute("url");
    }

    public String getUpgradeVersion() {
        return mUpgradeVersion;
    }

    public String getUrl() {
        return mUrl;
    }
}
