/*
 * Holds the key names used in an entry's metadata and the text values of a transcoding state in
 * two constant holders; the private constructor stops the outer class from being instantiated.
 */
package com.lge.lgcloud.sdk.constSet;

public class LGCListMetaSet {
	private LGCListMetaSet() {
		
	}
	
	/**
	 * LGCListData.getMetaValue does a case-sensitive HashMap lookup, so these keys, including the
	 * capitalised CONTENT_TYPE, must match the stored names exactly.
	 */
	public static class MetaKeySet {
		public static final String SIZE = "size";		
		public static final String CONTENT_TYPE = "Content-Type";
		public static final String TRANSCODING = "transcoding";
		public static final String PREVIEW = "preview";
		public static final String TITLE = "title";
		public static final String ARTIST = "artist";
		public static final String COVER = "cover";
		public static final String RUNTIME = "runtitme";
		public static final String RESOLUTION = "resolution";
	}
	
	public static class TranscodingStateSet {
		public static final String PROGRESS = "progress";
		public static final String COMPLETE = "complete";	
		public static final String FAIL = "fail";
		public static final String NONE = "none";
	}
}
