/*
 * Column-name constants for a device record: its udn and a receive column.
 */
package com.lge.lgsmartshare.database;

public interface DeviceColumns {
	public static final String UDN = "udn";
	public static final String RECEIVE = "receive";
}
