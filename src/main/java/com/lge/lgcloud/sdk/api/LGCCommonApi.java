/*
 * Exposes the update check as an asynchronous call whose parsed reply goes to the delegate.
 */
package com.lge.lgcloud.sdk.api;

import android.content.Context;

import com.lge.lgcloud.sdk.response.common.LGCUpgradeResponse;

/**
 * Calls that need no member: the update check.
 */
public class LGCCommonApi extends LGCBaseApi {

    public LGCCommonApi(Context context) {
        super(context);
    }

    /**
     * Asks the server for the newest version of the app and its store URL.
     */
    public void upgradeAsync(int requestTag, LGCApiDelegate<LGCUpgradeResponse> delegate) {
        // Unlike the storage calls, no parameter map is passed, so this class adds no session key.
        startRequestAsync(requestTag, "upgrade/", null, null, LGCUpgradeResponse.class, delegate);
    }
}
