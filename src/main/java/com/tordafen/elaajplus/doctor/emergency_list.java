/*
 * Lists the entries of a string-array resource. A tap opens the dialer prefilled with the text
 * after that entry's last space. ACTION_DIAL only fills in the number, so no call starts until the
 * user places it.
 */
package com.tordafen.elaajplus.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Emergency services, each "name number"; a tap dials the number after the last space.
 */
public class emergency_list extends AppCompatActivity implements AdapterView.OnItemClickListener {
    String[] services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annoucements);
        services = getResources().getStringArray(R.array.emergency_list);
        ListView lv = findViewById(R.id.listView);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, services));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // For "Ambulance 123" the last space is followed by 123. An entry with no space gives
        // lastIndexOf -1, so substring(0) dials the whole text.
        String number = services[i].substring(services[i].lastIndexOf(' ') + 1);
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
