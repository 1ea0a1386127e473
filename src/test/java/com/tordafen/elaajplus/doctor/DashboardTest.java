/*
 * Drives the doctor dashboard, plus the settings and announcements screens, under Robolectric
 * using the Backend helpers. The tests cover the patient list and totals, the drawer header, the
 * online and volunteer switches, the options menu, drawer navigation and the first-start
 * permission prompt. Before each test, setUp calls reset and fetches the default preferences; most
 * tests then sign in before building an activity, because the screens read the stored doctor.
 * Network actions are checked twice: in the preferences the screen writes, and in the backend's
 * doctor record through doctorField, with waitFor covering the asynchronous posts. offline clears
 * the active network so the no-connection branches can be reached.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Default shared preferences of the test application, read to check what a screen stored
     * locally after a switch, a failed post or sign-out.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // reset runs first so each test starts from the backend's initial data; the preferences
        // are then fetched for the current test's application.
        reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and starts a Dashboard through setup, then waits until the patient list's progress
     * bar is GONE, so callers see the loaded list and totals rather than an empty adapter.
     */
    private static Dashboard dashboard() {
        final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        waitFor(() -> dashboard.findViewById(R.id.pgbar_patient_list).getVisibility() == View.GONE);
        return dashboard;
    }

    /**
     * Renders the row at position straight from the adapter, with no recycled view, so its text
     * can be read without laying out the ListView.
     */
    private static View row(Dashboard dashboard, int position) {
        ListView list = dashboard.findViewById(R.id.patient_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sets the shadow ConnectivityManager's active network to null so connectivity checks take
     * their no-internet path; this lasts for the rest of the test.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Returns the action view attached to a drawer menu item, which is where the online and
     * volunteer switches sit.
     */
    private static View actionView(Dashboard dashboard, int item) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        return MenuItemCompat.getActionView(nav.getMenu().findItem(item));
    }

    /**
     * The signed-in doctor has two patients. The first row joins the name, email, phone, the
     * plural message count and both button labels; the second row uses the singular form for a
     * count of one. The totals show two patients, two open cases and one closed case.
     */
    @Test
    public void patientListShowsEachPatientAndTheTotals() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.patient_list)).getAdapter().getCount());
        assertEquals("Ali Raza\nali@mail.example\n03111234567\n3 New Messages\nCall\nConsult\n", texts(row(dashboard, 0)));
        assertTrue(texts(row(dashboard, 1)).contains("1 New Message\n"));
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.tv_total_ptn)).getText().toString());
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.tv_total_openCase)).getText().toString());
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.tv_total_CloseCase)).getText().toString());
    }

    @Test
    public void doctorWithoutPatientsGetsAnEmptyList() throws Exception {
        // A second doctor with no patients gives an adapter count of zero and a total of 0 rather
        // than a blank.
        signIn("bilal@clinic.example", "skin456");
        Dashboard dashboard = dashboard();
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.patient_list)).getAdapter().getCount());
        assertEquals("0", ((TextView) dashboard.findViewById(R.id.tv_total_ptn)).getText().toString());
    }

    @Test
    public void drawerHeaderShowsTheStoredDoctor() throws Exception {
        // The header shows what sign-in stored; the 4.5 rating is compared with a 0.01 tolerance
        // because RatingBar returns a float.
        signIn();
        View header = ((NavigationView) dashboard().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Dr. Ayesha Khan", ((TextView) header.findViewById(R.id.doc_name)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.total_reviews)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.total_patients)).getText().toString());
        assertEquals(4.5f, ((RatingBar) header.findViewById(R.id.rating_bar)).getRating(), 0.01f);
    }

    @Test
    public void onlineSwitchPostsTheStatus() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        TextView label = dashboard.findViewById(R.id.status_doc);
        SwitchCompat online = actionView(dashboard, R.id.nav_switch).findViewById(R.id.drawer_switch);
        assertTrue(online.isChecked());
        assertEquals("ONLINE", label.getText().toString());
        // Turning the switch off updates the label and the stored status at once, while the
        // backend record changes only after the post completes, hence waitFor.
        online.setChecked(false);
        assertEquals("OFFLINE", label.getText().toString());
        assertEquals("0", prefs.getString("doc_status", ""));
        waitFor(() -> doctorField("1", "doc_status").equals("0"));
        online.setChecked(true);
        assertEquals("ONLINE", label.getText().toString());
        waitFor(() -> doctorField("1", "doc_status").equals("1"));
        // With the network gone, switching off shows the no-internet message and the stored status
        // stays at 1 from the previous toggle.
        offline();
        online.setChecked(false);
        assertTrue(screen(dashboard).contains("No Internet Connection"));
        assertEquals("1", prefs.getString("doc_status", ""));
    }

    /**
     * Reads one field of a doctor's backend record by id; any exception from the lookup or the
     * JSON read becomes an AssertionError, so lambdas passed to waitFor need not declare it.
     */
    static String doctorField(String docId, String key) {
        try {
            return doctorState(docId).getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void volunteerSwitchPostsAndStoresOnTheAnswer() throws Exception {
        signIn();
        final Dashboard dashboard = dashboard();
        ((SwitchCompat) actionView(dashboard, R.id.nav_switch_covid).findViewById(R.id.drawer_covid_switch)).setChecked(true);
        // The volunteer status is checked in preferences and on the backend only after the
        // server's confirmation message is on screen.
        waitFor(() -> screen(dashboard).contains("Your Volunteer status is online"));
        assertEquals("1", prefs.getString("covid_status", ""));
        assertEquals("1", doctorField("1", "covid_status"));

        // main_settings.covid_status is a static endpoint; pointing it at a page that does not
        // exist makes the post fail, and finally restores it so later tests use the real endpoint.
        String saved = main_settings.covid_status;
        main_settings.covid_status = "nowhere.php?";
        try {
            // A fresh dashboard starts with the switch checked from the stored status 1.
            // Unchecking it against the failing endpoint flips it back to checked and shows a
            // toast, and both the stored and backend values stay 1.
            final SwitchCompat covid = actionView(dashboard(), R.id.nav_switch_covid).findViewById(R.id.drawer_covid_switch);
            covid.setChecked(false);
            waitFor(covid::isChecked);
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertEquals("1", prefs.getString("covid_status", ""));
            assertEquals("1", doctorField("1", "covid_status"));
        } finally {
            main_settings.covid_status = saved;
        }
    }

    @Test
    public void patientRowConsultsProfilesAndCalls() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        // The consult button starts case_in_progress with the patient's unique id. Tapping the row
        // opens a profile dialog whose neutral button starts a screen with the same id.
        View row = row(dashboard, 0);
        row.findViewById(R.id.consult).performClick();
        Intent consult = nextStarted();
        assertEquals(case_in_progress.class.getName(), consult.getComponent().getClassName());
        assertEquals("P100", consult.getStringExtra("ptn_unique_id"));

        ListView list = dashboard.findViewById(R.id.patient_list);
        list.performItemClick(row, 0, 0);
        press(dialogWith("Patient Profile"), Dialog.BUTTON_NEUTRAL);
        assertEquals("P100", nextStarted().getStringExtra("ptn_unique_id"));

        row.findViewById(R.id.call_patient).performClick();
        // Without CALL_PHONE granted, the call button starts nothing; once granted, it starts
        // ACTION_CALL on a tel: URI built from the row's phone.
        assertNull(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.call_patient).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03111234567", call.getDataString());
    }

    @Test
    public void optionsMenuSignsOutOpensEmergencyAndShares() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_emergency);
        assertEquals(emergency_list.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.action_share);
        Intent share = nextStarted();
        // Share wraps a send intent in a chooser, so the text is read from the wrapped intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Elaaj+"));

        // The settings menu item acts as sign-out: it starts splash, finishes the dashboard,
        // clears the stored doctor id and posts status 0 to the backend.
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        assertEquals(splash.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals("", prefs.getString("doc_id", ""));
        waitFor(() -> doctorField("1", "doc_status").equals("0"));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        android.view.Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays, so entry i must open screens[i]; the dashboard
        // entry maps to Profile_settings.
        int[] items = {R.id.nav_dashboard, R.id.nav_announcements, R.id.nav_doc_reviews, R.id.nav_setting, R.id.nav_video_status, R.id.nav_about_us};
        Class<?>[] screens = {Profile_settings.class, Annoucements.class, Doctor_reviews.class, settings.class, Video_consult.class, about_us.class};
        for (int i = 0; i < items.length; i++) {
            dashboard.onNavigationItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Rate us opens a market URI for the app's package rather than an activity component, and
        // contact admin only shows a message.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_rate_us));
        assertEquals("market://details?id=com.tordafen.elaajplus.doctor", nextStarted().getDataString());
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_contact_admin));
        assertTrue(screen(dashboard).contains("Contact Admin at 920000000000"));
        // Once offline, selecting announcements starts nothing and shows the no-internet message
        // instead.
        offline();
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_announcements));
        assertNull(nextStarted());
        assertTrue(screen(dashboard).contains("No Internet Connection"));
    }

    @Test
    public void firstStartRunsTheServiceAndAsksForPermissions() throws Exception {
        signIn();
        Dashboard dashboard = dashboard();
        // The first dashboard start launches BackgroundSerivice and shows a permissions dialog.
        // Confirming that dialog requests permissions under
        // general_fuction.REQUEST_ID_MULTIPLE_PERMISSIONS, and CALL_PHONE is among them.
        assertEquals(BackgroundSerivice.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        press(dialogWith("App Permissions"), Dialog.BUTTON_POSITIVE);
        assertEquals(general_fuction.REQUEST_ID_MULTIPLE_PERMISSIONS, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
    }

    @Test
    public void announcementsListNewestFirstAndOpenInADialog() {
        // Needs no sign-in. It waits until an adapter is attached, checks that the first row holds
        // the newest announcement's text and date, and checks that clicking position 1 opens a
        // dialog with that announcement's text.
        final Annoucements activity = Robolectric.buildActivity(Annoucements.class).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Video consultations now show the patient's picture.\n2026-12-05\n", texts(list.getAdapter().getView(0, null, list)));
        list.performItemClick(null, 1, 1);
        assertNotNull(dialogWith("Volunteer doctors are needed for the winter flu season."));
    }

    @Test
    public void settingsShowVersionAndPostEachSwitch() throws Exception {
        signIn();
        final settings activity = Robolectric.buildActivity(settings.class).setup().get();
        assertEquals("1.0v", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        int[] switches = {R.id.switch_smsnotifcation, R.id.switch_isnopublic, R.id.switch_isemailpublic};
        String[] keys = {"IsSmsNotiOn", "IsNoPublic", "IsEmailPublic"};
        // switches, keys and messages are parallel arrays. Unchecking switch i writes 0 to keys[i]
        // at once, shows messages[i] after the post, and sets the backend field to 0.
        final String[] messages = {"Sms Notification Turned Off", "Your No is now private", "Your Email is now private"};
        for (int i = 0; i < switches.length; i++) {
            ((Switch) activity.findViewById(switches[i])).setChecked(false);
            assertEquals("0", prefs.getString(keys[i], ""));
            // Copied into a final local because the lambda cannot capture the changing loop index.
            final String message = messages[i];
            waitFor(() -> screen(activity).contains(message));
            assertEquals("0", doctorField("1", keys[i]));
        }

        String saved = main_settings.sms_status;
        // Pointing sms_status at a missing page makes the post fail. The screen then finishes and
        // starts an intent, which is used to rebuild settings; in the rebuilt screen the switch
        // stays off, and both the stored and backend values remain 0.
        main_settings.sms_status = Backend.URL + "nowhere.php";
        try {
            ((Switch) activity.findViewById(R.id.switch_smsnotifcation)).setChecked(true);
            waitFor(activity::isFinishing);
            settings again = Robolectric.buildActivity(settings.class, nextStarted()).setup().get();
            assertFalse(((Switch) again.findViewById(R.id.switch_smsnotifcation)).isChecked());
            assertEquals("0", prefs.getString("IsSmsNotiOn", ""));
            assertEquals("0", doctorField("1", "IsSmsNotiOn"));
        } finally {
            main_settings.sms_status = saved;
        }
    }
}
