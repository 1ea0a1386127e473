/*
 * Shows an incoming call: the patient's name, an optional photo cropped to a circle through
 * Picasso, and two buttons. Answer opens the chat_room extra with ACTION_VIEW, leaving it to
 * whatever installed app handles that URI. Both buttons then finish this activity.
 */
package com.tordafen.elaajplus.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Incoming call screen opened by BackgroundSerivice. Answer hands the chat room's address to the
 * video call app; Decline just closes the screen.
 */
public class my_call extends AppCompatActivity implements View.OnClickListener {
    private Button answer, decline;
    String chat_room = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_call);
        Bundle extras = getIntent().getExtras();
        chat_room = extras.getString("chat_room", "");
        ((TextView) findViewById(R.id.tv_patient_name)).setText(extras.getString("Patient_name", ""));
        String patient_img = extras.getString("patient_img", "");
        // An empty photo extra skips Picasso, leaving the layout's own image in place.
        if (!patient_img.equals("")) {
            Picasso.with(this).load(patient_img).transform(new CircleTransform()).into((ImageView) findViewById(R.id.img_patient));
        }
        answer = findViewById(R.id.answer);
        decline = findViewById(R.id.decline);
        answer.setOnClickListener(this);
        decline.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == answer) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chat_room)));
        }
        // Runs for both buttons, so answering also closes this screen behind the activity it
        // started.
        finish();
    }
}
