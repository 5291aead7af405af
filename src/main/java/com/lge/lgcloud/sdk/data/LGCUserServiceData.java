/*
 * Reads one entry of the service list from its JSON object into three strings.
 */
package com.lge.lgcloud.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service of the member, as listed by list_user_services/.
 */
public class LGCUserServiceData {
    private String mServiceCode;
    private String mRegistrationId;
    private String mStatusCode;

    /**
     * getString throws JSONException when a key is missing, so one incomplete entry fails the
     * whole object; a number is taken as its text.
     */
    public LGCUserServiceData(JSONObject service) throws JSONException {
        mServiceCode = service.getString("srvcCode");
        mRegistrationId = service.getString("mbrSrvcRegId");
        mStatusCode = service.getString("mbrSrvcStatCode");
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public String getStatusCode() {
        return mStatusCode;
    }
}
