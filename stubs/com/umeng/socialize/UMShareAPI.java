package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UMeng social SDK, a sign-in service that is not rebuilt: no QQ or WeChat
 * client is signed in, so a sign-in ends in onError, unless a test's or the example's own call
 * has set the profile the platform returns.
 */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static final long ANSWER_DELAY = 1000;    //the time a user takes to answer in the client
    private static Map<String, String> platformProfile;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Host set-up: the profile (unionid, name, iconurl, gender) a signed-in client returns; null
     * for none.
     */
    public static void setPlatformProfile(Map<String, String> profile) {
        platformProfile = profile;
    }

    /**
     * The activity is ignored here, unlike UMeng, which opens the platform's client from it.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> profile = platformProfile == null ? null : new HashMap<>(platformProfile);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onError(platform, 2, new IllegalStateException("no " + platform + " client is signed in"));
                } else {
                    listener.onComplete(platform, 2, profile);
                }
            }
        }, ANSWER_DELAY);
    }
}
