/*
 * Inspects a Connect SDK device's services by name. It reports whether the device offers both the
 * DLNA and webOS TV services, or only webOS TV. It also builds a device identifier by MD5-hashing
 * the two service UUIDs joined with a hyphen.
 */
package com.lge.lgsmartshare.utils;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.WebOSTVService;
import com.lge.lgcloud.sdk.encrypt.MD5Hash;

public class ConnectSDKUtils {
    private ConnectSDKUtils() {

    }

    public static String getServiceUUID(ConnectableDevice device) {

        // Returned as the empty string when either service is missing.
        String retStr = "";
        // The casts expect the services registered under these names to be of these classes.
        DLNAService dlnaService = (DLNAService) device.getServiceByName("DLNA");
        WebOSTVService webosService = (WebOSTVService) device.getServiceByName("webOS TV");

        if (dlnaService != null && webosService != null) {
            String dlnaUUID = dlnaService.getServiceDescription().getUUID();
            String webosUUID = webosService.getServiceDescription().getUUID();

            // DLNA UUID comes first, then webOS, so the order determines the resulting hash.
            dlnaUUID = dlnaUUID + "-" + webosUUID;
            dlnaUUID = dlnaUUID.replace("\\-", "");

            retStr = MD5Hash.hash(dlnaUUID);

        }

        return retStr;
    }

    public static boolean isValidDeivce(ConnectableDevice device) {
        boolean isRet = false;

        DLNAService dlnaService = (DLNAService) device.getServiceByName("DLNA");
        // Only presence matters here, so the webOS service is kept as a plain DeviceService
        // without a cast.
        DeviceService webosService = device.getServiceByName("webOS TV");

        if (dlnaService != null && webosService != null) {
            isRet = true;
        }

        return isRet;
    }

    public static boolean isWebOSTv(ConnectableDevice device) {
        boolean isRet = false;
        WebOSTVService webosService = (WebOSTVService) device.getServiceByName("webOS TV");

        if (webosService != null) {
            isRet = true;
        }

        return isRet;
    }
}
