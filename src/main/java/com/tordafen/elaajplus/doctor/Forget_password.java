/*
 * Lets a doctor ask the server to send a forgotten password by email. A button tap runs `onClick`,
 * which checks connectivity and that the email field is not empty, then calls `forgetpassword`.
 * That method posts the email to the forget-password endpoint through the app-wide Volley queue.
 * It keeps a progress dialog up until either Volley callback dismisses it; the server's reply text
 * is then shown to the user as it stands.
 */
package com.tordafen.elaajplus.doctor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class Forget_password extends AppCompatActivity implements View.OnClickListener{
    private Button forget;
    private EditText ptnemail;
    /**
     * Built once, when the activity is created, from the base address and the endpoint path held
     * in `main_settings`.
     */
    String UPLOAD_URL = main_settings.main_url + main_settings.forget_password_doctor;
    /**
     * Kept as a field so that the Volley callbacks, which run later, dismiss the same dialog that
     * `forgetpassword` opened.
     */
    private ProgressDialog loading;
    general_fuction gf_=new general_fuction();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        ptnemail = findViewById(R.id.email);
        forget = findViewById(R.id.forget);

        forget.setOnClickListener(this);
    }

    public void forgetpassword(){
        // Opened before the request is queued, and closed by whichever listener Volley calls, so
        // it stays on screen until the server answers or the request fails.
        this.loading = ProgressDialog.show(this,"Sending Password","Please wait...");

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       Forget_password.this.loading.dismiss();
                        // The response body is shown as it arrives, without parsing.
                        gf_.showMessage(Forget_password.this,response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Forget_password.this.loading.dismiss();
                        // Every `VolleyError` leads here, whether a timeout, an error status or no
                        // connection, and each one shows this same text.
                        Snackbar.make(Forget_password.this.getWindow().getDecorView().getRootView(),"No Internet Connection",Snackbar.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                JSONObject jsonobject = new JSONObject();
                Map<String, String> params = new Hashtable<String, String>();
                try {
                    jsonobject.put("doc_email", ptnemail.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("passwordrequest", jsonobject.toString());


                //returning parameters
                return params;
            }
        };

        //the app's one request queue
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        if(view == forget){
            boolean networkStatus = new Check_NetWork_Connection().isAvailableAndConnected(getApplicationContext());
            if(networkStatus){
                try{
                    // Only emptiness is checked here, not the email's format.
                    if(!ptnemail.getText().toString().equals("")){
                        forgetpassword();
                    }
                    else{
                        ptnemail.setError("Enter Email");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                Snackbar.make(this.getWindow().getDecorView().getRootView(),"No Internet Connectivity ",Snackbar.LENGTH_LONG).show();
            }

        }


    }
}
