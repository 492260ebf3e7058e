/*
 * Wraps two SharedPreferences files in static helpers: one for general settings with typed getters
 * and setters, and one for pedometer data that is only handed out raw. initPreferences (or
 * getSp(Context)) must run first to open both files. Until then the typed getters return their
 * fallback values and the typed setters do nothing. Getters catch read exceptions and return a
 * per-type default, and setters commit synchronously. The typed accessors are synchronized on the
 * class, so they do not interleave with one another.
 */
package com.garvilor.dyapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * preferences write/read operation.
 */
public final class KLCZPreferences {

    /**
     * Both values are non-zero, so they can be told apart from the 0 that getIntegerValue returns
     * for an absent key.
     */
    public static final int WEIGHT_HAND = 1;
    public static final int WEIGHT_AUTO = 2;

    public static final String WEIGHT_HAND_OR_AUTO = "WEIGHT_HAND_OR_AUTO";// 如果是手动输入则=1,如果是设备输入则 =2

    private static final String TAG = KLCZPreferences.class.getSimpleName();

    private static final String preferences_name = "HKSPreferences";
    /**
     * Handle to the general settings file. It is null until initPreferences succeeds and again
     * after destory, and each typed getter and setter checks it before use.
     */
    private static SharedPreferences mSp;
    /**
     * Handle to the pedometer file, opened in the same step as mSp and exposed only through
     * getPedometerSharedPreferences.
     */
    private static SharedPreferences mStepSp;

    public static void initPreferences(Context context) {
        try
        {
            // Only the first call, or the first after destory, opens the files, so repeated calls
            // are cheap and both handles are opened together.
            if (mSp == null)
            {
                mSp = context.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
                mStepSp = context.getSharedPreferences("PedometerPrefs", Context.MODE_PRIVATE);

            }
        }
        catch (Exception e)
        {
            // The failure is only logged and mSp may stay null, so getters then return defaults
            // and setters skip their writes.
            KLCZLog.trace(TAG, "init preferences xml file exception:" + KLCZLog.getExceptionStactTrace(e));
        }
    }

    /**
     * Returns the current handle without initializing, so it is null before initPreferences has
     * run.
     */
    public static SharedPreferences getSp()
    {
        return mSp;
    }

    /**
     * Initializes on demand before returning, so a caller holding a Context does not need a
     * separate initPreferences call.
     */
    public static SharedPreferences getSp(Context context)
    {
        initPreferences(context);
        return mSp;
    }

    public static void delete(String key)
    {
        try
        {
            // Before initialization mSp is null, so edit() throws and the catch below logs it
            // instead of removing anything.
            Editor editor = mSp.edit();
            editor.remove(key);
            editor.commit();
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "delete key-value from preferences xml and key:" + KLCZLog.getExceptionStactTrace(e));
        }
    }

    public synchronized static String getStringValue(String key)
    {
        String result = "";
        try
        {
            // An absent key and the uninitialized state both give "", so callers cannot tell
            // either apart from a stored empty string.
            result = mSp == null ? "" : mSp.getString(key, "");
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "get string key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
        }
        return result;
    }

    public synchronized static Set<String> getStringSetValue(String key)
    {
        Set<String> result = null;
        try
        {
            // Gives null for an absent key or before initialization, unlike getStringValue, which
            // gives "".
            result = mSp == null ? null : mSp.getStringSet(key, null);
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "get Set<String> key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
        }
        return result;
    }

    public synchronized static Integer getIntegerValue(String key)
    {
        Integer result = 0;
        try
        {
            // An absent key gives 0. A read that throws, such as getInt hitting a key stored with
            // another type (ClassCastException), gives -1 instead.
            result = mSp == null ? 0 : mSp.getInt(key, 0);
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "get Integer key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
            result = -1;
        }
        return result;
    }

    public synchronized static Integer getIntFuValue(String key)
    {
        Integer result = 0;
        try
        {
            // Same as getIntegerValue except that an absent key or the uninitialized state also
            // gives -1, so here -1 means unset or unreadable.
            result = mSp == null ? -1 : mSp.getInt(key, -1);
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "get Integer key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
            result = -1;
        }
        return result;
    }

    public synchronized static long getLongValue(String key)
    {
        long result = 0;
        try
        {
            // 0 when the key is absent or before initialization, -1 when the read throws.
            result = mSp == null ? 0 : mSp.getLong(key, 0);
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "get Long key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
            result = -1;
        }
        return result;
    }


    public synchronized static boolean getBooleanValue(String key)
    {
        boolean result = true;
        try
        {
            // The default is true, not false: an absent key, the uninitialized state and a
            // throwing read all return true, because result keeps its initial value in the catch.
            result = mSp == null ? true : mSp.getBoolean(key, true);
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "get boolean key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
        }
        return result;
    }

    public synchronized static Integer getIntegerValueDefault(String key)
    {
        Integer result = 0;
        try
        {
            // Behaves exactly like getIntFuValue, with -1 for absent, uninitialized or unreadable
            // keys; only the log text differs.
            result = mSp == null ? -1 : mSp.getInt(key, -1);
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "get default Integer key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
            result = -1;
        }
        return result;
    }

    public synchronized static void setStringValue(String key, String value)
    {
        try
        {
            // Before initialization the write is skipped without any log, so a value set too early
            // is lost.
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                editor.putString(key, value);
                // commit writes synchronously on the calling thread, so the value is persisted
                // when this returns; its boolean result is not checked.
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "set String key-(String)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public synchronized static void setStringSetValue(String key, Set<String> value)
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                editor.putStringSet(key, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "set Set<String> key-( Set<String>)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public synchronized static void setFloatValue(String key, float value)
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                editor.putFloat(key, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "set float key-(float)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public synchronized static float getFloatValue(String key)
    {
        float result = 0;
        try
        {
            // 0 for absent, uninitialized or unreadable keys; unlike the int and long getters
            // there is no -1 marker for read errors.
            result = mSp == null ? 0 : mSp.getFloat(key, 0);
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "get float key-value from preferences xml and key:" + key);
            KLCZLog.printExceptionStackTrace(e);
        }
        return result;
    }


    public synchronized static void setBooleanValue(String key, boolean value)
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.error(TAG, "set boolean key-(boolean)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public synchronized static void setIntegerValue(String key, Integer value)
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                // value is auto-unboxed, so a null Integer throws NullPointerException, which the
                // catch only logs.
                editor.putInt(key, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "set String key-(int)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public synchronized static void setLongValue(String key, long value)
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.trace(TAG, "set String key-(long)value from preferences xml and key:" + key + ",value:" + value);
        }
    }

    public static SharedPreferences getPedometerSharedPreferences()
    {
        // Returns mStepSp as it is, which is null before initialization.
        return mStepSp != null ? mStepSp : null;
    }


    public synchronized static boolean isContainValue(String key)
    {
        // Requires initPreferences to have run, because mSp is dereferenced without a null check.
        return mSp.contains(key);
    }

    public synchronized static void clearAllConfig()
    {
        try
        {
            if (mSp != null)
            {
                Editor editor = mSp.edit();
                // Removes every key in the general file only; the pedometer file is untouched.
                editor.clear();
                editor.commit();
            }
        }
        catch (Exception e)
        {
            KLCZLog.printExceptionStackTrace(e);
        }
    }

    public static void destory()
    {
        // Only mSp is cleared. Because initPreferences checks mSp alone, its next call reopens and
        // reassigns both handles, and until then the typed getters return defaults.
        mSp = null;
        KLCZLog.trace(TAG, "hesine preferences xml destory.");
    }
}
