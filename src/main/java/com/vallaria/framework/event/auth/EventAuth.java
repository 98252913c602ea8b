/*
 * Runs a QQ or WeChat login through the Umeng SDK for a Weex page and reports the outcome to a
 * JavaScript callback. A public entry method stores the context, callback, target URL and platform
 * in fields. It starts getPlatformInfo with the shared listener and registers this object on the
 * Otto bus. When the listener receives the profile, it either returns it directly (empty URL) or
 * posts it as a form to the URL and adds account data from the JSON reply. Every result passes
 * through jsCallBack, which writes success and message into the shared OauthUserInfo before
 * invoking the callback.
 */
package com.vallaria.framework.event.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vallaria.framework.http.okhttp.OkHttpUtils;
import com.vallaria.framework.http.okhttp.builder.PostFormBuilder;
import com.vallaria.framework.http.okhttp.callback.StringCallback;
import com.vallaria.framework.http.okhttp.exception.IrregularUrlException;
import com.vallaria.framework.manager.ManagerFactory;
import com.vallaria.framework.manager.impl.dispatcher.DispatchEventManager;
import com.vallaria.framework.model.OauthUserInfo;
import com.vallaria.framework.model.OauthUserResult;
import com.squareup.otto.Subscribe;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class EventAuth {
    private ProgressDialog mProgressDialog;
    /**
     * Set to true only after the auth request has started, and OnEvent acts only while it is set.
     */
    private boolean mSharing;
    private Context mContext;
    private JSCallback mCallback;
    private String paramUrl;
    /**
     * Created fresh on each oauth call and filled in step by step, and the same instance is passed
     * to the callback on every outcome.
     */
    private OauthUserInfo oauthUserInfo;
    /**
     * Reads the fields that oauth stores, so it relies on oauth having set the context, callback,
     * URL and media type before the SDK calls back.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("请稍后...");

            mProgressDialog.show();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            if (map == null) {
                jsCallBack(false, "微信回调为 null");
            } else {
                // Profile keys read from the SDK map are gender, iconurl, name and unionid, and a
                // missing key yields null.
                oauthUserInfo.setGender(map.get("gender"));
                oauthUserInfo.setIconUrl(map.get("iconurl"));
                oauthUserInfo.setName(map.get("name"));
                String unionId = map.get("unionid");
                HashMap<String, String> oauthMap = new HashMap<>();
                oauthMap.put("unionId", unionId);
                oauthMap.put("appId", "5");
                // The extend field carries the same four profile values as a JSON string built by
                // getOauthParam.
                oauthMap.put("extend", getOauthParam(map));
                oauthMap.put("registrationId", "");
                oauthMap.put("platform", "android");

                // With an empty URL the flow ends here: the union id and extend JSON go back to JS
                // without any server call.
                if (TextUtils.isEmpty(paramUrl)) {
                    oauthUserInfo.setUnionId(unionId);
                    oauthUserInfo.setExtend(getOauthParam(map));
                    jsCallBack(true, "成功");
                } else {
                    // The type field tells the server which platform the union id belongs to: qq
                    // for QQ, wechat for WeChat.
                    if (mediaType == SHARE_MEDIA.QQ) {
                        oauthMap.put("type", "qq");
                        loginOauth(oauthMap);

                    } else if (mediaType == SHARE_MEDIA.WEIXIN) {
                        oauthMap.put("type", "wechat");
                        loginOauth(oauthMap);
                    }
                }
            }

            // This runs right after loginOauth queues the request, so the dialog closes before the
            // server replies.
            mProgressDialog.dismiss();
            ManagerFactory.getManagerService(DispatchEventManager.class).getBus().unregister(EventAuth.this);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            jsCallBack(false, throwable.getMessage());
            mProgressDialog.dismiss();
            ManagerFactory.getManagerService(DispatchEventManager.class).getBus().unregister(EventAuth.this);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            jsCallBack(false, "取消");
            mProgressDialog.dismiss();
            ManagerFactory.getManagerService(DispatchEventManager.class).getBus().unregister(EventAuth.this);
        }
    };
    /**
     * Set by oauth and read in onComplete to choose the type sent to the server.
     */
    private SHARE_MEDIA mediaType;


    public void qq(Context context, String params, JSCallback jsCallback) {
        oauth(SHARE_MEDIA.QQ, context, params, jsCallback);
    }

    public void wechat(Context context, String params, JSCallback jsCallback) {
        oauth(SHARE_MEDIA.WEIXIN, context, params, jsCallback);
    }

    /**
     * The bind methods call oauth the same way as the login methods, so any difference comes only
     * from the params URL the caller passes.
     */
    public void weChatBind(Context context, String params, JSCallback jsCallback) {
        oauth(SHARE_MEDIA.WEIXIN, context, params, jsCallback);
    }

    public void qqBind(Context context, String params, JSCallback jsCallback) {
        oauth(SHARE_MEDIA.QQ, context, params, jsCallback);
    }

    /**
     * Returns silently when context is null, and in that case the JS callback is never invoked.
     */
    private void oauth(SHARE_MEDIA mediaType, Context context, String params, JSCallback jsCallback) {

        if (context == null) {
            return;
        }
        this.mContext = context;
        this.mCallback = jsCallback;
        this.paramUrl = params;
        this.mediaType = mediaType;
        oauthUserInfo = new OauthUserInfo();

        // 拉起第三方授权并获取用户信息
        try {
            UMShareAPI mShareAPI = UMShareAPI.get(context);
            // The cast requires context to be an Activity, and a failure here lands in the catch
            // below and reaches JS as an unsuccessful result.
            mShareAPI.getPlatformInfo((Activity) context, mediaType, umAuthListener);
        } catch (Exception e) {
            e.printStackTrace();
            jsCallBack(false, e.getMessage());
            // The return skips bus registration, so a failed start leaves nothing registered.
            return;
        }

        mSharing = true;
        // Registering lets OnEvent receive the cancel Intent while the auth flow is open.
        ManagerFactory.getManagerService(DispatchEventManager.class).getBus().register(this);
    }


    /**
     * Only these four keys are copied, and any other entries in the profile map are left out.
     */
    private static String getOauthParam(Map<String, String> map) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unionid", map.get("unionid"));
        jsonObject.put("name", map.get("name"));
        jsonObject.put("iconurl", map.get("iconurl"));
        jsonObject.put("gender", map.get("gender"));
        return jsonObject.toString();
    }

    private void loginOauth(Map<String, String> mParams) {

        HashMap<String, String> header = new HashMap<>();
        header.put("type", "FORM");
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // Goes through post, which rejects a null URL, but paramUrl is non-empty here because
        // onComplete has already checked it.
        post(paramUrl, mParams, header, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                jsCallBack(false, e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    OauthUserResult oauthUserResult = JSONObject.parseObject(response, OauthUserResult.class);
                    // The code is compared as the string "200", and any other code passes the
                    // server's message to JS with success set to false.
                    if (TextUtils.equals(oauthUserResult.getCode(), "200")) {
                        oauthUserInfo.setUserAccountId(oauthUserResult.getData().getUserAccountId());
                        oauthUserInfo.setSalt(oauthUserResult.getData().getSalt());
                        jsCallBack(true, "成功");
                    } else {
                        jsCallBack(false, oauthUserResult.getMessage());
                    }
                } catch (Exception e) {
                    jsCallBack(false, e.getMessage());
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * Overwrites success and message on the shared object, so a later call replaces the earlier
     * result.
     */
    private void jsCallBack(boolean success, String msg) {
        oauthUserInfo.setSuccess(success);
        oauthUserInfo.setThrowable(msg);
        mCallback.invoke(oauthUserInfo);
    }

    /**
     * Reports only through the callback: a null URL yields IrregularUrlException with a null Call
     * and id 0, and no request is sent.
     */
    public <T> void post(String mUrl, Map<String, String> mParams, HashMap<String, String> header,
                         final StringCallback stringCallback) {

        if (mUrl == null) {
            if (stringCallback != null) {
                stringCallback.onError(null, new IrregularUrlException("url不合法"), 0);
            }
            return;
        }
        OkHttpUtils.post()
                .url(mUrl)
                .headers(header)
                .params(mParams)
                .build()
                .execute(stringCallback);
    }

    @Subscribe
    public void OnEvent(Intent intent) {

        // Only the auth-cancel action is handled, and any other Intent posted on the bus is
        // ignored.
        if ("com.vallaria.jyt.ACTION_AUTHLOGIN_CANCEL".equals(intent.getAction())) {
            if (mSharing) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // Unlike the listener's onCancel, this path invokes no JS callback.
                ManagerFactory.getManagerService(DispatchEventManager.class).getBus().unregister(this);
            }
        }
    }

}
