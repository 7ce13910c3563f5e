/*
 * Base class for Robolectric tests that drive the app against a StubServer. The server starts once
 * on a free port when the class loads, and its base address is published as system property
 * laibi.server. Tests sign in by posting to the server directly and storing the same preference
 * keys the app reads. They then step the main looper with waitFor or settle until answers from
 * real HTTP threads arrive, and the view helpers walk the window's view tree to check visible text
 * and widgets.
 */
package com.draletro.laibiproject;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.laibiproject.nohttp.CallServer;
import com.draletro.laibiproject.utils.PreferencesUtils;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared ground of the job tests: the stand-in server on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String CUSTOMER = "13000000000", PARTNER = "13900000000";
    /**
     * Port 0 lets the system choose a free port; base() then gives the actual address.
     */
    static final StubServer server = StubServer.start(0);

    static {
        // Set in a static block so the property exists before any test in a subclass runs.
        System.setProperty("laibi.server", server.base());
    }

    /** Answers still on their way belong to this test: they are dropped, not delivered into the next one. */
    @After
    public void dropAnswersInFlight() {
        // The queue is read from CallServer's field named queue. cancelAll drops pending requests
        // so their listeners never run in a later test, and a null field is skipped.
        RequestQueue queue = ReflectionHelpers.getField(CallServer.getRequestInstance(), "queue");
        if (queue != null) queue.cancelAll();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers arrive from the HTTP worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds. The condition is checked right after each idle, so a condition
        // already met returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task already queued on the main looper, including answers posted by
            // HTTP threads since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            // The short sleep gives worker threads time to post their answers.
            sleep(20);
        }
    }

    /** Lets pending answers arrive and delayed work run for the given time. */
    protected static void settle(long millis) {
        // Each step advances the looper's clock by 50 ms so delayed posts become due, then sleeps
        // 10 ms of real time for worker threads; settle(200) makes four steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapping it as unchecked keeps callers free of throws clauses.
            throw new RuntimeException(e);
        }
    }

    /** Calls the stand-in server directly, as the backend's other clients would. */
    protected static JSONObject post(String endpoint, String token, String... fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("Authorization", token);
            StringBuilder body = new StringBuilder();
            // fields alternate name and value: "mobile", "13000000000" becomes mobile=13000000000.
            // Values are URL-encoded and names are sent as given.
            for (int i = 0; i < fields.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getInputStream throws for an error status, which surfaces as a RuntimeException.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs the phone in at the server and stores what LoginActivity stores; returns the token. */
    protected static String signIn(String phone) {
        try {
            // Asks the server for a login code, reads it back from the answer, then logs in with
            // it as the password.
            String code = post("getCode", null, "mobile", phone, "useType", "LOGIN").getJSONObject("data").getString("code");
            JSONObject data = post("login", null, "accountType", "MOBILE", "username", phone, "password", code,
                    "mobile", phone).getJSONObject("data");
            Context c = app();
            PreferencesUtils.putString(c, "token", data.getString("access_token"));
            PreferencesUtils.putString(c, "userId", data.getString("userId"));
            PreferencesUtils.putString(c, "userType", data.getString("userType"));
            PreferencesUtils.putString(c, "Tel", phone);
            // IsLogin 1 and the token are the values getOutTime resets when an answer has code
            // 401.
            PreferencesUtils.putInt(c, "IsLogin", 1);
            return data.getString("access_token");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user allows what the launch screen asks for. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The activity the given one started next, asserted to be of the class, and brought up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each started
        // activity is taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen is fully laid
        // out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every visible text under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first view of the type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, checking a view before its children, and returns null when nothing
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
