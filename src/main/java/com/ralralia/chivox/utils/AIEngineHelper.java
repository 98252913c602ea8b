/*
 * Both methods use one private preferences file and one key. registerDeviceOnce fills that key
 * with the serial number the engine returns, and getConfig reads it back into the JSON
 * configuration next to the app key and secret. A configuration built before any successful
 * registration has no serialNumber entry.
 */
package com.ralralia.chivox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chivox.AIEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device registration with the engine's vendor, kept once granted, and the engine's configuration.
 */
public class AIEngineHelper {
    private static final String PREFERENCES = "chivox";
    private static final String SERIAL_NUMBER = "serialNumber";

    /**
     * 注册设备，成功后保存序列号，已注册的设备不再注册；未能注册返回空字符串
     */
    public static String registerDeviceOnce(Context context, String appKey, String secretKey, String deviceId, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String serialNumber = preferences.getString(SERIAL_NUMBER, "");
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = AIEngine.aiengine_register_device(appKey, secretKey, deviceId, userId);
            if (TextUtils.isEmpty(serialNumber)) {
                return "";
            }
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so a getConfig called right after sees it.
            preferences.edit().putString(SERIAL_NUMBER, serialNumber).apply();
        }
        return serialNumber;
    }

    public static String getConfig(Context context, String appKey, String secretKey) {
        JSONObject config = new JSONObject();
        try {
            config.put("appKey", appKey);
            config.put("secretKey", secretKey);
            String serialNumber = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(SERIAL_NUMBER, "");
            if (!TextUtils.isEmpty(serialNumber)) {
                config.put(SERIAL_NUMBER, serialNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config.toString();
    }
}
