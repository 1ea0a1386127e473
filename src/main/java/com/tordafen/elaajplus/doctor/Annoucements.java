/*
 * Downloads a JSON announcement list, shows each item's text and date as a list row, and opens the
 * full text in a dialog when a row is tapped. onCreate prepares the list and starts
 * GetAnnouncements. Its onPreExecute shows a blocking progress dialog, doInBackground fetches and
 * parses on a worker thread, and onPostExecute dismisses the dialog and binds the rows. Parsing
 * fills two collections in the same loop: the row maps in contactList and the plain texts in
 * announcementTexts. A tapped position therefore points at the same announcement in both. Failures
 * are reported with Toasts instead of being thrown.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Annoucements extends AppCompatActivity implements AdapterView.OnItemClickListener {
   String reply;
    private String TAG = Annoucements.class.getSimpleName();
    private ProgressDialog pDialog;
    private ListView lv;
    // URL to get announcements JSON
    private String url = main_settings.main_url+main_settings.announcements;
    /**
     * One map per announcement, with keys anc_news and annouce_date. These are the same keys the
     * adapter in onPostExecute binds to the row views.
     */
    ArrayList<HashMap<String, String>> contactList;
    /**
     * Rebuilt on each parse. Entry i holds the text of list row i, because both collections are
     * appended in the same loop iteration.
     */
    List<String> announcementTexts;
    String [] Replies_arry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annoucements);
        // Created before the task starts, so onPostExecute always has a list to bind. After a
        // failed fetch the adapter simply shows no rows.
        contactList = new ArrayList<>();
        lv = findViewById(R.id.listView);
        lv.setOnItemClickListener(this);
        try {
            // execute runs onPreExecute on this thread at once, then doInBackground on a worker
            // thread, then onPostExecute back on the main thread.
            new GetAnnouncements().execute();
        }
        catch (Exception e){
            Toast.makeText(Annoucements.this,"Something went wrong",Toast.LENGTH_LONG).show();

            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Converting List to String
        String[] Replies = new String[announcementTexts.size()];
        // toArray fills and returns the presized array, and position i picks the matching text.
        // For example, with three announcements a tap on the second row (i = 1) shows the second
        // anc_news.
        final String[] Final_Repliies=  announcementTexts.toArray(Replies);
        AlertDialog.Builder builder = new AlertDialog.Builder(Annoucements.this,R.style.DialogeTheme);

        builder.setTitle("Announcement")
                .setMessage(Final_Repliies[i])

                .setCancelable(false)
                .setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();

                    }});


        AlertDialog alert = builder.create();
        alert.show();
    }


    private class GetAnnouncements extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Annoucements.this);
            pDialog.setMessage("Please wait...");
            // Not cancellable, so the screen stays covered until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null reply is treated as a network failure by the else branch.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("anounncement");
                   // A fresh list per parse, so texts from an earlier run are not kept.
                   announcementTexts = new ArrayList<String>();
                    // looping through All Contacts
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        String anc_news = c.getString("anc_news");
                        // getString throws if either key is missing, which ends the loop at that
                        // announcement.
                        String annouce_date = c.getString("annouce_date");

                        //To show announcements on alert builders
                        announcementTexts.add(anc_news);
                        // tmp hash map for single contact
                        HashMap<String, String> contact = new HashMap<>();

                        // adding each child node to HashMap key => value
                        contact.put("anc_news", anc_news);

                        contact.put("annouce_date", annouce_date);

                         //adding contact to contact list
                        contactList.add(contact);
                    }
                }//try block ends here
                catch (final Exception e) {
                    // Parse failures are logged and shown in a Toast over the empty or partial list.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the main thread, so the Toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Annoucements.this, "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Annoucements.this,
                                "Possible network error, please check your connection",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }//else Block ends here
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            SimpleAdapter adapter = new SimpleAdapter(
                   Annoucements.this, contactList,
                    R.layout.list_item_announcemt, new String[]{"anc_news", "annouce_date"},
                    new int[]{R.id.annouces,R.id.show_date});

            lv.setAdapter(adapter);
        }

    }
}
