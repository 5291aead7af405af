package com.lge.lgsmartshare.manager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Caches one SimpleDateFormat per pattern string. Only the lookup is synchronized, so every
 * caller gets its own copy of the cached instance, which is not safe to share between threads.
 */
public class DateFormatManager {

    private DateFormatManager() {
        
    }
    
    private static final HashMap<String, DateFormat> sDateFormatMap = new HashMap<String, DateFormat>();

    public static synchronized DateFormat getDateFormat(String format) {
        DateFormat dateForamt = sDateFormatMap.get(format);
        if (dateForamt == null) {
            dateForamt = new SimpleDateFormat(format);
            sDateFormatMap.put(format, dateForamt);
        }

        return (DateFormat) dateForamt.clone();
    }
}
