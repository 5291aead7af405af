/*
 * Reads the fields every server reply shares from the attributes of its root element. Every typed
 * reply extends this class, so one success check and one set of error getters serve all calls.
 */
package com.lge.lgcloud.sdk.response;

import com.lge.lgcloud.sdk.constSet.LGCConstSet;
import com.lge.lgcloud.sdk.xml.XMLElement;

/**
 * A reply of the server, read from the attributes of its root element:
 * status ("1" is success), message, detail, ssp_error_code, lgcec_error_code and country.
 */
public class LGCResponse {
    private String mStatus;
    private String mMessage;
    private String mMessageDetail;
    private String mSSPErrorCode;
    private String mLGCECErrorCode;
    private String mCountryCode;

    /**
     * Subclasses call this first, then read their own attributes from the same element.
     */
    public LGCResponse(XMLElement response) {
        mStatus = response.getAttribute("status");
        mMessage = response.getAttribute("message");
        mMessageDetail = response.getAttribute("detail");
        mSSPErrorCode = response.getAttribute("ssp_error_code");
        mLGCECErrorCode = response.getAttribute("lgcec_error_code");
        mCountryCode = response.getAttribute("country");
    }

    public boolean isSuccess() {
        // Calling equals on the constant makes a null status count as failure instead of throwing.
        return LGCConstSet.Status.SUCCESS.equals(mStatus);
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageDetail() {
        return mMessageDetail;
    }

    public String getSSPErrorCode() {
        return mSSPErrorCode;
    }

    public String getLGCECErrorCode() {
        return mLGCECErrorCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
