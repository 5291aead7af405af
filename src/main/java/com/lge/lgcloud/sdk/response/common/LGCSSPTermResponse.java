/*
 * Turns a term XML element into a read-only value object. The country and language come from
 * attributes of the element itself, and the term fields come from the children of its first child,
 * matched by tag name without regard to case. The getters only return what the constructor stored.
 * toAgreeJSONString packs the language, type and version into the JSON array used to record
 * agreement to this term.
 */
package com.lge.lgcloud.sdk.response.common;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LGCSSPTermResponse extends LGCResponse {

	// example   
	//<term country="KR" language="ko">
	//	<term>
	//	 	<clsType>MC01</clsType>
	//	 	<clsVer>1.1</clsVer>
	//	 	<srvcCode>LgCloudAllService</srvcCode>
	//	 	<clsTitle>테스트 클라우드 서비스 이용약관</clsTitle>
	// 	<clsCnts>Test ... 111111111111111111111</clsCnts>
	// 	<aplyStartDate>20130520</aplyStartDate>
   //	<aplyEndDate>29991231</aplyEndDate>
	//	</term>
	//	</term>
	
	
	private String mLanguage;
	
	
	private String mCountry;
	private String mServiceCode;

	private String mTermType;
	private String mVersion;
	
	private String mTitle;
	private String mContents;

	/**
	 * Epoch milliseconds at local midnight of the parsed day; a value that fails to parse leaves
	 * the field at 0.
	 */
	private long mApplyStartDate;
	private long mApplyEndDate;
	
	
	public LGCSSPTermResponse(XMLElement response) {
		super(response);

		
		mCountry = response.getAttribute("country");
		mLanguage = response.getAttribute("language");
	
		
        // With no children the term fields stay null and the dates 0; tags other than the seven
        // listed are skipped, and a repeated tag keeps its last value.
        final int childSize = response.getChildSize();
        if(childSize > 0) {
        	final XMLElement termsChild = response.getChild(0);

        	// One formatter serves both date tags, and it parses in the device's default time
        	// zone.
        	final SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            final int termChildSize = termsChild.getChildSize();
            
            for(int i=0; i<termChildSize; i++) {
            	final XMLElement baseElement  = termsChild.getChild(i);
            	
            	final String baseElementName  = baseElement.getName();
            	final String baseElementValue = baseElement.getValue();
            	
            	if(baseElementName.equalsIgnoreCase("clsType")) {
            		mTermType = baseElementValue; 
            	} else if(baseElementName.equalsIgnoreCase("clsVer")) {
            		mVersion = baseElementValue;
            	} else if(baseElementName.equalsIgnoreCase("srvcCode")) {
            		mServiceCode = baseElementValue;
            	} else if(baseElementName.equalsIgnoreCase("clsTitle")) {
            		mTitle = baseElementValue;
            	} else if(baseElementName.equalsIgnoreCase("clsCnts")) {
            		mContents = baseElementValue;
            	} else if(baseElementName.equalsIgnoreCase("aplyStartDate")) {
            		try {
            			mApplyStartDate = simpleDateFormat.parse(baseElementValue).getTime();
            		} catch(ParseException ignored) { }
            	} else if(baseElementName.equalsIgnoreCase("aplyEndDate")) {
            		try {
            			mApplyEndDate = simpleDateFormat.parse(baseElementValue).getTime();
            		} catch(ParseException ignored) { }
            	}
            }

        }
    }


	public String getLanguage() {
		return mLanguage;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContents() {
		return mContents;
	}

	public String getServiceCode() {
		return mServiceCode;
	}

	public String getVersion() {
		return mVersion;
	}

	public long getApplyStartDate() {
		return mApplyStartDate;
	}

	public long getApplyEndDate() {
		return mApplyEndDate;
	}

	public String getTermType() {
		return mTermType;
	}
 
	/**
	 * Builds a one-element array holding clsLang, clsType, clsVer and intrClsYn fixed at "Y".
	 * org.json drops a key whose value is null, so an unset field is left out rather than written
	 * as null. Returns an empty string if building the JSON throws.
	 */
	public String toAgreeJSONString() {
		String response = "";
		try {
			final JSONArray agreeTermsArray = new JSONArray();
			final JSONObject agreeTermObject = new JSONObject();
			agreeTermObject.put("clsLang", mLanguage);
			agreeTermObject.put("clsType", mTermType);
			agreeTermObject.put("intrClsYn", "Y");
			agreeTermObject.put("clsVer", mVersion);
			
			agreeTermsArray.put(agreeTermObject);
			
			response = agreeTermsArray.toString();
		} catch (JSONException ignored) {
		}
		
		return response;
	}
}
