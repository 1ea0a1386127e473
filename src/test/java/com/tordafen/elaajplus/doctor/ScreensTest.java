/*
 * Checks the profile, reviews, video consultation, about and emergency screens, each built under
 * Robolectric after setUp resets the backend and signs in the default doctor. List screens are
 * compared through rows, which joins the text of every adapter row in order.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
    }

    /**
     * Waits until the screen attaches an adapter to R.id.listView, then appends each row rendered
     * without a recycled view; an empty adapter gives an empty string.
     */
    private static String rows(Activity activity) {
        final ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /**
     * Waits until the name field has text, because the profile fills in from the backend after
     * setup.
     */
    private static Profile_settings profile() {
        final Profile_settings activity = Robolectric.buildActivity(Profile_settings.class).setup().get();
        waitFor(() -> ((EditText) activity.findViewById(R.id.et_name)).length() > 0);
        return activity;
    }

    @Test
    public void profileLoadsChecksAndSaves() throws Exception {
        final Profile_settings activity = profile();
        assertTrue(screen(activity).contains("Dr. Ayesha Khan\nayesha@clinic.example\n03001234567\nLahore\nCardiologist\nSave\n"));
        EditText city = activity.findViewById(R.id.et_city);
        // An empty city is rejected on the field before anything is saved. The next save posts the
        // new city, the backend record changes, and a freshly built profile screen loads the new
        // value.
        city.setText("");
        activity.findViewById(R.id.save).performClick();
        assertEquals("Enter A City", city.getError().toString());
        city.setText("Islamabad");
        activity.findViewById(R.id.save).performClick();
        waitFor(() -> screen(activity).contains("Profile Updated"));
        assertEquals("Islamabad", doctorState("1").getString("doc_city"));
        assertEquals("Islamabad", ((EditText) profile().findViewById(R.id.et_city)).getText().toString());
    }

    @Test
    public void reviewsListNewestFirst() throws Exception {
        assertEquals("Sara Malik\n4\nAnswered quickly.\n2026-12-03\nAli Raza\n5\nVery patient and clear.\n2026-11-22\n",
                rows(Robolectric.buildActivity(Doctor_reviews.class).setup().get()));
        // A doctor with no reviews gets an empty list rather than a placeholder row.
        signIn("bilal@clinic.example", "skin456");
        assertEquals("", rows(Robolectric.buildActivity(Doctor_reviews.class).setup().get()));
    }

    @Test
    public void videoConsultationsListTheDoctorsPastCalls() {
        // Past calls are listed oldest first, unlike reviews, which are newest first.
        assertEquals("Ali Raza\n2026-11-18 16:00\nSara Malik\n2026-12-04 11:30\n",
                rows(Robolectric.buildActivity(Video_consult.class).setup().get()));
    }

    @Test
    public void aboutUsShowsItsText() {
        assertTrue(screen(Robolectric.buildActivity(about_us.class).setup().get()).contains("This app lets doctors"));
    }

    @Test
    public void emergencyListDialsTheTappedService() {
        emergency_list activity = Robolectric.buildActivity(emergency_list.class).setup().get();
        assertTrue(rows(activity).startsWith("Rescue 1122\nEdhi Ambulance 115\n"));
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:115", dial.getDataString());
    }
}
