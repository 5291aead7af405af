/*
 * Adds nothing to the common reply fields read by LGCResponse, its status and error codes.
 */
package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

public class LGCProfileResponse extends LGCResponse {

    public LGCProfileResponse(XMLElement response) {
        super(response);
    }
}
