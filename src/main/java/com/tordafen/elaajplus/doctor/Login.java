/*
 * Signs a doctor in and remembers the profile in the default SharedPreferences. `onCreate` jumps
 * straight to Dashboard when a `doc_id` is already stored, which is how a successful login is
 * reused on later launches. Otherwise `onClick` checks connectivity and the fields, then calls
 * `Login`, which posts the credentials through the shared Volley queue. A reply of "0" means
 * rejected; any other reply is parsed as JSON, and its eight fields are saved to preferences
 * before Dashboard opens. The exit button opens `Are_you_a_Doctor`, and touching the
 * forget-password text opens `Forget_password`.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements  View.OnClickListener, View.OnTouchListener{
    private EditText email,password;
    private TextView forget_password;
    private Button login,exit;
    String UPLOAD_URL = main_settings.main_url + main_settings.Login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);


        login = findViewById(R.id.login);
        exit = findViewById(R.id.exit);
        forget_password = findViewById(R.id.forget_password);
        login.setOnClickListener(this);
        exit.setOnClickListener(this);
        // A touch listener, not a click listener, so `onTouch` runs for every touch event on this
        // text, not only for a completed tap.
        forget_password.setOnTouchListener(this);

        // skip the login screen when a doctor id is already stored
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means a missing key reads as "", so on a first launch the login screen
        // stays.
        String id = pref.getString("doc_id", "");
        if (!(id.equals(""))){
            if(!(id.equals(null))) {
                Intent newActivity = new Intent(Login.this, Dashboard.class);
                startActivity(newActivity);
                // Finishing removes this screen, so pressing back from Dashboard does not come
                // back to the login form.
                finish();
            }
        }
    }
    /**
     * Only builds and queues the request, then returns; the outcome is handled later in the two
     * listeners.
     */
    public void Login(){
        try{
            // The two `false` arguments make the dialog indeterminate and not cancelable, so the
            // user cannot dismiss it while the request is pending; it is `final` so the anonymous
            // listeners can capture it.
            final ProgressDialog loading = ProgressDialog.show(this,"Checking Information...","Please wait...",false,false);

            //creating a string request to send request to the url
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server signals bad credentials with a body of exactly "0"; any
                            // other body goes to the JSON branch.
                            if(response.equals("0")) {
                                loading.dismiss();
                                Snackbar.make(Login.this.getWindow().getDecorView().getRootView(),"Invalid Credentials", Snackbar.LENGTH_LONG).show();

                            }else{
                                loading.dismiss();

                                try {
                                    // `getString` throws `JSONException` if any of the eight keys
                                    // is missing; in that case nothing is saved, Dashboard does
                                    // not open, and the exception text is shown in a toast.
                                    JSONObject obj = new JSONObject(response);
                                    String doc_name = obj.getString("doc_name");
                                    String total_reviews = obj.getString("total_reviews");
                                    String total_patients = obj.getString("total_patients");
                                    String avg_rating = obj.getString("avg_rating");
                                    String pic = obj.getString("pic");
                                    String doc_id = obj.getString("doc_id");
                                    String covid_status = obj.getString("covid_status");
                                    String doc_status = obj.getString("doc_status");

                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    prefs.putString("doc_name", doc_name);
                                    prefs.putString("total_reviews", total_reviews);
                                    prefs.putString("total_patients", total_patients);
                                    prefs.putString("avg_rating", avg_rating);
                                    prefs.putString("pic", pic);
                                    prefs.putString("doc_id", doc_id);
                                    prefs.putString("covid_status", covid_status);
                                    prefs.putString("doc_status", doc_status);
                                    // `apply` writes to disk in the background, but the values are
                                    // visible in memory at once, so Dashboard can read them as
                                    // soon as it starts.
                                    prefs.apply();
                                    Intent newActivity = new Intent(getApplicationContext(), Dashboard.class);
                                    startActivity(newActivity);
                                    finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading.dismiss();
                            Snackbar.make(Login.this.getWindow().getDecorView().getRootView(),"No Internet Connection", Snackbar.LENGTH_LONG).show();
                        }
                    })
            {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {

                    JSONObject jsonobject = new JSONObject();
                    Map<String, String> params = new Hashtable<String, String>();
                    try {
                        jsonobject.put("email", email.getText().toString());
                        jsonobject.put("password", password.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.put("doctor", jsonobject.toString());

                    //returning parameters
                    return params;
                }
            };

            //the app's one request queue
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

            //adding the string request to request queue
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            // This catch covers failures while building or queuing the request; network and server
            // failures arrive in the error listener instead.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View view) {

        if(view == login){

            try {

                Check_NetWork_Connection cnc = new Check_NetWork_Connection();
                boolean networkStatus = cnc.isAvailableAndConnected(getApplicationContext());
                if (networkStatus) {
                    // This combined message appears only when both fields are empty; when just one
                    // is empty, the branches below put an error on that field.
                    if(email.getText().toString().equals("") && password.getText().toString().equals("")){
                        Snackbar.make(Login.this.getWindow().getDecorView().getRootView(),"Fill Entire Fields", Snackbar.LENGTH_LONG).show();
                    }
                    else if(!(email.getText().toString().equals(""))){
                        // The request is sent only if `validation_s.isValidEmail` accepts the text
                        // and the password is not empty.
                        if(validation_s.isValidEmail(email.getText().toString())){
                            if(!password.getText().toString().equals("")) {

                                // Connectivity is read a second time, just before sending; if it
                                // is now false, `showMessage_finish` is called instead of `Login`.
                                networkStatus = cnc.isAvailableAndConnected(getApplicationContext());
                                if (networkStatus) {
                                    Login();

                                } else {
                                    general_fuction gf = new general_fuction();
                                    gf.showMessage_finish(Login.this, "You are not connected to Internet");
                                }
                            }
                            else{
                                password.setError("Please Enter Password");
                            }
                        }else{
                            email.setError("Please Enter A valid Email");
                        }
                    }else{
                        email.setError("Please Enter Email");
                    }


                } else {
                    Snackbar.make(Login.this.getWindow().getDecorView().getRootView(),"No Internet Connection", Snackbar.LENGTH_LONG).show();
                }

            }
            catch (Exception e){
                e.printStackTrace();

            }
        }else if( view == exit){
            // `finish` is not called here, so this screen stays beneath the one that opens.
            Intent newActivity = new Intent(getApplicationContext(), Are_you_a_Doctor.class);
            startActivity(newActivity);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Intent newActivity = new Intent(getApplicationContext(), Forget_password.class);
        startActivity(newActivity);

        // Returning false leaves the event unconsumed, and every touch event that reaches this
        // method starts a new `Forget_password` activity.
        return false;
    }
}
