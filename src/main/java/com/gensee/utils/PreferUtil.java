/*
 * Keeps app-wide values in one private SharedPreferences file behind a singleton: initPref builds
 * the instance from the application context, and getIns returns null until it has run. Every put
 * commits synchronously. putObject and getObject turn a Serializable into a Base64 string of its
 * Java serialization and back, so objects sit in the same string storage; LoginCookies reads the
 * saved login this way.
 */
package com.gensee.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App-wide preferences. Objects are stored as Base64 of their Java serialization.
 */
public class PreferUtil {
    private static final String TAG = "PreferUtil";
    private static final String PREF_NAME = "gensee.app.preference";
    private static final String KEY_SUBJECT = "KEY_VOD_SUBJECT";
    private static final String KEY_SHARE_ADDR = "KEY_VOD_SHARE_ADDR";
    private static PreferUtil ins;
    private SharedPreferences preferences;

    private PreferUtil(Context context) {
        // The application context keeps a passed Activity from being held by the singleton.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initPref(Context context) {
        // Each call replaces the instance.
        ins = new PreferUtil(context);
    }

    public static PreferUtil getIns() {
        return ins;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit blocks the caller until the write finishes; putInt, putBoolean and the remove in
        // putObject do the same.
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putSubject(String subject) {
        putString(KEY_SUBJECT, subject);
    }

    public void putShareAddr(String addr) {
        putString(KEY_SHARE_ADDR, addr);
    }

    /**
     * Stores a Serializable object; null removes the key.
     */
    public void putObject(String key, Object obj) {
        if (obj == null) {
            preferences.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A non-Serializable object throws here and is only logged, so any earlier value under
            // the key stays in place.
            oos.writeObject((Serializable) obj);
            // Closing flushes the stream's buffer, so toByteArray below holds the whole
            // serialization.
            oos.close();
            putString(key, Base64.encode(bos.toByteArray()));
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
        }
    }

    public Object getObject(String key) {
        // A missing key and a value that fails to decode or deserialize both give null.
        String s = preferences.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
            return null;
        }
    }
}
