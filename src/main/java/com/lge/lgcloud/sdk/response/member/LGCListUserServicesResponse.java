package com.lge.lgcloud.sdk.response.member;

import com.lge.lgcloud.sdk.data.LGCUserServiceData;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LGCListUserServicesResponse extends LGCResponse {
	
	/*
	<?xml version='1.0' encoding='utf-8'?>
	<Response>
  		<Header>
  			<Status>200</Status>
  			<Message><![CDATA[OK]]></Message>
  			<Category>SSP</Category>
  			<GUID><![CDATA[_d77b51e082a2433ca3e6af6f4d75300b_]]></GUID>
  		</Header>
  		<Body mbrSrvcList="[{'srvcCode': u'LAS', 'mbrSrvcRegId': u'02_LAS', 'mbrSrvcStatCode': 'E0106'},{'srvcCode': u'LFA', 'mbrSrvcRegId': u'01_LFB', 'mbrSrvcStatCode': 'E0114'},{'srvcCode': u'LSCM', 'mbrSrvcRegId': u'06_LSCM', 'mbrSrvcStatCode': 'E0107'},]" />
	</Response>
	*/
	
	
	private ArrayList<LGCUserServiceData> mLGCUserServiceList;
	
	public LGCListUserServicesResponse(XMLElement response) {
		super(response);

		// The attribute holds a list written with single quotes and u'' strings. The u prefixes are
		// dropped and the quotes swapped for double quotes so org.json can parse it.
		final String mbrSrvcList = response.getAttribute("mbrSrvcList").replace(": u'", ": '").replace("'", "\"");
	
		mLGCUserServiceList = new ArrayList<LGCUserServiceData>();
		
		// If parsing fails part way, entries added before the failure are kept. The list may be
		// empty but is never null.
		try {
			final JSONArray mbrSrvcJSONArray = new JSONArray(mbrSrvcList);
			final int size = mbrSrvcJSONArray.length();
			for(int i=0; i<size; i++) {
				final JSONObject serviceObj = mbrSrvcJSONArray.getJSONObject(i);
				final LGCUserServiceData data = new LGCUserServiceData(serviceObj);
				mLGCUserServiceList.add(data);
			}
		} catch (JSONException ignored) {
		}
	}
	
	public int length() {
		return mLGCUserServiceList.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException outside 0 to length() - 1.
	 */
	public LGCUserServiceData getItem(int index) {
		return mLGCUserServiceList.get(index);
	}
	
	public Iterator<LGCUserServiceData> iterater() {
		return mLGCUserServiceList.iterator();
	}
}
