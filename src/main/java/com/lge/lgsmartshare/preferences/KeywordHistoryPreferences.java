/*
 * Saves and restores a list of keyword strings as one object value through the inherited setObject
 * and getObject. It uses one instance built when the class loads, with both accessors synchronized
 * on it.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;

import java.util.ArrayList;

public class KeywordHistoryPreferences extends BasePreferences {
    private static final KeywordHistoryPreferences sInstance = new KeywordHistoryPreferences();

    private static final String KEY_KEYWORD_HISTORY = "KEY_KEYWORD_HISTORY";

    private KeywordHistoryPreferences() {
        super(KeywordHistoryPreferences.class.getName());
    }

    public static KeywordHistoryPreferences getInstance() {
        return sInstance;
    }

    public synchronized void setKeywordHistory(Context context, ArrayList<String> keywordHistory) {
        setObject(context, KEY_KEYWORD_HISTORY, keywordHistory);
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<String> getKeywordHistory(Context context) {
        // The cast checks only that the stored object is an ArrayList, not the types of its
        // elements. A non-String element would therefore fail only where a caller reads it as a
        // String.
        return (ArrayList<String>) getObject(context, KEY_KEYWORD_HISTORY);
    }
}
