/*
 * Package names of Android apps the code refers to, one of which builds the cache folder path.
 */
package com.lge.lgsmartshare.constant;

public interface PackageConstant {
    String PACKAGE_NAME_SMART_SHARE = "com.lge.smartshareplus";
    String PACKAGE_NAME_LG_TV_REMOTE = "com.lge.app1";
}
