/*
 * Displays a static screen by inflating the activity_about_us layout when the activity is created.
 */
package com.tordafen.elaajplus.doctor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class about_us extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
