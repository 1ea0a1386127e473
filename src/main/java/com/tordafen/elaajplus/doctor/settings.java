/*
 * Settings screen that shows the app version and three switches: SMS notifications, phone number
 * public, and email public. Their state is stored in default SharedPreferences as "1" or "0" and
 * defaults to "1". A toggle saves the new value at once and posts doc_id plus the flag as JSON to
 * the matching main_settings endpoint through change_status. change_status shows a snackbar on
 * success and reverts and reloads on failure.
 */
package com.tordafen.elaajplus.doctor;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class settings extends AppCompatActivity {
    TextView tv_version;
    Switch switch_smsnotifcation,switch_isnopublic,switch_isemailpublic;
    SharedPreferences preferences;
    String doc_id = "";
    /**
     * One object is shared by all three switches and never cleared, so keys pile up. After
     * toggling SMS off and then phone on, the phone post carries doc_id, IsSmsNotiOn "0" and
     * IsNoPublic "1".
     */
    JSONObject obj = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tv_version = findViewById(R.id.tv_version);
        switch_smsnotifcation = findViewById(R.id.switch_smsnotifcation);
        switch_isnopublic = findViewById(R.id.switch_isnopublic);
        switch_isemailpublic = findViewById(R.id.switch_isemailpublic);


        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            // Shows the version name with a trailing "v", e.g. "1.4v". If the package lookup
            // fails, the text keeps its layout default.
            tv_version.setText(info.versionName+"v");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string when no doc_id was ever stored, and it is still sent in every post.
        doc_id = preferences.getString("doc_id","");
        // A missing key counts as on, because the default is "1".
        String checkbox_smsnotifation = preferences.getString("IsSmsNotiOn","1");
        String checkbox_isnopublic = preferences.getString("IsNoPublic","1");
        String checkbox_isemailpublic= preferences.getString("IsEmailPublic","1");


        // The switches are set before their listeners are attached below. Because of that, loading
        // the stored state posts nothing; in the other order, every screen open would send
        // requests.
        if (checkbox_smsnotifation.equals("1")){
            switch_smsnotifcation.setChecked(true);
        }else {
            switch_smsnotifcation.setChecked(false);
        }
        if (checkbox_isnopublic.equals("1")){
            switch_isnopublic.setChecked(true);
        }else {
            switch_isnopublic.setChecked(false);
        }
        if (checkbox_isemailpublic.equals("1")){
            switch_isemailpublic.setChecked(true);
        }else {
            switch_isemailpublic.setChecked(false);
        }




        switch_smsnotifcation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The preference changes as soon as the switch moves. A failed post puts it
                    // back in change_status.
                    SharedPreferences.Editor editor = preferences.edit();
                    obj.put("doc_id",doc_id);

                    if (isChecked){
                        obj.put("IsSmsNotiOn","1");
                        editor.putString("IsSmsNotiOn","1");
                        change_status(main_settings.sms_status,obj.toString(),isChecked,"Sms Notification Turned On","IsSmsNotiOn");
                    }else {
                        obj.put("IsSmsNotiOn","0");
                        editor.putString("IsSmsNotiOn","0");
                        change_status(main_settings.sms_status,obj.toString(),isChecked,"Sms Notification Turned Off","IsSmsNotiOn");
                    }
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Same pattern as the SMS switch, for phone number visibility, keyed IsNoPublic.
        switch_isnopublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    obj.put("doc_id",doc_id);

                    if (isChecked){
                        obj.put("IsNoPublic","1");
                        editor.putString("IsNoPublic","1");
                        change_status(main_settings.IsPhonePublic_status,obj.toString(),isChecked,"Your No is now public","IsNoPublic");
                    }else {
                        obj.put("IsNoPublic","0");
                        editor.putString("IsNoPublic","0");
                        change_status(main_settings.IsPhonePublic_status,obj.toString(),isChecked,"Your No is now private","IsNoPublic");
                    }
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Same pattern again, for email visibility, keyed IsEmailPublic.
        switch_isemailpublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    obj.put("doc_id",doc_id);

                    if (isChecked){
                        obj.put("IsEmailPublic","1");
                        editor.putString("IsEmailPublic","1");
                        change_status(main_settings.IsEmailPublic_status,obj.toString(),isChecked,"Your Email is now public","IsEmailPublic");
                    }else {
                        obj.put("IsEmailPublic","0");
                        editor.putString("IsEmailPublic","0");
                        change_status(main_settings.IsEmailPublic_status,obj.toString(),isChecked,"Your Email is now private","IsEmailPublic");
                    }
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * result is the new switch state, not the success of the post: green for on, red for off,
     * shown only on Success. Fail shows the error, stores the old state under key again and
     * starts the screen afresh, so the switch shows it too.
     */
    public void change_status(String url, String json, final Boolean result, final String message, final String key) {
        // Sends json to url with this Activity as context; one of the two callbacks below handles
        // the outcome.
        volley_post.post_url_get_response(url, json, settings.this, new Volley_post_get_data() {
            @Override
            public String Success(String data) {
                Snackbar snackbar;
                // Green for a switch turned on, red for one turned off.
                if (result) {
                    snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null);
                    snackbar.getView().setBackgroundColor(Color.GREEN);
                    snackbar.show();
                } else {
                    snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                }
                return null;
            }
            @Override
            public String Fail(String data) {
                // Stores the opposite of the attempted state. For example, a failed attempt to
                // turn SMS on (result true) writes "0" back to IsSmsNotiOn.
                preferences.edit().putString(key, result ? "0" : "1").apply();
                Toast.makeText(settings.this, data, Toast.LENGTH_LONG).show();
                // The recreated screen reads the reverted value in onCreate before attaching
                // listeners, so the reset switch does not trigger another post.
                startActivity(getIntent());
                finish();
                return null;
            }
        });

    }

}
