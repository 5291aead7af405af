/*
 * Reads the login reply from the root attributes and turns the join date, the terms number and the
 * Y/N flag into typed values. The other fields are kept as the text read.
 */
package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.utils.LGCConvertUtils;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.util.Date;

/**
 * Reply of login/. The country is read by LGCResponse; join_date is in epoch seconds;
 * lg_cloud_terms_agreed is a number (non-zero means agreed); cls_agr_yn is "Y" or "N".
 */
public class LGCLoginResponse extends LGCResponse {
    private String mSessionKey;
    private String mMbrNum;
    private String mServiceName;
    private String mServiceUrl;
    private String mEmail;
    private Date mJoinDate;
    private int mLgCloudTermsAgreed;
    private boolean mClsAgrYn;

    public LGCLoginResponse(XMLElement response) {
        super(response);
        mSessionKey = response.getAttribute("session_key");
        mMbrNum = response.getAttribute("mbr_num");
        mServiceName = response.getAttribute("service_name");
        mServiceUrl = response.getAttribute("service_url");
        mEmail = response.getAttribute("email");
        // -1 is the fallback passed to convertToLong; any negative result leaves mJoinDate null.
        long joinDate = LGCConvertUtils.convertToLong(response.getAttribute("join_date"), -1L);
        if (joinDate >= 0) {
            // Seconds become milliseconds in long arithmetic, so 86400 gives 86400000, one day
            // after the epoch.
            mJoinDate = new Date(joinDate * 1000);
        }
        // The fallback 0 reads as not agreed; the cast keeps only the low 32 bits of a larger
        // number.
        mLgCloudTermsAgreed = (int) LGCConvertUtils.convertToLong(
                response.getAttribute("lg_cloud_terms_agreed"), 0L);
        // Called on the literal, so a missing attribute gives false, and "y" counts like "Y".
        mClsAgrYn = "Y".equalsIgnoreCase(response.getAttribute("cls_agr_yn"));
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getMbrNum() {
        return mMbrNum;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public Date getJoinDate() {
        return mJoinDate;
    }

    public int getLgCloudTermsAgreed() {
        return mLgCloudTermsAgreed;
    }

    public boolean isClsAgrYn() {
        return mClsAgrYn;
    }
}
