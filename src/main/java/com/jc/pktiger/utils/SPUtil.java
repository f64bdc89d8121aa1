/*
 * Wraps two Android SharedPreferences files behind a lazily created singleton. One is a fixed file
 * shared by all users; the other is a per-user file chosen by updateUserId, whose name carries the
 * user id. Every typed put and get has a plain form that works on the per-user file and a
 * WithoutPrefix form that works on the fixed one, and both forward to a private method whose
 * boolean picks the file. Puts only stage changes on the matching static editor and return this
 * for chaining, so nothing reaches storage until commit, commitByHasPrefix, apply or clear. The
 * constructor opens only the fixed file, so updateUserId must run before any plain-form call. JSON
 * values, lists and arrays are all stored as strings.
 */
package com.jc.pktiger.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jc.pktiger.base.BaseApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPUtil {
    private static final String TAG = "SPUtil";
    private static final String BASE_NAME = "PK_ShareData";

    /**
     * Must stay volatile for the double-checked locking in getInstance, so another thread cannot
     * see the reference before the constructor's writes to the static fields are visible.
     */
    private volatile static SPUtil mInstance;

    /**
     * Per-user pair, null until updateUserId runs. When the user id is empty or "0" it aliases the
     * fixed pair below, so both forms then read and write the same file.
     */
    private static SharedPreferences mSharedPre;
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mSharedPreWithoutPrefix;
    private static SharedPreferences.Editor mEditorWithoutPrefix;

    private SPUtil() {
        Context context = BaseApplication.getInstance();
        //有些SharedPreferences如果没有准备好，就不应该拼接userId做前缀。如：icon的地址、登录的初始化用户信息等等
        // 这些SharedPreferences统一放在此处初始化
        createSPWithoutPrefix(context);
        mSharedPreWithoutPrefix.getString("userdata", "");
    }


    /**
     * 拼接userId做前缀存储
     */
    private static void createSPWithPrefix(Context context, String userId) {
        // An empty or "0" user id falls back to the fixed file instead of creating a per-user one.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            // Re-opens the fixed pair if it was never set, so the aliasing below never copies
            // nulls.
            if (mSharedPreWithoutPrefix == null || mEditorWithoutPrefix == null) {
                createSPWithoutPrefix(context);
            }

            mSharedPre = mSharedPreWithoutPrefix;
            mEditor = mEditorWithoutPrefix;
        } else {
            // The per-user file is named "ShareData_" plus the id, so user id 42 gives
            // "ShareData_42", distinct from "PK_ShareData".
            mSharedPre = context.getSharedPreferences("ShareData" + "_" + userId, Context.MODE_PRIVATE);
            mEditor = mSharedPre.edit();
        }
    }

    /**
     * 不拼接userId做前缀存储
     */
    private static void createSPWithoutPrefix(Context context) {
        mSharedPreWithoutPrefix = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        mEditorWithoutPrefix = mSharedPreWithoutPrefix.edit();
    }

    /**
     * 更新userId，切换SP存储文件是加userId的还是不加的
     */
    public void updateUserId(String userId) {
        // Replaces mSharedPre and mEditor. Edits still staged on the previous per-user editor can
        // no longer be reached by commit or apply here, so commit before switching users.
        Context context = BaseApplication.getInstance();
        createSPWithPrefix(context, userId);
    }


    public static SPUtil getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each constructing one.
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {

                    mInstance = new SPUtil();
                }
            }
        }

        return mInstance;
    }

    //if commit
    // COMMIT: shall immediately write its preferences to disk,
    // blocking the caller until it is done.
    // APPLY: commit to memory immediately but defer the actual disk write.
    //commit: return boolean indicating success or failure.
    //apply: returns void
    private SPUtil putString(String key, String value, boolean hasUserId) {
        // true picks the per-user editor, false the fixed one. The change is only staged until a
        // commit or apply call.
        if (hasUserId) {
            mEditor.putString(key, value);
        } else {
            mEditorWithoutPrefix.putString(key, value);
        }

        return this;
    }

    public SPUtil putString(String key, @NonNull String value) {
        return putString(key, value, true);
    }

    public SPUtil putStringWithoutPrefix(String key, @NonNull String value) {
        return putString(key, value, false);
    }

    private String getString(String key, String defaultValue, boolean hasUserId) {
        if (hasUserId) {
            // Reads the file's in-memory values, so puts still staged on the editor are not
            // visible until committed or applied. A key stored with another type makes
            // SharedPreferences throw ClassCastException.
            return mSharedPre.getString(key, defaultValue);
        } else {
            return mSharedPreWithoutPrefix.getString(key, defaultValue);
        }
    }

    public String getString(String key, String defaultValue) {
        return getString(key, defaultValue, true);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getStringWithoutPrefix(String key, String defaultValue) {
        return getString(key, defaultValue, false);
    }

    public String getStringWithoutPrefix(String key) {
        return getStringWithoutPrefix(key, "");
    }


    private SPUtil putInt(String key, int value, boolean hasUserId) {
        if (hasUserId) {
            mEditor.putInt(key, value);
        } else {
            mEditorWithoutPrefix.putInt(key, value);
        }
        return this;
    }

    public SPUtil putInt(String key, int value) {
        return putInt(key, value, true);
    }

    public SPUtil putIntWithoutPrefix(String key, int value) {
        return putInt(key, value, false);
    }



    private int getInt(String key, int defaultValue, boolean hasUserId) {
        if (hasUserId) {
            return mSharedPre.getInt(key, defaultValue);
        } else {
            return mSharedPreWithoutPrefix.getInt(key, defaultValue);
        }
    }


    /**
     * A default of 0 makes a missing key and a stored 0 look the same; use contains to tell them
     * apart.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, true);
    }

    public int getIntWithoutPrefix(String key, int defaultValue) {
        return getInt(key, defaultValue, false);
    }

    public int getIntWithoutPrefix(String key) {
        return getIntWithoutPrefix(key, 0);
    }


    private SPUtil putBoolean(String key, boolean value, boolean hasUserId) {
        if (hasUserId) {
            mEditor.putBoolean(key, value);
        } else {
            mEditorWithoutPrefix.putBoolean(key, value);
        }
        return this;
    }

    public SPUtil putBoolean(String key, boolean value) {
        return putBoolean(key, value, true);
    }

    public SPUtil putBooleanWithoutPrefix(String key, boolean value) {
        return putBoolean(key, value, false);
    }

    private boolean getBoolean(String key, boolean defaultValue, boolean hasUserId) {
        if (hasUserId) {
            return mSharedPre.getBoolean(key, defaultValue);
        } else {
            return mSharedPreWithoutPrefix.getBoolean(key, defaultValue);
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, true);
    }

    public boolean getBooleanWithoutPrefix(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, false);
    }

    public boolean getBooleanWithoutPrefix(String key) {
        return getBooleanWithoutPrefix(key, false);
    }


    private SPUtil putLong(String key, long value, boolean hasUserId) {
        if (hasUserId) {
            mEditor.putLong(key, value);
        } else {
            mEditorWithoutPrefix.putLong(key, value);
        }
        return this;
    }

    public SPUtil putLong(String key, long value) {
        return putLong(key, value, true);
    }

    public SPUtil putLongWithoutPrefix(String key, long value) {
        return putLong(key, value, false);
    }

    private long getLong(String key, long defaultValue, boolean hasUserId) {
        if (hasUserId) {
            return mSharedPre.getLong(key, defaultValue);
        } else {
            return mSharedPreWithoutPrefix.getLong(key, defaultValue);
        }
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, true);
    }

    public long getLongWithoutPrefix(String key, long defaultValue) {
        return getLong(key, defaultValue, false);
    }

    public long getLongWithoutPrefix(String key) {
        return getLongWithoutPrefix(key, 0);
    }



    private SPUtil putFloat(String key, float value, boolean hasUserId) {
        if (hasUserId) {
            mEditor.putFloat(key, value);
        } else {
            mEditorWithoutPrefix.putFloat(key, value);
        }
        return this;
    }

    public SPUtil putFloat(String key, float value) {
        return putFloat(key, value, true);
    }

    public SPUtil putFloatWithoutPrefix(String key, float value) {
        return putFloat(key, value, false);
    }

    private float getFloat(String key, float defaultValue, boolean hasUserId) {
        if (hasUserId) {
            return mSharedPre.getFloat(key, defaultValue);
        } else {
            return mSharedPreWithoutPrefix.getFloat(key, defaultValue);
        }
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, true);
    }

    public float getFloatWithoutPrefix(String key) {
        return getFloatWithoutPrefix(key, 0f);
    }

    public float getFloatWithoutPrefix(String key, float defaultValue) {
        return getFloat(key, defaultValue, false);
    }






    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SPUtil putStringSet(String key, Set<String> values, boolean hasUserId) {
        if (hasUserId) {
            mEditor.putStringSet(key, values);
        } else {
            mEditorWithoutPrefix.putStringSet(key, values);
        }
        return this;
    }

    public SPUtil putStringSet(String key, @NonNull Set<String> values) {
        return putStringSet(key, values, true);
    }

    public SPUtil putStringSetWithoutPrefix(String key, @NonNull Set<String> values) {
        return putStringSet(key, values, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Set<String> getStringSet(String key, Set<String> defaultValues, boolean hasUserId) {
        if (hasUserId) {
            return mSharedPre.getStringSet(key, defaultValues);
        } else {
            return mSharedPreWithoutPrefix.getStringSet(key, defaultValues);
        }
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return getStringSet(key, defaultValues, true);
    }

    public Set<String> getStringSet(String key) {
        // Passes null as the default, so a missing key returns null.
        return getStringSet(key, null);
    }

    public Set<String> getStringSetWithoutPrefix(String key, Set<String> defaultValues) {
        return getStringSet(key, defaultValues, false);
    }

    public Set<String> getStringSetWithoutPrefix(String key) {
        return getStringSetWithoutPrefix(key, null);
    }


    private SPUtil putJSONObject(String key, JSONObject jsonObject, boolean hasUserId) {
        return putString(key, jsonObject.toString(), hasUserId);
    }

    public SPUtil putJSONObject(String key, @NonNull JSONObject jsonObject) {
        return putJSONObject(key, jsonObject, true);
    }

    public SPUtil putJSONObjectWithoutPrefix(String key, @NonNull JSONObject jsonObject) {
        return putJSONObject(key, jsonObject, false);
    }

    private JSONObject getJSONObject(String key, JSONObject defaultValue, boolean hasUserId) {
        // Read outside the try, so a missing key yields "", which fails to parse and returns
        // defaultValue; a key holding a non-string value throws out of this method instead.
        String jsonStr = getString(key, "", hasUserId);
        try {
            // On success the parsed object replaces the default; any parse exception is swallowed
            // and the caller's default comes back unchanged.
            defaultValue = new JSONObject(jsonStr);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public JSONObject getJSONObject(String key, JSONObject defaultValue) {
        return getJSONObject(key, defaultValue, true);
    }

    public JSONObject getJSONObject(String key) {
        return getJSONObject(key, null);
    }

    public JSONObject getJSONObjectWithoutPrefix(String key, JSONObject defaultValue) {
        return getJSONObject(key, defaultValue, false);
    }

    public JSONObject getJSONObjectWithoutPrefix(String key) {
        return getJSONObjectWithoutPrefix(key, null);
    }


    private SPUtil putJSONArray(String key, JSONArray jsonArray, boolean hasUserId) {
        return putString(key, jsonArray.toString(), hasUserId);
    }

    public SPUtil putJSONArray(String key, @NonNull JSONArray jsonArray) {
        return putJSONArray(key, jsonArray, true);
    }

    public SPUtil putJSONArrayWithoutPrefix(String key, @NonNull JSONArray jsonArray) {
        return putJSONArray(key, jsonArray, false);
    }

    private JSONArray getJSONArray(String key, JSONArray defaultValue, boolean hasUserId) {
        // Same rules as getJSONObject: a missing key or text that is not a JSON array returns
        // defaultValue.
        String jsonStr = getString(key, "", hasUserId);
        try {
            defaultValue = new JSONArray(jsonStr);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        return getJSONArray(key, defaultValue, true);
    }

    public JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    public JSONArray getJSONArrayWithoutPrefix(String key, JSONArray defaultValue) {
        return getJSONArray(key, defaultValue, false);
    }

    public JSONArray getJSONArrayWithoutPrefix(String key) {
        return getJSONArrayWithoutPrefix(key, null);
    }


    private SPUtil putStringList(String key, @NonNull List<String> values, boolean hasUserId) {
        // Joins the elements with commas, so ["a","b"] is stored as "a,b". Elements containing a
        // comma will split into extra elements when read back.
        StringBuilder valueBf = new StringBuilder();
        for (String value : values) {
            valueBf.append(value).append(",");
        }
        // Removes the trailing comma; an empty list leaves nothing to remove and stores "".
        if (valueBf.length() > 0) {
            valueBf.delete(valueBf.length() - 1, valueBf.length());
        }

        return putString(key, valueBf.toString(), hasUserId);
    }

    public SPUtil putStringList(String key, @NonNull List<String> values) {
        return putStringList(key, values, true);
    }

    public SPUtil putStringListWithoutPrefix(String key, @NonNull List<String> values) {
        return putStringList(key, values, false);
    }

    private List<String> getStringList(String key, List<String> defaultValues, boolean hasUserId) {
        try {
            // String.split drops trailing empty parts and never yields an empty array here. A
            // stored "" or a missing key gives [""] (one empty element, not the default), and a
            // stored "a," gives ["a"]. Arrays.asList returns a fixed-size list, so add or remove
            // on it throws. The default is returned only if getString throws.
            defaultValues = Arrays.asList(getString(key, "", hasUserId).split(","));
        } catch (Exception e) {

        }
        return defaultValues;
    }

    public List<String> getStringList(String key, List<String> defaultValues) {
        return getStringList(key, defaultValues, true);
    }

    public List<String> getStringList(String key) {
        return getStringList(key, null);
    }

    public List<String> getStringListWithoutPrefix(String key, List<String> defaultValues) {
        return getStringList(key, defaultValues, false);
    }

    public List<String> getStringListWithoutPrefix(String key) {
        return getStringListWithoutPrefix(key, null);
    }


    /**
     * Uses the same comma format as putStringList, so a value written by one can be read back by
     * the other's getter.
     */
    private SPUtil putStringArray(String key, String[] values, boolean hasUserId) {
        StringBuilder valueBf = new StringBuilder();
        for (String value : values) {
            valueBf.append(value).append(",");
        }
        if (valueBf.length() > 0) {
            valueBf.delete(valueBf.length() - 1, valueBf.length());
        }

        return putString(key, valueBf.toString(), hasUserId);
    }

    public SPUtil putStringArray(String key, @NonNull String[] values) {
        return putStringArray(key, values, true);
    }

    public SPUtil putStringArrayWithoutPrefix(String key, @NonNull String[] values) {
        return putStringArray(key, values, false);
    }

    private String[] getStringArray(String key, String[] defaultValues, boolean hasUserId) {
        try {
            // Same split rules as getStringList: a missing key returns [""] rather than
            // defaultValues.
            defaultValues = getString(key, "", hasUserId).split(",");
        } catch (Exception e) {

        }
        return defaultValues;
    }

    public String[] getStringArray(String key, String[] defaultValues) {
        return getStringArray(key, defaultValues, true);
    }

    public String[] getStringArray(String key) {
        return getStringArray(key, null);
    }

    public String[] getStringArrayWithoutPrefix(String key, String[] defaultValues) {
        return getStringArray(key, defaultValues, false);
    }

    public String[] getStringArrayWithoutPrefix(String key) {
        return getStringArrayWithoutPrefix(key, null);
    }


    /**
     * Stages removal on the per-user editor only; use removeWithoutPrefix for the fixed file.
     */
    public SPUtil remove(String key) {
        mEditor.remove(key);
        return this;
    }

    public SPUtil removeWithoutPrefix(String key) {
        mEditorWithoutPrefix.remove(key);
        return this;
    }

    public boolean contains(String key) {
        // Checks only the per-user file's current values, not edits still staged on the editor.
        return mSharedPre.contains(key);
    }

    public boolean containsWithoutPrefix(String key) {
        return mSharedPreWithoutPrefix.contains(key);
    }

    public Map<String, ?> getAll() {
        return mSharedPre.getAll();
    }

    public Map<String, ?> getAllWithoutPrefix() {
        return mSharedPreWithoutPrefix.getAll();
    }


    public boolean commit() {
        // Writes synchronously. Because && short-circuits, if the per-user commit returns false,
        // the fixed file's staged edits stay uncommitted. With no user id both editors are the
        // same object and are committed twice.
        return mEditor.commit() && mEditorWithoutPrefix.commit();
    }

    public boolean commitByHasPrefix(boolean hasPrefix) {
        // Commits just one editor, leaving the other's staged edits pending.
        return hasPrefix ? mEditor.commit() : mEditorWithoutPrefix.commit();
    }


    public void apply() {
        // Applies both editors. The in-memory change is immediate and the disk write is deferred,
        // so no success flag comes back.
        mEditor.apply();
        mEditorWithoutPrefix.apply();
    }


    public void clear() {
        // Wipes every key in both files and commits synchronously, ignoring the results. With no
        // user id both calls hit the same file.
        mEditor.clear().commit();
        mEditorWithoutPrefix.clear().commit();
    }
}
