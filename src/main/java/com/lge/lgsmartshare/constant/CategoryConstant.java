/*
 * Integer category codes; zero is reserved for CATEGORY_INVALID, and the valid ones run from one
 * to five.
 */
package com.lge.lgsmartshare.constant;

public interface CategoryConstant {
    int CATEGORY_INVALID = 0;
    int CATEGORY_NORMAL = 1;
    int CATEGORY_ALBUM = 2;
    int CATEGORY_ARTIST = 3;
    int CATEGORY_FOLDER = 4;
    int CATEGORY_NAME = 5;
}
