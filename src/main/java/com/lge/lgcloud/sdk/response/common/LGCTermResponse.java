/*
 * Adds the version and language of a term to the common reply fields, both read as root attributes
 * of the same element.
 */
package com.lge.lgcloud.sdk.response.common;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

/**
 * A cloud term: its version and language as root attributes; the country is read by LGCResponse.
 */
public class LGCTermResponse extends LGCResponse {
    private String mVersion;
    private String mLanguage;

    public LGCTermResponse(XMLElement response) {
        // The common fields, country among them, are read here before the term's own.
        super(response);
        mVersion = response.getAttribute("version");
        mLanguage = response.getAttribute("language");
    }

    public String getVersion() {
        return mVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
