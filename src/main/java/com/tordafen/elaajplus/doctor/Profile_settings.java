/*
 * Loads the signed-in doctor's profile by GET into five text fields, and Save posts them back as
 * one JSON object through volley_post. keys, errors and fields are parallel arrays: index i gives
 * the JSON key, the message shown when that field is empty, and the EditText holding it. The
 * doc_id read from default shared preferences goes both into the GET query and into the posted
 * JSON. Loading runs in an AsyncTask behind a non-cancelable progress dialog, while saving goes
 * through Volley and reports in a Snackbar.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored doctor's profile in editable fields; Save posts the edited fields to the server.
 */
public class Profile_settings extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog pDialog;
    private EditText[] fields;
    /**
     * Order must match fields and errors; a new profile field needs an entry at the same index in
     * all three arrays.
     */
    private static final String[] keys = {"doc_name", "doc_email", "doc_phone", "doc_city", "doc_spec"};
    private static final String[] errors = {"Enter Name", "Enter Email", "Enter Phone Number", "Enter A City", "Enter Speciality"};
    String doc_id = "";
    private String url = main_settings.main_url + main_settings.get_doctor_profle;
    private String url_update = main_settings.main_url + main_settings.update_doctor_profle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // This order decides which key and error message each EditText gets.
        fields = new EditText[]{findViewById(R.id.et_name), findViewById(R.id.et_email), findViewById(R.id.et_phone),
                findViewById(R.id.et_city), findViewById(R.id.et_speciality)};
        Button save = findViewById(R.id.save);
        save.setOnClickListener(this);
        doc_id = PreferenceManager.getDefaultSharedPreferences(this).getString("doc_id", "");
        new GetProfile().execute();
    }

    @Override
    public void onClick(View view) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("doc_id", doc_id);
            for (int i = 0; i < fields.length; i++) {
                // Validation stops at the first empty field in array order and marks it, so
                // nothing is posted and later fields go unchecked.
                if (fields[i].getText().toString().equals("")) {
                    fields[i].setError(errors[i]);
                    return;
                }
                profile.put(keys[i], fields[i].getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply text is not inspected, so any response Volley delivers as a success shows
        // Profile Updated.
        volley_post.post_url_get_response(url_update, profile.toString(), this, new Volley_post_get_data() {
            @Override
            public String Success(String data) {
                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "Profile Updated", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(Color.GREEN);
                snackbar.show();
                return null;
            }

            @Override
            public String Fail(String data) {
                // Every Volley error, not only a lost connection, is reported with this same
                // message.
                Snackbar.make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                return null;
            }
        });
    }

    private class GetProfile extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Profile_settings.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return new HttpHandler().makeServiceCall(url + "doc_id=" + doc_id);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // Any exception ends in the same Snackbar, whether from a failed request or a
                // reply missing one of the five keys. Fields filled before the missing key keep
                // their new text.
                JSONObject profile = new JSONObject(jsonStr);
                for (int i = 0; i < fields.length; i++) {
                    fields[i].setText(profile.getString(keys[i]));
                }
            } catch (Exception e) {
                Snackbar.make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
