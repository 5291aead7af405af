/*
 * A reply that carries only the common status, message and error fields of LGCResponse.
 */
package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

public class LGCUserEncodingResponse extends LGCResponse {

    public LGCUserEncodingResponse(XMLElement response) {
        super(response);
    }
}
