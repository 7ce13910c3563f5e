/*
 * Robolectric tests of sign-in against the server. They cover phone and code login, WeChat sign-in
 * that either binds a new user to a phone or signs a known user straight in, the input checks and
 * server refusals shown as toasts, and the request listener that gives a parsed model only for a
 * success code. Random phone numbers make each run sign up a new user. Results are read from
 * preferences and from the server's UserMess answer for the stored token.
 */
package com.draletro.laibiproject;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draletro.laibiproject.activity.BindPhoneActivity;
import com.draletro.laibiproject.activity.LoginActivity;
import com.draletro.laibiproject.model.GetAdvertModel;
import com.draletro.laibiproject.nohttp.BaseHttpIP;
import com.draletro.laibiproject.nohttp.CallServer;
import com.draletro.laibiproject.nohttp.CustomHttpListener;
import com.draletro.laibiproject.utils.PreferencesUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    static String freshPhone() {
        // "1372" plus seven zero-padded random digits always gives 11 digits, and each run most
        // likely gets a number not yet registered.
        return "1372" + String.format("%07d", new Random().nextInt(10000000));
    }

    static LoginActivity login() {
        grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits until an activity of the type is the latest started, and takes its intent off the queue. */
    static Intent waitStarted(Activity from, Class<?> type) {
        waitFor(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            return started != null && started.getComponent() != null && type.getName().equals(started.getComponent().getClassName());
        });
        // Taking the intent off the queue leaves later peeks free to see the next started screen.
        return shadowOf(from).getNextStartedActivity();
    }

    static void wechatSignIn(LoginActivity login, String uid) throws Exception {
        login.findViewById(R.id.li_login_other).performClick();
        settle(100);
        // The listener is private, so it is read by reflection and completed by hand with WeChat
        // profile data, driving the sign-in callback without the SDK answering.
        Field f = LoginActivity.class.getDeclaredField("umAuthListener");
        f.setAccessible(true);
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", "微信昵称");
        data.put("iconurl", "files/wx.png");
        ((UMAuthListener) f.get(login)).onComplete(SHARE_MEDIA.WEIXIN, 2, data);
    }

    @Test
    public void phoneLoginStoresUserAndOpensMain() {
        LoginActivity a = login();
        a.findViewById(R.id.tv_login_serverxieyi).performClick();
        // The agreement and privacy links open a screen that receives the code "yhxe" or "yszc".
        assertEquals("yhxe", shadowOf(a).getNextStartedActivity().getStringExtra("code"));
        a.findViewById(R.id.tv_login_yinsi).performClick();
        assertEquals("yszc", shadowOf(a).getNextStartedActivity().getStringExtra("code"));
        String phone = freshPhone();
        ((EditText) a.findViewById(R.id.ed_login_phone)).setText(phone);
        TextView get = a.findViewById(R.id.tv_login_get);
        get.performClick();
        EditText code = a.findViewById(R.id.ed_login_yzm);
        // Asking for a code fills the code field with six characters.
        waitFor(() -> code.getText().length() == 6);
        settle(1000);
        // One second later the button shows the countdown to resend and cannot be clicked.
        assertTrue(get.getText().toString().endsWith("秒后重发"));
        assertFalse(get.isClickable());
        a.findViewById(R.id.tv_login).performClick();
        waitStarted(a, MainActivity.class);
        assertEquals(1, PreferencesUtils.getInt(a, "IsLogin"));
        assertEquals(phone, PreferencesUtils.getString(a, "Tel"));
        assertEquals("1", PreferencesUtils.getString(a, "userType"));
        // The server's user record for the stored token must have the same phone number and user
        // id as the saved preferences.
        JSONObject user = post("UserMess", PreferencesUtils.getString(a, "token")).optJSONObject("data");
        assertEquals(phone, user.optString("mobile"));
        assertEquals(user.optString("userId"), PreferencesUtils.getString(a, "userId"));
    }

    @Test
    public void wechatSignInOfUnknownUserAsksToBindPhone() throws Exception {
        LoginActivity a = login();
        String uid = "wx" + freshPhone();
        wechatSignIn(a, uid);
        assertEquals(uid, waitStarted(a, BindPhoneActivity.class).getStringExtra("username"));
        // An unknown WeChat id signs no one in, and IsLogin stays -1.
        assertEquals(-1, PreferencesUtils.getInt(a, "IsLogin"));
    }

    @Test
    public void bindPhoneSignsInAndLaterWechatSignInGoesToMain() throws Exception {
        String uid = "wx" + freshPhone(), phone = freshPhone();
        Intent intent = new Intent(app(), BindPhoneActivity.class).putExtra("username", uid)
                .putExtra("nickName", "微信昵称").putExtra("avatar", "files/wx.png");
        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) b.findViewById(R.id.ed_bind_phone)).setText(phone);
        b.findViewById(R.id.tv_bind_get).performClick();
        waitFor(() -> ((EditText) b.findViewById(R.id.ed_bind_yzm)).getText().length() == 6);
        settle(1000);
        assertTrue(((TextView) b.findViewById(R.id.tv_bind_get)).getText().toString().endsWith("秒后重发"));
        b.findViewById(R.id.tv_bind).performClick();
        waitStarted(b, MainActivity.class);
        assertEquals(1, PreferencesUtils.getInt(b, "IsLogin"));
        assertEquals(phone, PreferencesUtils.getString(b, "Tel"));
        String userId = PreferencesUtils.getString(b, "userId");
        assertEquals(phone, post("UserMess", PreferencesUtils.getString(b, "token")).getJSONObject("data").getString("mobile"));

        // Clearing the login flag and user id shows that the later WeChat sign-in restores them
        // for the phone just bound.
        PreferencesUtils.putInt(b, "IsLogin", 0);
        PreferencesUtils.putString(b, "userId", "");
        LoginActivity a = login();
        wechatSignIn(a, uid);
        waitStarted(a, MainActivity.class);
        assertEquals(userId, PreferencesUtils.getString(a, "userId"));
        assertEquals(1, PreferencesUtils.getInt(a, "IsLogin"));
    }

    @Test
    public void phoneChecksStopEmptyAndShortNumbersAndServerRefusalsShowTheirMessage() {
        LoginActivity a = login();
        EditText phone = a.findViewById(R.id.ed_login_phone), code = a.findViewById(R.id.ed_login_yzm);
        // Empty and space-only numbers get the same message, and a seven-digit number is rejected
        // as malformed. Both buttons must refuse each case without touching the code field.
        String[][] cases = {{"", "请输入手机号码"}, {"   ", "请输入手机号码"}, {"1370000", "请输入正确的手机号码"}};
        for (String[] c : cases) {
            for (int button : new int[]{R.id.tv_login_get, R.id.tv_login}) {
                phone.setText(c[0]);
                ShadowToast.reset();
                a.findViewById(button).performClick();
                settle(300);
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                assertEquals("", code.getText().toString());
            }
        }
        phone.setText(freshPhone());
        // A well-formed number with a wrong code reaches the server, which refuses it. The refusal
        // shows as a toast, starts no screen, and leaves IsLogin at -1.
        code.setText("000000");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(-1, PreferencesUtils.getInt(a, "IsLogin"));

        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText bindPhone = b.findViewById(R.id.ed_bind_phone);
        // The bind button checks the phone first and only then the code, so a valid number with no
        // code asks for the code.
        String[][] bindCases = {{"", "请输入手机号码"}, {"1370000", "请输入正确的手机号码"}, {freshPhone(), "请输入验证码"}};
        for (String[] c : bindCases) {
            bindPhone.setText(c[0]);
            b.findViewById(R.id.tv_bind).performClick();
            settle(300);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        bindPhone.setText("1370000");
        ShadowToast.reset();
        b.findViewById(R.id.tv_bind_get).performClick();
        settle(300);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    /** Sends through the app's queue; returns {doWork's model or null, onFinally's answer}. */
    static Object[] send(String url, Class<?> model, String... fields) {
        Request<String> request = NoHttp.createStringRequest(url, BaseHttpIP.POST);
        // Fields are read as name and value pairs, so their count must be even; an odd count runs
        // past the end of the array.
        for (int i = 0; i < fields.length; i += 2) request.add(fields[i], fields[i + 1]);
        // Both callbacks write into this array because the anonymous listener cannot assign
        // locals. out[1] is set by onFinally and marks the answer as complete.
        Object[] out = new Object[2];
        CallServer.getRequestInstance().add(app(), 0, request, new CustomHttpListener(app(), request, true, model) {
            @Override
            public void doWork(Object data, boolean isOne) {
                out[0] = data;
            }

            @Override
            public void onFinally(JSONObject obj) {
                out[1] = obj;
            }
        }, true, false);
        // onFinally runs for every answer, success or failure, so the wait ends either way. doWork
        // runs only on success, so out[0] stays null otherwise.
        waitFor(() -> out[1] != null);
        return out;
    }

    @Test
    public void answerCodeDecidesBetweenDoWorkAndMessage() throws Exception {
        Object[] ok = send(BaseHttpIP.GetAdvert, GetAdvertModel.class);
        assertEquals("files/advert1.png", ((GetAdvertModel) ok[0]).data.get(0).guideImg);
        // Code "100" is a success: doWork gets the parsed model and onFinally gets the raw answer.
        assertEquals("100", ((JSONObject) ok[1]).getString("code"));

        // An unknown useType makes the server answer "101" with a message, so doWork is skipped.
        Object[] refused = send(BaseHttpIP.getCode, GetAdvertModel.class, "mobile", freshPhone(), "useType", "OTHER");
        assertNull(refused[0]);
        assertEquals("101", ((JSONObject) refused[1]).getString("code"));
        assertEquals("验证码类型错误", ((JSONObject) refused[1]).getString("message"));

        int closed;
        // Port 0 asks for a free port, and closing the socket when the block ends leaves that port
        // with no listener, so the request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Object[] failed = send("http://localhost:" + closed + "/GetAdvert", GetAdvertModel.class);
        assertNull(failed[0]);
        // A failed connection still reaches onFinally, with a network-failure message in place of
        // a server answer.
        assertEquals("网络连接失败，请稍后再试", ((JSONObject) failed[1]).getString("message"));
    }
}
