package com.health.remode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.health.remode.base.App;
import com.health.remode.modle.LoginModel;
import com.health.remode.tools.CheckDataTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lib.frame.utils.SpHelper;
import stubserver.StubServer;

/**
 * Base of the job tests: the app (App from the manifest) talks to the stand-in server of stubs/server,
 * started on a free local port, with App.HOST pointed at it as ConfigActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String PHONE = "13800138000";
    protected StubServer server;
    protected App app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        App.HOST = "http://127.0.0.1:" + server.getPort();
        App.HOSP_ID = "H001";
        System.setProperty("cos.endpoint", App.HOST + "/cos");
        app = (App) RuntimeEnvironment.getApplication();
        // each test is a fresh start of the app: no click remembered from an earlier one
        ReflectionHelpers.setStaticField(CheckDataTools.class, "lastClickTime", -500L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Logs in at the server as the app does (code, then check) and stores the user and token as GetCodeActivity does. */
    protected String login() throws Exception {
        return loginAs(PHONE);
    }

    protected String loginAs(String phone) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", phone);
        body.addProperty("hospId", App.HOSP_ID);
        body.addProperty("type", "1005");
        body.addProperty("userType", "1002");
        body.addProperty("captCha", "");
        call("POST", "/uc/login/code", body.toString(), "");
        body.addProperty("captCha", server.lastCode(phone));
        JsonObject reply = new Gson().fromJson(call("POST", "/uc/login/check", body.toString(), ""), JsonObject.class);
        LoginModel user = new Gson().fromJson(reply.get("data"), LoginModel.class);
        user.setToken(user.authorization);
        user.phone = phone;
        app.setUserInfo(user);
        SpHelper.getInstance(app).setString("token", user.authorization);
        return user.authorization;
    }

    protected String call(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.HOST + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts an activity the way goToActivity does: tag and objects in the extras "key" and "values". */
    protected <A extends Activity> A start(Class<A> cls, Object... values) {
        Intent intent = new Intent(app, cls);
        if (values.length > 0) {
            intent.putExtra("key", "intent_tag_");
            intent.putExtra("values", values);
        }
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** The activity the given one started last. */
    protected Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** A tap once the click debounce (CheckDataTools, 500 ms) has passed. */
    protected void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    /** Asserts the screen the given one started last and, when given, the objects it was handed. */
    protected Intent assertOpened(Activity from, Class<?> cls, Object... values) {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        if (values.length > 0) assertArrayEquals(values, (Object[]) next.getSerializableExtra("values"));
        return next;
    }
}
