/*
 * Test helpers shared by the Robolectric tests. A static initializer starts a local Python HTTP
 * server on a free port unless the main_url system property already names a server. It waits for
 * the server's first output line, then publishes the base URL both in URL and in that property.
 * The other helpers call that server directly to reset or read its data and to sign a doctor in.
 * They also pump the main looper until a condition holds and collect the visible text of views and
 * dialogs.
 */
package com.tordafen.elaajplus.doctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in (stubs/backend/server.py) once per test JVM and points
 * main_settings.main_url at it, before any app class reads it; helps the tests wait for the app's
 * background work and read what it shows.
 */
public class Backend {
    static final String URL;

    static {
        String url = System.getProperty("main_url");
        try {
            if (url == null) {
                int port;
                // Binding port 0 asks the OS for a free port, which is released again so the
                // server can bind it.
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                final Process server = new ProcessBuilder("python3", "stubs/backend/server.py", String.valueOf(port))
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                // Blocks until the server writes its first line to stdout, which serves as the
                // ready signal.
                new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
                // Destroys the server process when the JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                url = "http://127.0.0.1:" + port + "/";
                // Any later load of this class in the same JVM finds the property set and reuses
                // the running server instead of starting another.
                System.setProperty("main_url", url);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        URL = url;
    }

    /** GET (form null) or POST of a form to the stand-in. */
    static String call(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(URL + path).openConnection();
        // setDoOutput turns the request into a POST, so a non-null form, even the empty one reset
        // sends, makes a POST.
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // The \A delimiter makes the Scanner return the whole body as one token; an empty body has
        // no token, hence the empty string.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    static void reset() throws Exception {
        call("reset", "");
    }

    static JSONObject state() throws Exception {
        return new JSONObject(call("state", null));
    }

    static JSONObject doctorState(String docId) throws Exception {
        // Doctors are looked up by position, so doc_id 1 is index 0; this relies on the server
        // listing doctors in id order from 1.
        return state().getJSONArray("doctors").getJSONObject(Integer.parseInt(docId) - 1);
    }

    /** Stores what the stand-in's login answers for this doctor, as Login does. */
    static void signIn(String email, String password) throws Exception {
        // The JSON credentials are URL-encoded into a form field named doctor. Each key of the
        // reply is then stored as a string preference, which is where the screens read doc_id.
        JSONObject doctor = new JSONObject(call(main_settings.Login,
                "doctor=" + java.net.URLEncoder.encode("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", "UTF-8")));
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (Iterator<String> keys = doctor.keys(); keys.hasNext(); ) {
            String key = keys.next();
            prefs.putString(key, doctor.getString(key));
        }
        // commit writes synchronously, so the preferences are in place before the next activity is
        // built.
        prefs.commit();
    }

    static void signIn() throws Exception {
        signIn("ayesha@clinic.example", "heart123");
    }

    /** Runs the main looper until cond holds, for at most 15 seconds. */
    static void waitFor(BooleanSupplier cond) {
        // Each pass idles the main looper so posted work, such as AsyncTask onPostExecute and
        // Volley deliveries, can run. It then sleeps 20 ms so background threads make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The visible texts under view, one a line. */
    static String texts(View view) {
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String screen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView());
    }

    /** The newest showing dialog whose texts hold text, or null. */
    static Dialog dialogWith(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from newest to oldest makes the most recently shown matching dialog win.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Presses a button of a dialog (platform or support AlertDialog) and lets its handler run. */
    static void press(Dialog dialog, int which) {
        // The platform and support AlertDialog classes are unrelated types, so each needs its own
        // cast to reach getButton.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Each call consumes one intent recorded by startActivity, so calls must follow the order
        // the app started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
