package com.chivox;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's native speech evaluation engine, which no registry serves. It keeps
 * engines and the audio fed to an evaluation, but evaluates nothing: registering a device is the
 * vendor's licence and is always refused here, so an evaluation answers an error saying so.
 */
public class AIEngine {
    public interface aiengine_callback {
        void run(String result);
    }

    private static final Map<Long, JSONObject> engines = new HashMap<>();
    private static final Map<Long, aiengine_callback> callbacks = new HashMap<>();
    private static final Map<Long, Long> fedBytes = new HashMap<>();
    private static long nextEngine = 1;

    public static int aiengine_get_device_id(byte[] deviceId, Context context) {
        byte[] id = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes();
        System.arraycopy(id, 0, deviceId, 0, Math.min(id.length, deviceId.length));
        return id.length;
    }

    /**
     * The vendor's licence: always refused, so no serial number is given.
     */
    public static String aiengine_register_device(String appKey, String secretKey, String deviceId, String userId) {
        return null;
    }

    /**
     * Returns the new engine's handle, or 0 when the configuration can't be read.
     */
    public static synchronized long aiengine_new(String config, Context context) {
        try {
            engines.put(nextEngine, new JSONObject(config));
            return nextEngine++;
        } catch (JSONException e) {
            return 0;
        }
    }

    public static synchronized int aiengine_delete(long engine) {
        return engines.remove(engine) == null ? -1 : 0;
    }

    public static synchronized int aiengine_start(long engine, String param, aiengine_callback callback) {
        if (!engines.containsKey(engine)) {
            return -1;
        }
        callbacks.put(engine, callback);
        fedBytes.put(engine, 0L);
        return 0;
    }

    public static synchronized int aiengine_feed(long engine, byte[] data, int size) {
        if (!fedBytes.containsKey(engine)) {
            return -1;
        }
        fedBytes.put(engine, fedBytes.get(engine) + size);
        return 0;
    }

    public static int aiengine_stop(long engine) {
        aiengine_callback callback;
        JSONObject result = new JSONObject();
        synchronized (AIEngine.class) {
            callback = callbacks.remove(engine);
            if (callback == null) {
                return -1;
            }
            try {
                result.put("audioBytes", fedBytes.remove(engine));
                result.put("error", engines.get(engine).has("serialNumber")
                    ? "no evaluation in this stand-in" : "device not registered: no serial number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.run(result.toString());
        return 0;
    }
}
