/*
 * Starts the app the way a home-screen launcher does and checks where it leads. launch resolves
 * the manifest's MAIN/LAUNCHER activity for this package and runs it through Robolectric's
 * lifecycle. Each test first calls Backend's reset; the second test also calls signIn before
 * launching, so routing is checked both with and without a stored doctor.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the manifest's launcher activity, launched as Android launches it. Its screen
 * is printed, so `mvn test -Dtest=StartTest` shows what a user sees first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match. With no launcher activity in the manifest, get(0) throws
        // IndexOutOfBoundsException, and asSubclass below throws ClassCastException if the
        // declared class is not an Activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // the layout exists before views are read or clicked.
        return Robolectric.buildActivity(type, main).setup().get();
    }

    @Test
    public void launcherShowsLoginAndRegister() throws Exception {
        Activity activity = launch();
        String screen = screen(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + " (backend stand-in at " + Backend.URL + ")\n" + screen);
        assertTrue(activity instanceof splash);
        assertTrue(screen.contains("Login") && screen.contains("Register"));
        activity.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.register).performClick();
        assertEquals(Are_you_a_Doctor.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedDoctorOpensDashboardAtOnce() throws Exception {
        signIn();
        Activity activity = launch();
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        // With a stored doctor the launcher passes straight to Dashboard and finishes itself, so
        // Back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
