/*
 * Gives subclasses typed writers into a private SharedPreferences file named at construction. A
 * pair of methods stores any Serializable object as Base64 text of its Java serialization and
 * reads it back. Every read and write looks the file up again through the Context passed in, so
 * the instance holds no Context. Writes use apply, so they return before the data reaches disk.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the preferences singletons: one private SharedPreferences file per subclass, named by
 * the subclass.
 */
public abstract class BasePreferences {
    /**
     * Passed to getSharedPreferences, so two instances with the same name read and write one file.
     */
    private final String mName;

    protected BasePreferences(String name) {
        mName = name;
    }

    protected SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    protected void setValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    protected void setValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    protected void setValue(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    protected void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The object is stored Java-serialized, as Base64 text.
     */
    protected void setObject(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is not Serializable fails here with an IOException
            // (NotSerializableException), which is rethrown as IllegalArgumentException.
            out.writeObject(value);
            // Closing flushes the stream's buffered bytes into the array before toByteArray reads
            // it.
            out.close();
            // NO_WRAP keeps the text on one line. getObject decodes with the same flag.
            setValue(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns null while nothing is stored under the key.
     */
    protected Object getObject(Context context, String key) {
        String text = getPreferences(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            // A stored class that no longer matches, or cannot be found, raises an exception here
            // that is rethrown as IllegalStateException. The caller casts the result.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
