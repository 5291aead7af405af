/*
 * Keeps the member's session fields in one private SharedPreferences file behind a single shared
 * instance that holds no fields of its own, so every call needs a Context to reach the file. Each
 * setter writes its own edit with apply, which updates memory at once and the disk later, so a run
 * of setters is not one atomic change. setSessionKey and clearSession announce their change with a
 * broadcast after writing.
 */
package com.lge.lgcloud.sdk.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.lgcloud.sdk.constSet.LGCConstSet.ActionSet;
import com.lge.lgcloud.sdk.constSet.LGCConstSet.SessionPrefNameSet;

import java.util.Date;

/**
 * The signed-in member's session, kept in SharedPreferences so it outlives the process.
 */
public class LGCSession {
    /**
     * The file name; clearSession empties this whole file.
     */
    private static final String PREF_NAME = "com.lge.lgcloud.sdk.session";
    private static final LGCSession INSTANCE = new LGCSession();

    public static LGCSession getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app's user id.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(Context context, String key, String value) {
        // apply reports no failed disk write; the value can be read back at once either way.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when no country is stored.
     */
    public String getCountryCode(Context context) {
        return getPreferences(context).getString(SessionPrefNameSet.COUNTRY_CODE, null);
    }

    public void setCountryCode(Context context, String countryCode) {
        putString(context, SessionPrefNameSet.COUNTRY_CODE, countryCode);
    }

    public String getSessionKey(Context context) {
        // Null when no key is stored; LGCStorageApi passes it on as session_key.
        return getPreferences(context).getString(SessionPrefNameSet.SESSION_KEY, null);
    }

    /**
     * With notify, ACTION_SESSION_SET is broadcast after the key is stored.
     */
    public void setSessionKey(Context context, String sessionKey, boolean notify) {
        // Because apply updates memory before returning, a receiver of the broadcast already reads
        // the new key.
        putString(context, SessionPrefNameSet.SESSION_KEY, sessionKey);
        if (notify) {
            context.sendBroadcast(new Intent(ActionSet.ACTION_SESSION_SET));
        }
    }

    public void setLoginTime(Context context, long time) {
        putLong(context, SessionPrefNameSet.LOGIN_TIME, time);
    }

    public void setRenewTime(Context context, long time) {
        putLong(context, SessionPrefNameSet.RENEW_TIME, time);
    }

    public void setAgreeCloudTerms(Context context, boolean agreed) {
        putBoolean(context, SessionPrefNameSet.AGREE_CLOUD_TERMS, agreed);
    }

    public void setAgreeAccountTerms(Context context, boolean agreed) {
        putBoolean(context, SessionPrefNameSet.AGREE_ACCOUNT_TERMS, agreed);
    }

    public void setMemberNum(Context context, String memberNum) {
        putString(context, SessionPrefNameSet.MEMBER_NUM, memberNum);
    }

    public void setServiceName(Context context, String serviceName) {
        putString(context, SessionPrefNameSet.SERVICE_NAME, serviceName);
    }

    public void setServiceUrl(Context context, String serviceUrl) {
        putString(context, SessionPrefNameSet.SERVICE_URL, serviceUrl);
    }

    public void setEmail(Context context, String email) {
        putString(context, SessionPrefNameSet.EMAIL, email);
    }

    public void setJoinDate(Context context, Date joinDate) {
        // Stored as epoch milliseconds from getTime.
        putLong(context, SessionPrefNameSet.JOIN_DATE, joinDate.getTime());
    }

    /**
     * Drops every stored field, the country included, and broadcasts ACTION_SESSION_CLEAR.
     */
    public void clearSession(Context context) {
        getPreferences(context).edit().clear().apply();
        // Sent after clear, so receivers see the emptied file.
        context.sendBroadcast(new Intent(ActionSet.ACTION_SESSION_CLEAR));
    }
}
