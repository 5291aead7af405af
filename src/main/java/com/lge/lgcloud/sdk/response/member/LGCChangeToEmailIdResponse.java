/*
 * Adds no field to LGCResponse, so only the common status, message and error codes are read.
 */
package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

public class LGCChangeToEmailIdResponse extends LGCResponse {

    public LGCChangeToEmailIdResponse(XMLElement response) {
        super(response);
    }
}
