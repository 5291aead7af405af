/*
 * Derives a normalized form of an API URL: getApiFromUrl keeps the path from "/1/" onward,
 * getOrderedParm sorts the query parameters and percentEncode rewrites escapes.
 * getDeviceDescription joins the platform name, app version, upper-case language, network subtype
 * and device name into one colon-separated string.
 */
package com.lge.lgcloud.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lge.lgcloud.sdk.config.LGCConfig;

import java.util.Arrays;
import java.util.Locale;

public class LGCApiUtils {

	public static String getApiFromUrl(String url) {
		StringBuffer hostUrl = new StringBuffer(url);
		String apiUrl = "";
		int index = hostUrl.indexOf("/1/");

		if (index > 0) {
			apiUrl = hostUrl.substring(index);
		}

		String[] splitedUrl = apiUrl.split("\\?");

		if (splitedUrl.length < 2) {
			return "";
		}

		apiUrl = splitedUrl[0] + "?" + percentEncode(getOrderedParm(splitedUrl[1]));

		return apiUrl;
	}
	
	/**
	 * Whole "key=value" strings are sorted as plain strings, so "b=2&a=1" becomes "a=1&b=2"; an
	 * empty string gives an empty result.
	 */
	public static String getOrderedParm(String request_param) {
		try {
			String[] params = request_param.split("&");
			String result = "";
			
			//재정렬
			Arrays.sort(params);
			
			for (int i=0; i<params.length;i++) {
				if ( i > 0 ) {
					result += "&" + params[i];
				} else {
					result += params[i];
				}
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	public static String percentEncode(String url) {
		try {
			if(url == null) {
				return "";
			}
			// "+" becomes "%20" and "*" becomes "%2A", the six-character marker tokens are
			// replaced by fixed escapes, and a null input has already returned an empty string.
			url= url.replace("+", "%20")
					.replace("*", "%2A")
					.replace("1O5YA0", "%7E")
					.replace("1O5YA1", "%26") //&
					.replace("1O5YA2", "%3D") //=
					.replace("1O5YA3", "%3F"); //?
			return url;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public static String getDeviceDescription(Context context){
        // A missing active network, or any exception during the lookup, leaves net as "unknown";
        // the finished string ends with a colon after Build.DEVICE.
        String net = "unknown";           
        String ver = getCurrentAppVerion(context);    
        try {
            if(context != null){
                final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ani = cm.getActiveNetworkInfo();                
				if( ani != null  )
					net = ani.getSubtypeName();               
            }
        } catch(Exception e){
            //nothing          
        }
        String lang = getCurrentLanguage();
        
		return LGCConfig.getInstance(context).getPlatformName() + ":" + ver +":" + lang +":" + net +":" + Build.DEVICE + ":";
	}
	
	public static String getCurrentLanguage(){
        final Configuration conf = new Configuration();
        String lang;
        // Uses the Configuration's locale when it is set, then the default locale, then "en"; the
        // code is upper-cased, so "en" becomes "EN".
        Locale loc = conf.locale;
        if( loc != null ){
                lang = loc.getLanguage();
        }else {
        		loc = Locale.getDefault();
        		if( loc != null )
        			lang = loc.getLanguage();
        		else
        			lang = "en";
        }

        return lang.toUpperCase();
	}

	public static String getCurrentAppVerion(Context context) {

		String version = "";
		try {
			// A missing package gives "1.00" and a NumberFormatException gives an empty string.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.00";
		} catch (java.lang.NumberFormatException nfe) {
			version = "";
		} // end of catch

		return version;
	}
	
}
