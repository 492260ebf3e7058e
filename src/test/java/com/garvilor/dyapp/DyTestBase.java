package com.garvilor.dyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.config.KLCZConsts;
import com.garvilor.dyapp.server.DyServer;
import com.garvilor.dyapp.util.KLCZPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one in-process backend stand-in, which the app finds
 * through the Domain_ preference, written before the app's URL constants are first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DyTestBase {

    protected static DyServer server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @Before
    public void pointAppAtBackend() throws IOException {
        if (server == null) {
            server = new DyServer(0);
        }
        // Robolectric gives each test a fresh application; the preferences helper keeps a static handle.
        KLCZPreferences.destory();
        KLCZPreferences.initPreferences(RuntimeEnvironment.getApplication());
        KLCZPreferences.setStringValue(KLCZConfig.DOMAIN, server.base);
        KLCZConsts.apkUrl = server.base + "/public/download/dy";
        // The file provider keeps its roots in a static cache; each test has its own files folder.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run until the condition holds (the backend answers on other threads). */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** A POST to the stand-in, as the app or an operator would send it. */
    protected static JsonObject post(String path, String form, String akn) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (akn != null) {
                c.setRequestProperty("Cookie", "akn=" + akn);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(sc.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new guide with the stand-in and stores the login in the app, as a login would. */
    protected static JsonObject loginNewGuide(String name) {
        String tel = newPhone();
        JsonObject code = post("/sms/get_auth", "tel=" + tel + "&role_type=1", null);
        JsonObject reg = post("/dy/reg", "tel=" + tel + "&chk_code=" + smsCode(tel)
                + "&chk_code_time=" + code.get("chk_code_time").getAsLong() + "&name=" + name
                + "&cert_id=D-" + tel.substring(3, 7) + "-" + tel.substring(5) + "&gender=0", null);
        KLCZConfig.setUserId(reg.get("uid").getAsString());
        KLCZConfig.setAccessToken(reg.get("akn").getAsString());
        KLCZConfig.setPhoneNum(tel);
        reg.addProperty("tel", tel);
        return reg;
    }

    /** The check code that the stand-in's SMS gateway last sent to this phone. */
    protected static String smsCode(String tel) {
        return post("/operator/sms_code", "tel=" + tel, null).get("chk_code").getAsString();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, i).setup();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static String str(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle() {
        return ((TextView) dialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    /** Taps the OK or the cancel button of the latest KLCZDialog. */
    protected static void tapDialog(boolean ok) {
        dialog().findViewById(ok ? R.id.dialogOk : R.id.dialogCancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Android hands a receiver registered by an activity that activity as its context; Robolectric
     * hands all of them the application's. After checking that the app sent the broadcast, this
     * delivers it the way Android does: the receivers registered for the action, in the order they
     * were registered, each to the activity that registered it (given in the same order).
     */
    protected static void deliverAsAndroid(String action, Activity... registeredBy) {
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= action.equals(i.getAction());
        }
        assertTrue("broadcast not sent: " + action, sent);
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action)) {
                receivers.add(w.broadcastReceiver);
            }
        }
        assertEquals(registeredBy.length, receivers.size());
        for (int i = 0; i < receivers.size(); i++) {
            receivers.get(i).onReceive(registeredBy[i], new Intent(action));
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
