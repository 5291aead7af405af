/*
 * Pairs a local file path with a storage path formed from a target directory and the local file's
 * own name. Parceling goes through Java serialization of both fields.
 */
package com.lge.lgcloud.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

public class LGCUploadData implements Serializable, Parcelable {

	private static final long serialVersionUID = -3558466050044634300L;
	
	public static final Parcelable.Creator<LGCUploadData> CREATOR = new Parcelable.Creator<LGCUploadData>() {
		public LGCUploadData createFromParcel(Parcel in) {
			return (LGCUploadData) in.readSerializable();
		}
	
		public LGCUploadData[] newArray(int size) {
			return new LGCUploadData[size];
		}
	};
	
	private String mStoragePath;
	private String mFilePath;

	public LGCUploadData(String storagePath, String filePath) {
		String name = null;

		File file = new File(filePath);
		try {
			name = file.getName();
		} catch (Exception e) {
			name = null;
		}
		
		// Plain concatenation adds no separator, so storagePath must already end with one; "docs/"
		// with "/tmp/a.jpg" gives "docs/a.jpg".
		mStoragePath = storagePath + name;
		mFilePath = filePath;
	}

	public String getStoragePath() {
		return mStoragePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}
}
