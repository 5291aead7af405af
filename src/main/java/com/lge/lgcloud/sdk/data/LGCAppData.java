/*
 * Wraps one application entry parsed from XML. The constructor copies four attributes into fields
 * once, and the getters only return them, so the object does not change after it is built.
 */
package com.lge.lgcloud.sdk.data;

import com.lge.lgcloud.sdk.constSet.LGCConstSet;
import com.lge.lgcloud.sdk.xml.XMLElement;

public class LGCAppData {
	private String mApplicationSecret;
	private String mDeviceDescription;
	private String mDescription;
	private String mKey; //: Application Key..
	
	public LGCAppData(XMLElement xmlData) {
		// Attribute names are matched exactly as written, including the space in "application
		// secret".
		mApplicationSecret = xmlData.getAttribute("application secret");
		mDeviceDescription = xmlData.getAttribute(LGCConstSet.ParamNameSet.DEVICE_DESCRIPTION);
		mDescription = xmlData.getAttribute("description");
		mKey = xmlData.getAttribute("key");
	}
	
	public String getApplicationSecret() {
		return mApplicationSecret;
	}
	
	public String getDeviceDescription() {
		return mDeviceDescription;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getKey() {
		return mKey;
	}
}
