/*
 * Portrait-locked start screen with login, register and guest buttons. If a doc_id is already
 * stored, it goes straight to Dashboard and closes itself.
 */
package com.tordafen.elaajplus.doctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class splash extends AppCompatActivity implements View.OnClickListener{

    private Button login,register,guest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Locks this screen to portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        guest = findViewById(R.id.guest);


        guest.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String doc_id = preferences.getString("doc_id","");
        // A non-empty stored doc_id sends the user to Dashboard. finish drops the start screen, so
        // Back from Dashboard does not return here.
        if (!doc_id.equals("") && !doc_id.equals(null)){
            startActivity(new Intent(this, Dashboard.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {


        // Compares the clicked view by identity with the buttons found in onCreate.
        if (v == login){
            // A failure to start the screen, such as ActivityNotFoundException, shows a toast
            // instead of crashing.
            try{
                startActivity(new Intent(this, Login.class));
            }catch (Exception e){
                Toast.makeText(this,"oops Something went wrong",Toast.LENGTH_LONG).show();
            }
        }else if (v == register){
            // Register leads to the Are_you_a_Doctor screen, with the same toast on failure.
            try{
                startActivity(new Intent(this, Are_you_a_Doctor.class));
            }catch (Exception e){
                Toast.makeText(this,"oops Something went wrong",Toast.LENGTH_LONG).show();
            }
        }
    }
}
