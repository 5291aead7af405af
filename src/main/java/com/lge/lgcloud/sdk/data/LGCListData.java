/*
 * Holds one entry from a file listing, built from an XML element whose child items each carry a
 * name and a value. The constructor sorts the known item names into typed fields and keeps every
 * other item in a metadata map, which the iterator, key set and lookup methods expose. Identity
 * comes from the name and file size alone, through an MD5 digest. Both Parcelable and Serializable
 * go through Java serialization of the whole object.
 */
package com.lge.lgcloud.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.lgcloud.sdk.encrypt.MD5Hash;
import com.lge.lgcloud.sdk.utils.LGCConvertUtils;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LGCListData implements Parcelable, Serializable {

	private static final long serialVersionUID = -7449209096736468873L;

	/**
	 * Derived from the fully qualified class name, so INTENT_FILTER_LIST is
	 * "com.lge.lgcloud.sdk.data.LGCListData_LIST".
	 */
	public static final String INTENT_FILTER = LGCListData.class.getName();
	public static final String INTENT_FILTER_LIST = INTENT_FILTER + "_LIST";

	/**
	 * Parceling writes and reads the object as one Serializable, so every field, the HashMap
	 * included, must stay serializable, and serialVersionUID must stay fixed for earlier data to
	 * read back.
	 */
	public static final Parcelable.Creator<LGCListData> CREATOR = new Parcelable.Creator<LGCListData>() {
		public LGCListData createFromParcel(Parcel in) {
			return (LGCListData) in.readSerializable();
		}

		public LGCListData[] newArray(int size) {
			return new LGCListData[size];
		}
	};

	private String mName;
	private long mModTime;
	private long mCreated;
	private String mType;
	private String mStatus;
	private long mFileSize;
	private boolean isFavorite;
	
	private HashMap<String, String> mMetaDataMap;

	protected LGCListData() {
		mMetaDataMap = new HashMap<String, String>();
	}

	public LGCListData(XMLElement child) {
		// The "origin" attribute wins; "name" is read only when origin is absent.
		mName = child.getAttribute("origin");
		if (mName == null)
			mName = child.getAttribute("name");

		int itemSize = child.getChildSize();
		// The child count is only an upper bound on the map's size, since known names go to typed
		// fields instead.
		mMetaDataMap = new HashMap<String, String>(itemSize);

		for (int i = 0; i < itemSize; i++) {
			XMLElement item = child.getChild(i);
			String name = item.getAttribute("name");
			String value = item.getAttribute("value");

			// Known names match ignoring case. Times are multiplied by 1000, e.g. "42" becomes
			// 42000; if the -1 fallback is used, the stored value is -1000.
			if ("modtime".equalsIgnoreCase(name)) {
				mModTime = LGCConvertUtils.convertToLong(value, -1L) * 1000;
			} else if ("created".equalsIgnoreCase(name)) {
				mCreated = LGCConvertUtils.convertToLong(value, -1L) * 1000;
			} else if ("size".equalsIgnoreCase(name)) {
				mFileSize = LGCConvertUtils.convertToLong(value, 0L);
			} else if ("type".equalsIgnoreCase(name)) {
				mType = value;
			} else if ("status".equalsIgnoreCase(name)) {
				mStatus = value;
			} else if ("favorite".equalsIgnoreCase(name)) {
				isFavorite = Boolean.parseBoolean(value.toLowerCase());
			} else {
				// Any other name is stored with its original case; a repeated name keeps the last
				// value.
				mMetaDataMap.put(name, value);
			}
		}
	}

	/**
	 * Equality rests only on matching hash codes, so two entries with the same name and size are
	 * equal even when their type, times or metadata differ.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LGCListData))
			return false;

		LGCListData other = (LGCListData) o;
		if (other.hashCode() == hashCode())
			return true;

		return false;
	}
	
	public int hashCode() {
		// The digest input joins name and size, e.g. "a.txt - 10"; a null name takes part as the
		// text "null".
		String md5 = MD5Hash.hash(getName() + " - " + getFileSize());

		return md5.hashCode();
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setModTime(long modTime) {
		mModTime = modTime;
	}

	public long getModTime() {
		return mModTime;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setCreated(long created) {
		this.mCreated = created;
	}

	public long getCreated() {
		return mCreated;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getType() {
		return mType;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	
	/**
	 * Returns an iterator over the live map's entries, so removing through it removes metadata;
	 * the key set from getMetaKeySet is likewise backed by the map.
	 */
	public Iterator<Map.Entry<String, String>> iterator() {
		return mMetaDataMap.entrySet().iterator();
	}

	public Set<String> getMetaKeySet() {
		return mMetaDataMap.keySet();
	}

	public String getMetaValue(String name) {
		return mMetaDataMap.get(name);
	}

	public int length() {
		return mMetaDataMap.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * Creates an empty entry: null name, type and status, zero times and size, not a favourite,
	 * and an empty metadata map.
	 */
	public static LGCListData newInstance() {
		return new LGCListData();
	}
	
}
