/*
 * Robolectric tests of the case list and chat screens, run against the local test server. Each
 * test starts from reset server data and a signed-in doctor. Activities are driven through
 * Robolectric controllers, the tests wait on the main looper for network results, and they check
 * both what the screens show and what the server stored afterwards. In the seeded data patient
 * P100 has one open case, 11, and one closed case, 12. Case 11 holds five messages and the server
 * seven in all.
 */
package com.tordafen.elaajplus.doctor;

import static com.tordafen.elaajplus.doctor.Backend.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CasesChatTest.RealTabHost.class, CasesChatTest.RealTabSpec.class})
public class CasesChatTest {

    /** Robolectric's own TabHost shadow fakes the tabs; these let Android's TabHost run as on a device. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Declaring no @Implementation methods means every TabHost and TabSpec call reaches Android's
    // own code.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from the server's seeded data, with the login reply stored in
        // preferences as the screens expect.
        reset();
        signIn();
    }

    private static case_in_progress cases() {
        // P100 is the patient whose seeded cases these tests check.
        return cases(new Intent().putExtra("ptn_unique_id", "P100"));
    }

    private static case_in_progress cases(Intent intent) {
        final case_in_progress activity = Robolectric.buildActivity(case_in_progress.class, intent).setup().get();
        // The wait ends once ll_cases turns visible, which the tests take as the case fetch having
        // finished.
        waitFor(() -> activity.findViewById(R.id.ll_cases).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String tabTitle(case_in_progress activity, int tab) {
        TabHost host = activity.findViewById(R.id.tabHost);
        // Reads the title TextView of a tab's indicator, which holds the label with its count,
        // such as Open (1).
        return ((TextView) host.getTabWidget().getChildAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    private static chatActivity chat(String caseid, String status) {
        // Fills every extra chatActivity reads, with empty image URLs.
        Intent intent = new Intent().putExtra("caseid", caseid).putExtra("caseid_status", status)
                .putExtra("doctor_name", "Dr. Ayesha Khan").putExtra("ptn_name", "Ali Raza")
                .putExtra("history", "Chest pain after climbing stairs for two weeks.")
                .putExtra("open_cases_image", "").putExtra("docimage", "");
        final chatActivity activity = Robolectric.buildActivity(chatActivity.class, intent).setup().get();
        // The wait needs at least one fetched row, so the cases opened this way must have a
        // non-empty chat.
        waitFor(() -> ((ListView) activity.findViewById(R.id.list_chat)).getCount() > 0);
        return activity;
    }

    private static View row(chatActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_chat);
        // Builds the row straight from the adapter, so it exists whether or not the ListView has
        // laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static JSONArray messages() throws Exception {
        // Holds every message on the server, across all cases.
        return state().getJSONArray("messages");
    }

    @Test
    public void casesOfAPatientFillTheOpenAndClosedTabs() {
        case_in_progress activity = cases();
        // Each tab title counts its cases. The open row's texts appear in layout order, ending
        // with the unread count 3.
        assertEquals("Open (1)", tabTitle(activity, 0));
        assertEquals("Closed (1)", tabTitle(activity, 1));
        ListView open = activity.findViewById(R.id.list_open_cases);
        assertEquals("Ali Raza\nCardiologist\nChest pain after climbing stairs for two weeks.\n3 New Messages\n",
                texts(open.getAdapter().getView(0, null, open)));
    }

    @Test
    public void casesStayAfterTheScreenIsRecreated() {
        ActivityController<case_in_progress> controller = Robolectric.buildActivity(case_in_progress.class,
                new Intent().putExtra("ptn_unique_id", "P100")).setup();
        // recreate destroys and rebuilds the activity, so the counts must come back in the new
        // instance.
        controller.recreate();
        final case_in_progress activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.ll_cases).getVisibility() == View.VISIBLE);
        assertEquals("Open (1)", tabTitle(activity, 0));
        assertEquals("Closed (1)", tabTitle(activity, 1));
    }

    @Test
    public void closingACaseMovesItToClosed() throws Exception {
        final case_in_progress activity = cases();
        ListView open = activity.findViewById(R.id.list_open_cases);
        // Tapping the open case shows a dialog naming its case id. Its neutral button asks for
        // confirmation, and the positive button of that confirmation closes the case.
        open.performItemClick(null, 0, 0);
        press(dialogWith("Case ID# 11"), Dialog.BUTTON_NEUTRAL);
        press(dialogWith("Close this Case ?"), Dialog.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertTrue(screen(activity).contains("Case Closed Successfully"));
        // The server stores status 1 for a closed case.
        assertEquals("1", state().getJSONArray("cases").getJSONObject(0).getString("status"));
        // The intent started on closing is replayed into a new case list, which must now count two
        // closed cases.
        assertEquals("Closed (2)", tabTitle(cases(nextStarted()), 1));
    }

    @Test
    public void openAndClosedCasesOpenTheirChat() {
        case_in_progress activity = cases();
        ((ListView) activity.findViewById(R.id.list_open_cases)).performItemClick(null, 0, 0);
        // Positive opens the tapped case's chat with its id, status and the doctor's display data,
        // and the list activity finishes.
        press(dialogWith("Case ID# 11"), Dialog.BUTTON_POSITIVE);
        Intent open = nextStarted();
        assertEquals(chatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("caseid"));
        assertEquals("OPEN", open.getStringExtra("caseid_status"));
        assertEquals("Dr. Ayesha Khan", open.getStringExtra("doctor_name"));
        assertTrue(open.getStringExtra("docimage").endsWith("/files/doctor1.png"));
        assertTrue(activity.isFinishing());

        ((ListView) cases().findViewById(R.id.list_closed_cases)).performItemClick(null, 0, 0);
        Intent closed = nextStarted();
        assertEquals("12", closed.getStringExtra("caseid"));
        assertEquals("CLOSED", closed.getStringExtra("caseid_status"));
        assertEquals("High blood pressure in the mornings.", closed.getStringExtra("history"));
    }

    @Test
    public void chatShowsHistoryAndMessagesAndMarksThemRead() throws Exception {
        chatActivity activity = chat("11", "OPEN");
        // The history extra is shown on the chat screen.
        assertTrue(screen(activity).contains("Chest pain after climbing stairs for two weeks."));
        // Of five rows, the patient's first shows only its text, while the doctor's second adds
        // name, time and a Seen marker.
        assertEquals(5, ((ListView) activity.findViewById(R.id.list_chat)).getCount());
        assertEquals("The pain starts on the second floor.\n", texts(row(activity, 0)));
        assertEquals("Dr. Ayesha Khan\nPlease send your ECG report.\n2026-12-01 09:30\nSeen\n", texts(row(activity, 1)));
        // Loading the chat must have set is_read to 1 on every case-11 message, and the patient
        // list then reports 0 new messages.
        for (int i = 0; i < messages().length(); i++) {
            JSONObject message = messages().getJSONObject(i);
            if (message.getString("case_id").equals("11")) {
                assertEquals("1", message.getString("is_read"));
            }
        }
        JSONObject patient = new JSONObject(call(main_settings.patient_list_by_doc_id + "doc_id=1", null))
                .getJSONArray("List_of_patients").getJSONObject(0);
        assertEquals("0", patient.getString("no_of_new_messages"));
    }

    @Test
    public void doctorSendsMessagesOnlyToOpenCases() throws Exception {
        final chatActivity activity = chat("11", "OPEN");
        final ListView list = activity.findViewById(R.id.list_chat);
        EditText text = activity.findViewById(R.id.et_message);
        // An empty text box sends nothing, so the count stays at five.
        activity.findViewById(R.id.send).performClick();
        assertEquals(5, list.getCount());
        text.setText("Come to the clinic tomorrow.");
        activity.findViewById(R.id.send).performClick();
        // The sent message appears at once as row 5, before the server has answered.
        assertEquals(6, list.getCount());
        assertTrue(texts(row(activity, 5)).contains("Dr. Ayesha Khan\nCome to the clinic tomorrow.\n"));
        // The POST is asynchronous, so the test waits until the server holds eight messages: the
        // seven seeded plus the new one.
        waitFor(() -> {
            try {
                return messages().length() == 8;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject sent = messages().getJSONObject(7);
        assertEquals("doctor", sent.getString("sender"));
        assertEquals("Come to the clinic tomorrow.", sent.getString("message"));

        // Case 12 has one message; with status CLOSED the send adds no row and shows the closed
        // notice.
        chatActivity closed = chat("12", "CLOSED");
        ((EditText) closed.findViewById(R.id.et_message)).setText("One more thing");
        closed.findViewById(R.id.send).performClick();
        assertEquals(1, ((ListView) closed.findViewById(R.id.list_chat)).getCount());
        assertTrue(screen(closed).contains("This case is closed"));
    }

    @Test
    public void messageRowsCopyDownloadDeleteAndPlay() throws Exception {
        chatActivity activity = chat("11", "OPEN");
        View first = row(activity, 0);
        row(activity, 1);
        // A long click on the message text copies it to the clipboard and shows a toast.
        first.findViewById(R.id.msgr).performLongClick();
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("The pain starts on the second floor.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View image = row(activity, 2).findViewById(R.id.msg_img);
        image.performClick();
        ((AlertDialog) dialogWith("Select Option")).getListView().performItemClick(null, 0, 0);
        // Option 0 of the image menu saves the file under IMAGES in external storage, and the wait
        // polls the disk for it.
        final File saved = new File(Environment.getExternalStorageDirectory(), "IMAGES/ecg11.png");
        waitFor(saved::exists);

        image.performClick();
        ((AlertDialog) dialogWith("Select Option")).getListView().performItemClick(null, 1, 1);
        // Confirming deletes the image on the server; the chat then finishes and restarts itself
        // for the same case.
        press(dialogWith("Are you sure you want to delete this image ?"), Dialog.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertEquals("11", nextStarted().getStringExtra("caseid"));
        assertFalse(state().toString().contains("ecg11.png"));

        String audio = Backend.URL + "files/voice11.wav";
        // Registers a 2000 ms duration and a 1000 ms preparation delay for the voice file, so
        // Robolectric's media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(2000, 1000));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View audioRow = row(activity, 4);
        View loading = audioRow.findViewById(R.id.pg_loadaudio);
        // The unchanged clock shows both taps happen before the one-second preparation can finish.
        long tapped = SystemClock.uptimeMillis();
        audioRow.findViewById(R.id.btn_start).performClick();
        audioRow.findViewById(R.id.btn_start).performClick();
        assertEquals(tapped, SystemClock.uptimeMillis());
        // The loading indicator stays shown while the player prepares.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // One simulated second completes preparation: the indicator hides, and 2000 ms is shown as
        // 0 min, 2 sec.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("0 min, 2 sec", ((TextView) audioRow.findViewById(R.id.textView3)).getText().toString());
        // The first tap's player has been released and the second is playing, so the repeat tap
        // replaced playback instead of overlapping it.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        // Three more seconds pass the 2 s clip's end, after which the second player is released
        // too.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(1)).getState());
    }
}
