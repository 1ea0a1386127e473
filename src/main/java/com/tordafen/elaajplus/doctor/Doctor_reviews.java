/*
 * Fetches a JSON list for the doctor whose id is in default shared preferences and binds it to a
 * ListView through a SimpleAdapter. The URL, array key, field names, view ids and row layout are
 * plain instance fields, so a subclass can replace them in an instance initializer; that runs
 * before onCreate appends the doc_id query. GetRows performs the GET behind a non-cancelable
 * progress dialog and copies every listed field of each element into a row map. It binds the rows
 * once the request ends.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the stored doctor's reviews, newest first as the server sends them. Video_consult reuses
 * this screen with its own url, list key and row.
 */
public class Doctor_reviews extends AppCompatActivity {
    private ProgressDialog pDialog;
    private ListView lv;
    /**
     * Must end in a query prefix, because onCreate appends "doc_id=" to it with no separator.
     */
    String url = main_settings.main_url + main_settings.activity_reviews;
    String list_key = "reviews";
    /**
     * from and to pair up by position: the JSON value named from[i] is shown in view to[i] of each
     * row.
     */
    String[] from = {"ptn_name", "rating", "review", "review_date"};
    int[] to = {R.id.review_name, R.id.review_rating, R.id.review_text, R.id.review_date};
    int row = R.layout.list_item_review;
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annoucements);
        lv = findViewById(R.id.listView);
        // With no stored doc_id the value is empty, and the request still goes out with an empty
        // doc_id.
        url = url + "doc_id=" + PreferenceManager.getDefaultSharedPreferences(this).getString("doc_id", "");
        new GetRows().execute();
    }

    private class GetRows extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Doctor_reviews.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String jsonStr = new HttpHandler().makeServiceCall(url);
            if (jsonStr != null) {
                try {
                    JSONArray list = new JSONObject(jsonStr).getJSONArray(list_key);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        HashMap<String, String> item = new HashMap<>();
                        for (String key : from) {
                            // getString throws when an element lacks one of the keys, which ends
                            // parsing there; rows completed before that element stay in the list.
                            item.put(key, c.getString(key));
                        }
                        rows.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The raw text only tells onPostExecute whether the server was reached; the parsed
            // rows are already in the rows field.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (jsonStr == null) {
                Snackbar.make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG).show();
            }
            // The adapter is set even after a failure, so the list shows whatever rows were
            // parsed, possibly none.
            lv.setAdapter(new SimpleAdapter(Doctor_reviews.this, rows, row, from, to));
        }
    }
}
