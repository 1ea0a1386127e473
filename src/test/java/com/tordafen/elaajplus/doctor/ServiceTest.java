/*
 * Runs BackgroundSerivice under Robolectric and checks what its polling produces: the incoming
 * call screen, message notifications with vibration and a launcher badge, and announcement
 * notifications shown once each. It also checks the my_call screen's answer and decline buttons.
 * Time is moved forward with seconds, which idles the main looper, and waitFor covers work done
 * off the main thread. setUp resets the backend, signs in, and registers the ringtone resource
 * with ShadowMediaPlayer so the service can play it.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ShadowMediaPlayer needs each data source registered; this registers the raw tone with a
        // 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.elaajplustone),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static ServiceController<BackgroundSerivice> start() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(BackgroundSerivice.class).create().startCommand(0, 1);
    }

    private static void seconds(int n) {
        // Advances the main looper's clock by n seconds, running any delayed tasks that fall due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /**
     * Collects the text extra of every notification posted so far.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void incomingCallOpensTheCallScreenOnce() throws Exception {
        ServiceController<BackgroundSerivice> service = start();
        // Places a call from patient P100 to doctor 1 through the backend; the returned id names
        // the room the call screen should join.
        String id = call("web_post/place_call.php", "doc_id=1&ptn_id=P100");
        final Intent[] opened = new Intent[1];
        // Each pass advances one second so the service's polls can fire, and the wait stops once
        // an activity has been started.
        waitFor(() -> {
            seconds(1);
            opened[0] = nextStarted();
            return opened[0] != null;
        });
        assertEquals(my_call.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("Ali Raza", opened[0].getStringExtra("Patient_name"));
        assertEquals("P100", opened[0].getStringExtra("patient_id"));
        assertTrue(opened[0].getStringExtra("chat_room").endsWith("/room/room-" + id));
        assertTrue(opened[0].getStringExtra("patient_img").endsWith("/files/patient1.png"));
        // Three more seconds of polling must not reopen the call screen for the same call.
        for (int i = 0; i < 3; i++) {
            seconds(1);
            waitFor(() -> true);
        }
        assertNull(nextStarted());

        service.destroy();
        // A poll already sent may still answer; the call comes after it.
        ThreadPoolExecutor polls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> polls.getCompletedTaskCount() == polls.getTaskCount());
        waitFor(() -> true);
        // A new call placed after destroy must start nothing, so polling ends with the service.
        call("web_post/place_call.php", "doc_id=1&ptn_id=P101");
        for (int i = 0; i < 3; i++) {
            seconds(1);
            waitFor(() -> true);
        }
        assertNull(nextStarted());
    }

    @Test
    public void callScreenAnswersIntoTheRoomOrDeclines() {
        // Builds the extras the call screen reads; an empty picture URL is accepted.
        Intent call = new Intent().putExtra("chat_room", "http://127.0.0.1/room/room-1")
                .putExtra("Patient_name", "Ali Raza").putExtra("patient_id", "P100").putExtra("patient_img", "");
        my_call screen = Robolectric.buildActivity(my_call.class, call).setup().get();
        assertTrue(screen(screen).contains("Ali Raza\nIncoming video call\nAnswer\nDecline\n"));
        // Answer opens the room URL with ACTION_VIEW and finishes; decline finishes without
        // starting anything.
        screen.findViewById(R.id.answer).performClick();
        Intent room = nextStarted();
        assertEquals(Intent.ACTION_VIEW, room.getAction());
        assertEquals("http://127.0.0.1/room/room-1", room.getDataString());
        assertTrue(screen.isFinishing());
        my_call declined = Robolectric.buildActivity(my_call.class, call).setup().get();
        declined.findViewById(R.id.decline).performClick();
        assertNull(nextStarted());
        assertTrue(declined.isFinishing());
    }

    /**
     * Reads badge_count from the most recent broadcast, or -1 when the extra is absent; this fails
     * if nothing was broadcast.
     */
    private int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void newMessagesRingNotifyAndBadge() throws Exception {
        // Registers a fake launcher receiver for the badge-update action, so the package manager
        // reports a receiver for that action.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
        start();
        // After ten seconds of polling, four unread messages give the plural text, a badge of 4
        // and a 500 ms vibration.
        seconds(10);
        waitFor(() -> texts().contains("You have received 4 new messages"));
        assertEquals(4, lastBadge());
        assertEquals(500, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // After the chat for case 11 is fetched, one unread message remains, giving the singular
        // text and a badge of 1; fetching case 13 then brings the badge to 0.
        call(main_settings.chat_by_case_id + "caseid=11", null);
        seconds(10);
        waitFor(() -> texts().contains("You have received 1 new message"));
        assertEquals(1, lastBadge());

        call(main_settings.chat_by_case_id + "caseid=13", null);
        seconds(10);
        waitFor(() -> lastBadge() == 0);
    }

    @Test
    public void announcementsAreNotifiedOnceEach() {
        start();
        // Three announcements give three notifications, and each id is appended to
        // all_shown_anc_id followed by a comma.
        waitFor(() -> texts().size() == 3);
        assertTrue(texts().contains("Welcome, doctors."));
        // The first notification's content intent opens Annoucements.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Annoucements.class.getName(), open.getComponent().getClassName());
        String shown = PreferenceManager.getDefaultSharedPreferences(app).getString("all_shown_anc_id", "");
        assertTrue(shown.contains("1,") && shown.contains("2,") && shown.contains("3,"));

        // A second start must post nothing because all three ids are already recorded; fifty waits
        // give its poll time to run.
        notifications.cancelAll();
        start();
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
        }
        assertEquals(0, texts().size());
    }
}
