/*
 * Keeps a device identifier in a static field backed by a private SharedPreferences file, and
 * offers helpers that store typed values in a second preferences file. storeDeviceId updates the
 * in-memory copy first and writes it to disk only when ReaderConfig.context is set. loadDeviceId
 * prefers the in-memory copy and falls back to the stored value.
 */
package com.veltefen.idocr.travel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltefen.reader.Logger;
import com.veltefen.reader.ReaderConfig;

public class DeviceIdStore {

    public static String deviceIdKey = "eid_19234_device_81354_date";
    /**
     * In-memory copy; when it is non-empty, loadDeviceId returns it without reading preferences.
     */
    public static String deviceId = null;
    public static String travelTokenKey = "tag_travel_token";

    public static void storeDeviceId(String deviceIds) {
        try {
            deviceId = deviceIds;
            if (ReaderConfig.context != null) {
                SharedPreferences sharedPreferences = ReaderConfig.context.getSharedPreferences("eid_26948_device_13467_date", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(deviceIdKey, deviceIds);
                // commit writes synchronously, so the value is on disk before this method returns;
                // any exception is only logged.
                editor.commit();
            }
            Logger.log("setDeviceId:" + deviceIds, Logger.TAG_MAIN);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static String loadDeviceId() {
        // An empty cached value counts as none. Without a context or after an error, the result is
        // the empty string.
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.log("getDeviceId:" + deviceId, Logger.TAG_MAIN);
            return deviceId;
        }
        try {
            if (ReaderConfig.context != null) {
                SharedPreferences sharedPreferences = ReaderConfig.context.getSharedPreferences("eid_26948_device_13467_date", Context.MODE_PRIVATE);
                Logger.log("getDeviceId:" + sharedPreferences.getString(deviceIdKey, ""), Logger.TAG_MAIN);
                return sharedPreferences.getString(deviceIdKey, "");
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        Logger.log("getDeviceId:空", Logger.TAG_MAIN);
        return "";
    }
    public static void saveDeviceId(String deviceId){
        DeviceIdStore.storeDeviceId(deviceId);
    }
    public static void putPreference(Context context, String key, Object value) {
        // The simple class name of the value picks the editor method. Any other type, for example
        // Double, writes nothing but still commits, and a null value throws.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }
    public static String getPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
        // Reads String entries only. A missing key gives "", and a key stored with another type
        // makes getString throw ClassCastException.
        return sharedPreferences.getString(key,"");
    }
}
