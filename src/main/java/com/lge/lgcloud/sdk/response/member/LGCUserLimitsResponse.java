/*
 * Holds just the shared status, message and error codes that LGCResponse reads.
 */
package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

public class LGCUserLimitsResponse extends LGCResponse {

    public LGCUserLimitsResponse(XMLElement response) {
        super(response);
    }
}
