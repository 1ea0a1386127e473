/*
 * Collects a name, email, phone, city and message, validates them, and posts them to the server as
 * one JSON string. onClick checks connectivity first. It then checks that every field is filled
 * and that the phone has 11 or 13 characters, and only then calls are_u_doctor. are_u_doctor shows
 * a progress dialog and queues a Volley POST whose single form parameter carries the JSON. Either
 * listener dismisses the dialog: success shows a thank-you message and failure shows a Toast with
 * the error.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class Are_you_a_Doctor extends AppCompatActivity implements View.OnClickListener {
    private EditText enterName, enterEmail, enterPhone, enterCity,enterMsg;
    private Button button;
    /**
     * Built once from main_settings when the activity object is created, and every submission
     * posts to it.
     */
    String UPLOAD_URL = main_settings.main_url+main_settings.are_you_a_doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_are_you_a__doctor);
        enterName = findViewById(R.id.EnterName);
        enterEmail = findViewById(R.id.EnterEmail);
        enterPhone = findViewById(R.id.EnterPhone);
        enterCity = findViewById(R.id.EnterCity);
        enterMsg = findViewById(R.id.EnterMessage);

        button = findViewById(R.id.button);
        button.setOnClickListener(this);







    }
    public void are_u_doctor() {
        try {
            // The last two arguments set indeterminate and cancelable to false, so the user cannot
            // close the dialog. Only the response or error listener dismisses it.
            final ProgressDialog loading = ProgressDialog.show(this, "Sending history...", "Please wait...", false, false);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            loading.dismiss();
                            // The response body is not read, so any reply that Volley counts as a
                            // success shows this message.
                            new general_fuction().showMessageTitle_finish(Are_you_a_Doctor.this,"Thanks", "We have received your request and would process shortly");

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loading.dismiss();
                            // Volley error responses and failed requests arrive here, and the
                            // Toast shows the error's class and message.
                            Toast.makeText(Are_you_a_Doctor.this, volleyError.toString(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    JSONObject data = new JSONObject();
                    Map<String, String> params = new Hashtable<String, String>();
                    //Adding parameters
                    try {
                        // put stores the Editable object itself. data.toString() later writes each
                        // one as its current text, so the JSON holds plain strings.
                        data.put("doctorname",enterName.getText());
                        data.put("doctoremail",enterEmail.getText());
                        data.put("doctorphone",enterPhone.getText());
                        data.put("doctorcity",enterCity.getText());
                        data.put("doctormsg",enterMsg.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server receives one field, for example
                    // doctorrequest={"doctorname":"A","doctorcity":"B",...}, with the JSON
                    // URL-encoded by Volley.
                    params.put("doctorrequest", data.toString());

                    return params;

                }
            };

            // Every submit goes on the app's one request queue.
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            // add only queues the request, and the listeners run later on the main thread.
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Connectivity is checked first, so a tap while offline never reaches validation.
            boolean net_status = new Check_NetWork_Connection().isAvailableAndConnected(getApplicationContext());
            if (net_status) {
                // Once this combined test passes, every field is non-empty. Of the nested checks
                // below, only the phone length test can then fail and set an error.
                if (!enterName.getText().toString().equals("")
                        && !enterEmail.getText().toString().equals("")
                        && !enterPhone.getText().toString().equals("")
                        && !enterCity.getText().toString().equals("")
                        && !enterMsg.getText().toString().equals("")
                        ) {
                    if (!enterName.getText().toString().equals("")) {
                        if (!enterEmail.getText().toString().equals("")) {
                            if (!enterPhone.getText().toString().equals("")) {
                                // Counts characters, not digits. A leading 0 plus ten digits gives
                                // 11, and +92 plus ten digits gives 13; any other length stops the
                                // submission.
                                if (enterPhone.getText().toString().length() == 11 || enterPhone.getText().toString().length() == 13) {
                                    if (!enterCity.getText().toString().equals("")) {
                                        if (!enterMsg.getText().toString().equals("")){
                                            are_u_doctor();
                                        }
                                        else {
                                            enterMsg.setError("Enter your Qualification in detail");
                                        }
                                    } else {
                                        enterCity.setError("Enter A City");
                                    }
                                } else {
                                    enterPhone.setError("Please Enter 11 or 13(with +92) Digit Phone Number");
                                }
                            } else {
                                enterPhone.setError("Enter Phone Number");
                            }
                        } else {
                            enterEmail.setError("Enter Email");
                        }
                    } else {
                        enterName.setError("Enter Name");
                    }

                } else {
                    // Shown when any field is empty, and in that case no single field is marked
                    // with an error.
                    Snackbar.make(getWindow().getDecorView().getRootView(), "Please Fill Entire Fields", Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            // A failure here is only printed, so the tap has no visible effect.
            e.printStackTrace();
        }

    }

}
