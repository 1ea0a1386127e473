/*
 * Exercises sign-in and the screens reachable from it: Login validation, failed and successful
 * login, the links to Forget_password and Are_you_a_Doctor, the forgotten password request, and
 * the doctor request form. typeLogin and forget fill a fresh form and press its button, returning
 * the activity or field so each test can check field errors, screen text, dialogs or the next
 * started activity. setUp only resets the backend, so no doctor is signed in until a test logs in.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Builds a new Login on each call, so each attempt starts from empty fields.
     */
    private static Login typeLogin(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Returns null when the field has no error set.
     */
    private static String error(Login login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginChecksInputInOrder() {
        // Each case varies one input, so the message shows which check caught it; with no network,
        // even valid input stops at the no-internet message.
        assertTrue(screen(typeLogin("", "")).contains("Fill Entire Fields"));
        assertEquals("Please Enter Email", error(typeLogin("", "heart123"), R.id.email));
        assertEquals("Please Enter A valid Email", error(typeLogin("ayesha@", "heart123"), R.id.email));
        assertEquals("Please Enter Password", error(typeLogin("ayesha@clinic.example", ""), R.id.password));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(screen(typeLogin("ayesha@clinic.example", "heart123")).contains("No Internet Connection"));
    }

    @Test
    public void loginWithUnknownCredentialsShowsInvalid() {
        // A wrong password shows Invalid Credentials, stores no doctor id and keeps the login
        // screen open.
        final Login login = typeLogin("ayesha@clinic.example", "wrong");
        waitFor(() -> screen(login).contains("Invalid Credentials"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("doc_id", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStoresDoctorAndOpensDashboard() {
        // Success stores the doctor's profile fields as strings, including the average rating and
        // picture URL, and finishes into Dashboard.
        final Login login = typeLogin("ayesha@clinic.example", "heart123");
        waitFor(login::isFinishing);
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("1", prefs.getString("doc_id", ""));
        assertEquals("Dr. Ayesha Khan", prefs.getString("doc_name", ""));
        assertEquals("2", prefs.getString("total_reviews", ""));
        assertEquals("2", prefs.getString("total_patients", ""));
        assertEquals("4.5", prefs.getString("avg_rating", ""));
        assertTrue(prefs.getString("pic", "").endsWith("/files/doctor1.png"));
        // a second start goes straight on
        assertTrue(Robolectric.buildActivity(Login.class).setup().get().isFinishing());
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginLinksOpenForgetPasswordAndRequestScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The forget link is driven by a touch event rather than a click; action 0 is ACTION_DOWN
        // at (1, 1).
        login.findViewById(R.id.forget_password).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        assertEquals(Forget_password.class.getName(), nextStarted().getComponent().getClassName());
        login.findViewById(R.id.exit).performClick();
        assertEquals(Are_you_a_Doctor.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Fills the email on a fresh Forget_password screen and presses its button, returning the
     * field so callers can read its error.
     */
    private static EditText forget(String email) {
        Forget_password activity = Robolectric.buildActivity(Forget_password.class).setup().get();
        EditText field = activity.findViewById(R.id.email);
        field.setText(email);
        activity.findViewById(R.id.forget).performClick();
        return field;
    }

    @Test
    public void forgetPasswordShowsTheServersAnswer() {
        // An empty email is rejected on the field; for a known or unknown address, the server's
        // answer is shown in a dialog.
        assertEquals("Enter Email", forget("").getError().toString());
        forget("ayesha@clinic.example");
        waitFor(() -> dialogWith("Your password has been sent to ayesha@clinic.example") != null);
        forget("nobody@clinic.example");
        waitFor(() -> dialogWith("No doctor is registered with nobody@clinic.example") != null);
    }

    @Test
    public void doctorRequestIsCheckedSentAndThanked() throws Exception {
        Are_you_a_Doctor activity = Robolectric.buildActivity(Are_you_a_Doctor.class).setup().get();
        // An empty form gives a general message. A 7-digit phone then fails the rule of 11 digits,
        // or 13 with +92, and a 13-character +92 number passes.
        activity.findViewById(R.id.button).performClick();
        assertTrue(screen(activity).contains("Please Fill Entire Fields"));
        String[] values = {"Dr. Hina Shah", "hina@mail.example", "0300123", "Multan", "MBBS, FCPS"};
        int[] ids = {R.id.EnterName, R.id.EnterEmail, R.id.EnterPhone, R.id.EnterCity, R.id.EnterMessage};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.button).performClick();
        assertEquals("Please Enter 11 or 13(with +92) Digit Phone Number", ((EditText) activity.findViewById(R.id.EnterPhone)).getError().toString());
        ((EditText) activity.findViewById(R.id.EnterPhone)).setText("+923001234567");
        activity.findViewById(R.id.button).performClick();
        waitFor(() -> dialogWith("Thanks") != null);
        // The sent request is read back from the backend's state as the first entry of requests.
        JSONObject request = state().getJSONArray("requests").getJSONObject(0);
        assertEquals("Dr. Hina Shah", request.getString("doctorname"));
        assertEquals("+923001234567", request.getString("doctorphone"));
        // Confirming the thanks dialog finishes the screen.
        press(dialogWith("Thanks"), Dialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
