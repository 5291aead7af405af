/*
 * Process-wide singleton that reads SDK settings once from the application's manifest meta-data:
 * keys, platform name, server environment and an optional fixed host. It selects the API base URL
 * by looking up the session's country code in a country-to-region table. Countries not in the
 * table go to the NA host. It also formats per-environment web hosts and maps two-letter language
 * codes to three-letter ones. Only the Context passed on the first getInstance call is used to
 * read settings.
 */
package com.lge.lgcloud.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lge.lgcloud.sdk.session.LGCSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class LGCConfig {
    /**
     * Region ids serve only as switch keys in getServerUrl.
     */
    private static final int REGION_NA = 1;
    private static final int REGION_EU = 2;
    private static final int REGION_AS = 3;

    /**
     * Created lazily under LOOK_OBJECT and never reset, so meta-data is read once per process.
     */
    private static LGCConfig INSTANCE;
    private static final Object LOOK_OBJECT = new Object();

    /**
     * Keys are uppercase two-letter country codes. Lookups are case-sensitive, so "us" is not
     * found.
     */
    private static final HashMap<String, Integer> COUNTRY_REGION_TABLE = new HashMap<String, Integer>();
    static {
        COUNTRY_REGION_TABLE.put("US", REGION_NA);
        COUNTRY_REGION_TABLE.put("CA", REGION_NA);
        COUNTRY_REGION_TABLE.put("MX", REGION_NA);
        COUNTRY_REGION_TABLE.put("BR", REGION_NA);
        COUNTRY_REGION_TABLE.put("CL", REGION_NA);

        COUNTRY_REGION_TABLE.put("RU", REGION_EU);
        COUNTRY_REGION_TABLE.put("CZ", REGION_EU);
        COUNTRY_REGION_TABLE.put("DE", REGION_EU);
        COUNTRY_REGION_TABLE.put("ES", REGION_EU);
        COUNTRY_REGION_TABLE.put("BA", REGION_EU);
        COUNTRY_REGION_TABLE.put("IT", REGION_EU);
        COUNTRY_REGION_TABLE.put("EE", REGION_EU);
        COUNTRY_REGION_TABLE.put("LV", REGION_EU);
        COUNTRY_REGION_TABLE.put("LT", REGION_EU);
        COUNTRY_REGION_TABLE.put("HU", REGION_EU);
        COUNTRY_REGION_TABLE.put("BG", REGION_EU);
        COUNTRY_REGION_TABLE.put("RS", REGION_EU);
        COUNTRY_REGION_TABLE.put("AL", REGION_EU);
        COUNTRY_REGION_TABLE.put("PT", REGION_EU);
        COUNTRY_REGION_TABLE.put("RO", REGION_EU);
        COUNTRY_REGION_TABLE.put("SE", REGION_EU);
        COUNTRY_REGION_TABLE.put("FI", REGION_EU);
        COUNTRY_REGION_TABLE.put("DK", REGION_EU);
        COUNTRY_REGION_TABLE.put("NO", REGION_EU);
        COUNTRY_REGION_TABLE.put("GB", REGION_EU);
        COUNTRY_REGION_TABLE.put("FR", REGION_EU);
        COUNTRY_REGION_TABLE.put("AT", REGION_EU);
        COUNTRY_REGION_TABLE.put("CH", REGION_EU);
        COUNTRY_REGION_TABLE.put("SI", REGION_EU);
        COUNTRY_REGION_TABLE.put("HR", REGION_EU);
        COUNTRY_REGION_TABLE.put("MK", REGION_EU);
        COUNTRY_REGION_TABLE.put("BE", REGION_EU);
        COUNTRY_REGION_TABLE.put("NL", REGION_EU);
        COUNTRY_REGION_TABLE.put("SA", REGION_EU);
        COUNTRY_REGION_TABLE.put("TR", REGION_EU);
        COUNTRY_REGION_TABLE.put("AE", REGION_EU);
        COUNTRY_REGION_TABLE.put("IL", REGION_EU);
        COUNTRY_REGION_TABLE.put("ZA", REGION_EU);
        COUNTRY_REGION_TABLE.put("KZ", REGION_EU);
        COUNTRY_REGION_TABLE.put("UA", REGION_EU);
        COUNTRY_REGION_TABLE.put("GR", REGION_EU);
        COUNTRY_REGION_TABLE.put("PL", REGION_EU);

        COUNTRY_REGION_TABLE.put("AU", REGION_AS);
        COUNTRY_REGION_TABLE.put("NZ", REGION_AS);
        COUNTRY_REGION_TABLE.put("SG", REGION_AS);
        COUNTRY_REGION_TABLE.put("TH", REGION_AS);
        COUNTRY_REGION_TABLE.put("HK", REGION_AS);
        COUNTRY_REGION_TABLE.put("JP", REGION_AS);
        COUNTRY_REGION_TABLE.put("KR", REGION_AS);
    }

    /**
     * A live key-set view of the table, so isSupportCountry accepts exactly the countries that
     * have a region.
     */
    private static final Set<String> SUPPORT_COUNTRY_SET = COUNTRY_REGION_TABLE.keySet();

    /**
     * Keys are uppercase, matching getLanguageCode, which uppercases its input. NO and NB map to
     * the same value.
     */
    private static final HashMap<String, String> LANGUAGE_TABLE = new HashMap<String, String>();
    static {
        LANGUAGE_TABLE.put("BS", "BOS");
        LANGUAGE_TABLE.put("BG", "BUL");
        LANGUAGE_TABLE.put("CS", "CZE");
        LANGUAGE_TABLE.put("DA", "DAN");
        LANGUAGE_TABLE.put("NL", "DUT");
        LANGUAGE_TABLE.put("EN", "ENG");
        LANGUAGE_TABLE.put("ET", "EST");
        LANGUAGE_TABLE.put("FI", "FIN");
        LANGUAGE_TABLE.put("FR", "FRE");
        LANGUAGE_TABLE.put("DE", "GER");
        LANGUAGE_TABLE.put("HU", "HUN");
        LANGUAGE_TABLE.put("IT", "ITA");
        LANGUAGE_TABLE.put("JA", "JPN");
        LANGUAGE_TABLE.put("KO", "KOR");
        LANGUAGE_TABLE.put("LV", "LAV");
        LANGUAGE_TABLE.put("LT", "LIT");
        LANGUAGE_TABLE.put("NO", "NOR");
        LANGUAGE_TABLE.put("NB", "NOR");
        LANGUAGE_TABLE.put("MK", "MAC");
        LANGUAGE_TABLE.put("PT", "POR");
        LANGUAGE_TABLE.put("RO", "RUM");
        LANGUAGE_TABLE.put("RU", "RUS");
        LANGUAGE_TABLE.put("SR", "SCC");
        LANGUAGE_TABLE.put("AL", "ALB");
        LANGUAGE_TABLE.put("HR", "SCR");
        LANGUAGE_TABLE.put("ES", "SPA");
        LANGUAGE_TABLE.put("SV", "SWE");
        LANGUAGE_TABLE.put("TH", "THA");
        LANGUAGE_TABLE.put("BP", "PT2");
    }

    private String mSecretKey;
    private String mApplicationKey;
    private String mAICHostUrl;
    private String mEICHostUrl;
    private String mKICHostUrl;
    private String mPlatformName;
    private String mServer;
    private String mHostUrl;

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static LGCConfig getInstance(Context context) {
        synchronized (LOOK_OBJECT) {
            if (null == INSTANCE) {
                INSTANCE = new LGCConfig(context);
            }
        }
        return INSTANCE;
    }

    private LGCConfig(Context context) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing key leaves the field null; nothing else here checks the two keys.
        mSecretKey = appInfo.metaData.getString("com.lge.lgcloud.sdk.SecretKey");
        mApplicationKey = appInfo.metaData.getString("com.lge.lgcloud.sdk.ApplicationKey");
        mPlatformName = appInfo.metaData.getString("com.lge.lgcloud.sdk.PlatformName");
        // Defaults to "android" when the meta-data entry is absent or empty.
        if (TextUtils.isEmpty(mPlatformName)) {
            mPlatformName = "android";
        }
        String serverText = appInfo.metaData.getString("com.lge.lgcloud.sdk.Server");
        // When present, HostUrl (e.g. "http://127.0.0.1:18080/1/") is used for every region
        // instead of the fixed hosts below.
        mHostUrl = appInfo.metaData.getString("com.lge.lgcloud.sdk.HostUrl");

        // Matched case-insensitively. An unrecognised or missing value leaves mServer and all
        // three region hosts null, so getServerUrl returns null unless HostUrl is set.
        if ("OP".equalsIgnoreCase(serverText)) {
            mServer = "OP";
            mAICHostUrl = "https://api-na.service.example/1/";
            mEICHostUrl = "https://api-eu.service.example/1/";
            mKICHostUrl = "https://api-as.service.example/1/";
        } else if ("QA".equalsIgnoreCase(serverText)) {
            mServer = "QA";
            mAICHostUrl = "https://qa-api-na.service.example/1/";
            mEICHostUrl = "https://qa-api-eu.service.example/1/";
            mKICHostUrl = "https://qa-api-as.service.example/1/";
        } else if ("ST".equalsIgnoreCase(serverText)) {
            mServer = "ST";
            mAICHostUrl = "http://203.0.113.10/1/";
            mEICHostUrl = "http://203.0.113.11/1/";
            mKICHostUrl = "http://203.0.113.12/1/";
        } else if ("DV".equalsIgnoreCase(serverText)) {
            mServer = "DV";
            mAICHostUrl = "https://ss-api-na.service.example/1/";
            mEICHostUrl = "https://ss-api-eu.service.example/1/";
            mKICHostUrl = "https://ss-api-as.service.example/1/";
        }
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getApplicationKey() {
        return mApplicationKey;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public String getServer() {
        return mServer;
    }

    public String getMobileWebHost(Context context, String country) {
        String hostFormat = null;
        if ("OP".equalsIgnoreCase(mServer)) {
            hostFormat = "https://%s.service.example";
        } else if ("QA".equalsIgnoreCase(mServer)) {
            hostFormat = "https://qa-%s.service.example";
        } else if ("ST".equalsIgnoreCase(mServer)) {
            hostFormat = "https://st-%s.service.example";
        } else if ("DV".equalsIgnoreCase(mServer)) {
        	hostFormat = "https://dv-%s.service.example";
        }
        return String.format(Locale.ENGLISH, hostFormat, country).toLowerCase();
    }

    /**
     * The confirm page path is appended to the environment's web host for that country.
     */
    public String getConfirmWebsite(Context context, String country) {
        String host = getMobileWebHost(context, country);
        return host + "/confirm_email";
    }

    /**
     * A configured HostUrl overrides every region.
     */
    public String getServerUrl(Context context) {
        if (null != mHostUrl) {
            return mHostUrl;
        }
        LGCSession session = LGCSession.getInstance();
        // A country code that is absent from the table, or null, gives a null region and falls
        // back to the NA host.
        Integer continent = COUNTRY_REGION_TABLE.get(session.getCountryCode(context));
        String serverUrl ;
        
         if (null != continent) {
         switch (continent) {
         case REGION_NA:
             serverUrl = mAICHostUrl;
             break;
         case REGION_EU:
             serverUrl = mEICHostUrl;
             break;
         // Covers REGION_AS and any other value.
         default:
             serverUrl = mKICHostUrl;
             break;
         }
         } else {
         serverUrl = mAICHostUrl;
         }
         

        return serverUrl;
    }

    /**
     * Case-insensitive: "ko" gives "KOR". Codes not in the table return null.
     */
    public static String getLanguageCode(String language) {
        return LANGUAGE_TABLE.get(language.toUpperCase());
    }

    /**
     * Exact, case-sensitive match: "KR" is supported, but "kr" returns false.
     */
    public boolean isSupportCountry(String country) {
        return SUPPORT_COUNTRY_SET.contains(country);
    }

}
