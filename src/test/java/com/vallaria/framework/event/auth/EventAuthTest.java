/*
 * Tests EventAuth's WeChat and QQ sign-in against a local OauthLoginServer, with the social SDK's
 * profile set by signedIn(). Each answer is written to JSON text and parsed back into a
 * JSONObject, so fields are read the same way whatever type the data had. answer(n) waits, pumping
 * the main looper, until n answers have arrived. tearDown stops the server and clears the profile
 * so no sign-in carries into the next test.
 */
package com.vallaria.framework.event.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obroria.dzb.Idle;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.socialize.UMShareAPI;
import com.vallaria.framework.http.okhttp.callback.StringCallback;
import com.vallaria.framework.http.okhttp.exception.IrregularUrlException;
import com.vallaria.framework.manager.ManagerFactory;
import com.vallaria.framework.manager.impl.dispatcher.DispatchEventManager;
import com.vallaria.jyt.server.OauthLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class EventAuthTest {
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    /**
     * Serializing then parsing gives a JSONObject for any answer type the callback receives.
     */
    private final JSCallback callback = data -> answers.add(JSON.parseObject(JSON.toJSONString(data)));
    private final EventAuth auth = new EventAuth();
    private Activity activity;
    private OauthLoginServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new OauthLoginServer();
    }

    @After
    public void tearDown() {
        server.stop();
        UMShareAPI.setPlatformProfile(null);
    }

    /**
     * The profile the SDK hands back. An empty union id makes sign-in fail with "unionId is
     * missing".
     */
    private static void signedIn(String unionId) {
        Map<String, String> profile = new HashMap<>();
        profile.put("unionid", unionId);
        profile.put("name", "Li Lei");
        profile.put("iconurl", "http://127.0.0.1/li.png");
        profile.put("gender", "男");
        UMShareAPI.setPlatformProfile(profile);
    }

    private JSONObject answer(int count) {
        Idle.until(() -> answers.size() == count);
        return answers.get(count - 1);
    }

    /**
     * True only while the latest dialog exists and is showing; false when no dialog was made.
     */
    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void signInThroughTheServerGivesTheAccountTwice() {
        signedIn("union-1");
        auth.wechat(activity, server.getUrl(), callback);
        JSONObject first = answer(1);
        assertTrue(first.getBooleanValue("success"));
        assertEquals("Li Lei", first.getString("name"));
        assertEquals("男", first.getString("gender"));
        assertNotNull(first.getString("salt"));
        // The dialog shown while signing in is closed by the time the answer arrives.
        assertFalse(dialogShowing());

        auth.qq(activity, server.getUrl(), callback);
        JSONObject second = answer(2);
        assertTrue(second.getBooleanValue("success"));
        // The same union id through QQ gives the same account id and salt, so both platforms reach
        // one account on this server.
        assertEquals(first.getString("userAccountId"), second.getString("userAccountId"));
        assertEquals(first.getString("salt"), second.getString("salt"));
    }

    @Test
    public void withoutAUrlThePageGetsTheProfile() {
        signedIn("union-2");
        // With no url, the page gets the profile itself: its unionId and an "extend" JSON string
        // holding the platform fields.
        auth.weChatBind(activity, null, callback);
        JSONObject profile = answer(1);
        assertTrue(profile.getBooleanValue("success"));
        assertEquals("union-2", profile.getString("unionId"));
        assertEquals("Li Lei", JSON.parseObject(profile.getString("extend")).getString("name"));
        assertFalse(dialogShowing());

        auth.qqBind(activity, null, callback);
        assertTrue(answer(2).getBooleanValue("success"));
    }

    @Test
    public void failuresReachThePageWithTheirMessage() {
        // No profile set: success is false and the message is in "throwable".
        auth.wechat(activity, server.getUrl(), callback);
        assertFalse(answer(1).getBooleanValue("success"));
        assertEquals("no WEIXIN client is signed in", answers.get(0).getString("throwable"));

        signedIn("");
        auth.qq(activity, server.getUrl(), callback);
        assertFalse(answer(2).getBooleanValue("success"));
        assertEquals("unionId is missing", answers.get(1).getString("throwable"));

        List<Exception> errors = new CopyOnWriteArrayList<>();
        // A null url is reported through onError with IrregularUrlException. It is read right
        // after post with no waiting, so it arrives before post returns.
        auth.post(null, new HashMap<>(), new HashMap<>(), new StringCallback() {
            public void onError(Call call, Exception e, int id) {
                errors.add(e);
            }

            public void onResponse(String response, int id) {
            }
        });
        assertTrue(errors.get(0) instanceof IrregularUrlException);
        assertEquals("url不合法", errors.get(0).getMessage());
    }

    @Test
    public void theCancelBroadcastDismissesTheDialog() {
        auth.wechat(activity, server.getUrl(), callback);
        // Runs the looper so the sign-in dialog is shown while the sign-in is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShowing());
        // Posting the cancel action on DispatchEventManager's bus dismisses the dialog at once,
        // with no further looper run.
        ManagerFactory.getManagerService(DispatchEventManager.class).getBus()
            .post(new Intent("com.vallaria.jyt.ACTION_AUTHLOGIN_CANCEL"));
        assertFalse(dialogShowing());
    }
}
