/*
 * Shows one case's message history and lets the doctor add messages while the status extra is
 * exactly OPEN. onCreate takes the case id, status, patient name and history from the launching
 * intent, then starts GetMessages to fetch the chat by case id. Fetched messages whose sender is
 * not doctor are added with left true. A sent message is added with left false: the JSON and the
 * send URL are handed to a new ChatMessage, and that is appended to the same adapter. The list is
 * updated locally with no re-fetch.
 */
package com.tordafen.elaajplus.doctor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One case's chat, opened from case_in_progress with the extras caseid, caseid_status,
 * doctor_name, ptn_name, history, open_cases_image and docimage. The doctor's messages are the
 * adapter's left == false rows. A CLOSED case takes no new message.
 */
public class chatActivity extends AppCompatActivity implements View.OnClickListener {
    private ChatArrayAdapter chatArrayAdapter;
    private EditText et_message;
    private Button send;
    /**
     * A missing status extra stays empty, which fails the OPEN check and so behaves like a closed
     * case.
     */
    String caseid = "", caseid_status = "";
    private String url = main_settings.main_url + main_settings.chat_by_case_id;
    private String url_send = main_settings.main_url + main_settings.send_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; keys absent from them fall back to empty
        // strings.
        caseid = extras.getString("caseid", "");
        caseid_status = extras.getString("caseid_status", "");
        setTitle(extras.getString("ptn_name", ""));
        ((TextView) findViewById(R.id.tv_history)).setText(extras.getString("history", ""));
        et_message = findViewById(R.id.et_message);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        chatArrayAdapter = new ChatArrayAdapter(this, R.layout.right);
        ((ListView) findViewById(R.id.list_chat)).setAdapter(chatArrayAdapter);
        new GetMessages().execute();
    }

    @Override
    public void onClick(View view) {
        // Trimming means a message of only spaces is never sent.
        String text = et_message.getText().toString().trim();
        // The status is checked first, so a closed case shows the notice even when the text box is
        // empty.
        if (!caseid_status.equals("OPEN")) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "This case is closed", Snackbar.LENGTH_LONG).show();
        } else if (!text.equals("")) {
            JSONObject json = new JSONObject();
            try {
                json.put("caseid", caseid);
                json.put("message", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // false puts the row on the doctor's side, matching how GetMessages maps sender
            // doctor.
            ChatMessage chatMessage = new ChatMessage(json.toString(), this, url_send, text, false);
            chatMessage.img_url = "";
            chatMessage.audio_url = "";
            // A new message has no image or audio, carries the device's current time to the
            // minute, and starts with the read flag "0".
            chatMessage.msg_date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            chatMessage.msg_isRead = "0";
            chatArrayAdapter.add(chatMessage);
            // Cleared only once a message is queued, so a refused send keeps the typed text.
            et_message.setText("");
        }
    }

    /**
     * Loads the case's messages; the server marks the patient's messages in it read.
     */
    private class GetMessages extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {

        @Override
        protected ArrayList<ChatMessage> doInBackground(Void... arg0) {
            ArrayList<ChatMessage> messages = new ArrayList<>();
            String jsonStr = new HttpHandler().makeServiceCall(url + "caseid=" + caseid);
            if (jsonStr != null) {
                try {
                    // A reply without a chat array, or an element missing any of the six keys,
                    // stops parsing there; messages parsed before it are still returned.
                    JSONArray chat = new JSONObject(jsonStr).getJSONArray("chat");
                    for (int i = 0; i < chat.length(); i++) {
                        JSONObject c = chat.getJSONObject(i);
                        // left is true for any sender other than the exact string doctor.
                        messages.add(new ChatMessage(!c.getString("sender").equals("doctor"), c.getString("message"),
                                c.getString("img_url"), c.getString("audio_url"), c.getString("msg_date"), c.getString("msg_isRead")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request gives an empty list rather than null, so onPostExecute needs no
            // null check and the chat simply stays empty.
            return messages;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMessage> messages) {
            // Adding in onPostExecute keeps every adapter change on the main thread.
            for (ChatMessage chatMessage : messages) {
                chatArrayAdapter.add(chatMessage);
            }
        }
    }
}
