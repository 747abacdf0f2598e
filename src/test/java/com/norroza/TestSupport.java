package com.norroza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.norroza.utils.AppSharedPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;

/**
 * What the tests share: the phone's main-thread callbacks for Retrofit, waiting on the main
 * looper, and the requests the stand-in server logged (stubs/run.sh sets STUB_LOG).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Retrofit delivers callbacks on the main looper only on a Dalvik VM, as on a phone.
     */
    public static void useMainThreadCallbacks() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Retrofit.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after 60 s.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The message of the alert shown last, or null when none was shown.
     */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Whether a progress dialog is showing.
     */
    public static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stand-in web service of the first institute in stubs/data.json.
     */
    public static String instituteUrl() {
        return "http://127.0.0.1:" + System.getenv("STUB_PORT") + "/institutes/101/";
    }

    /**
     * Logs the first institute's user in through the login screen, as a user does, so that the
     * profile, token and storage settings are the ones the stand-ins issued.
     */
    public static void logIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSharedPreference.setPreference(context, "PrefVC_WebServiceURL", instituteUrl());
        AppSharedPreference.setPreference(context, "PrefVC_InstituteName", "Riverside Institute");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("teacher@riverside.example.edu");
        ((EditText) login.findViewById(R.id.password)).setText("lecture123");
        login.findViewById(R.id.login).performClick();
        waitUntil("the login", () -> shadowOf(login).getNextStartedActivity() != null);
    }

    /**
     * The logged requests whose path ends with the given text, oldest first.
     */
    public static List<JSONObject> stubRequests(String pathEnd) throws Exception {
        List<JSONObject> requests = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getenv("STUB_LOG")), StandardCharsets.UTF_8)) {
            JSONObject request = new JSONObject(line);
            if (request.getString("path").endsWith(pathEnd)) {
                requests.add(request);
            }
        }
        return requests;
    }
}
