/*
 * Shows a doctor's home screen. On creation it reads the signed-in doctor's profile and status
 * flags from the default shared preferences, starts a background service if it is not running,
 * asks for any missing permissions, and starts an AsyncTask that fetches the doctor's patients
 * over HTTP. The task fills the contacts_ list, and the list adapter, the row buttons and the
 * item-click dialog all read that list by position, so they only have data once the task has
 * finished. Two drawer switches post the doctor's availability and volunteer status to the server.
 * The volunteer switch saves to preferences only after a successful post, while the availability
 * switch saves at once. The options menu logs out by clearing preferences, posting an offline
 * status and going back to the splash screen, and most drawer items open other screens only when a
 * connection is found.
 */
package com.tordafen.elaajplus.doctor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item listener and list-item listener; onCreate registers this activity
 * for both.
 */
public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,AdapterView.OnItemClickListener {
    /**
     * Holds the row being built inside the task's loop. Each iteration assigns a new map, so rows
     * added to contacts_ never share one map.
     */
    HashMap<String, String> contact;
    TextView tv_total_ptn;
    ProgressBar pgbar_patient_list;
    TextView tv_total_openCase;
    TextView tv_total_CloseCase;
    HashSet<String> setWithUniqueValues;
    ArrayAdapter<String> adapter;
    TextView status_doc;
    /**
     * Endpoint addresses are the main_settings base joined with a path. For the patient list, the
     * task appends "doc_id=" and the id straight after this string.
     */
    private String url = main_settings.main_url+main_settings.patient_list_by_doc_id;
    /**
     * Used both by the availability switch and by logout to post a doc_status value.
     */
    private String url_log_off = main_settings.main_url+main_settings.doc_status;
    private String url_covid_status = main_settings.main_url+main_settings.covid_status;
    /**
     * Filled by LoadPaitentsAyscn and read by position from the adapter, the row buttons and
     * onItemClick. Nothing here clears it, so each run of the task appends to what is already
     * there.
     */
    ArrayList<HashMap<String, String>> contacts_ = new ArrayList<>();
    ImageView ivBasicImage;
    String docid_="";
    ListView lv ;
    /**
     * Shared Volley image loader from AppController, used by each row's NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Boolean copies of the stored "doc_status" and "covid_status" strings, set in onCreate before
     * the drawer switches are initialised from them.
     */
    Boolean doc_status=false;
    Boolean covid_status=false;
    /**
     * Connectivity helper consulted before each network action on this screen.
     */
    Check_NetWork_Connection cher = new Check_NetWork_Connection();
    general_fuction gf_ =  new general_fuction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This local shadows the field of the same name; the field is left unset, and the listener
        // below captures this local.
        TextView status_doc = findViewById(R.id.status_doc);


        // The service is started only when checkServiceRunning reports it is not already running.
        // On API 26 and later it must be started with startForegroundService, and the service then
        // has to call startForeground itself soon after.
        if(!gf_.checkServiceRunning(BackgroundSerivice.class,this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BackgroundSerivice.class));
            } else {
                startService(new Intent(this, BackgroundSerivice.class));
            }
        }


        tv_total_ptn = findViewById(R.id.tv_total_ptn);
        tv_total_openCase = findViewById(R.id.tv_total_openCase);
        tv_total_CloseCase = findViewById(R.id.tv_total_CloseCase);
        pgbar_patient_list = findViewById(R.id.pgbar_patient_list);
        // Profile values are written to the default preferences elsewhere. Missing keys give an
        // empty string for id, name, rating, picture and both flags, and "0" for the review and
        // patient counts.
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        docid_ = sp.getString("doc_id","");
        String doc_name = sp.getString("doc_name","");
        String rating = sp.getString("total_reviews","0");
        String total_ptn = sp.getString("total_patients","0");
        String avg_rating = sp.getString("avg_rating","");
        String pic= sp.getString("pic", "");
        String sp_doc_status= sp.getString("doc_status", "");
        String sp_covid_status= sp.getString("covid_status", "");
        // Only the exact string "1" counts as on. Any other value, including the empty default,
        // leaves the flag off.
        if(sp_doc_status.equals("1")) {
            doc_status =true;
        }else{
            doc_status =false;

        }
        if(sp_covid_status.equals("1")) {
            covid_status =true;
        }else{
            covid_status =false;

        }
        // nextInt(20) returns 0 to 19, so the review popup appears on about one launch in twenty.
        if(new Random().nextInt(20)==1) {
            gf_.show_review_popup(this);
        }
        // check if internet is connected before loading the patients
        try {
            // Without a connection the task is never started, so the list and counters stay
            // unfilled. Any exception from the check is printed and onCreate carries on.
            if (cher.isAvailableAndConnected(getApplicationContext())) {
                // first lets load latest data

                new LoadPaitentsAyscn().execute();

            } else {

                new general_fuction().showMessage_finish(this, "You are not connected to Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Five permissions are checked, and the dialog below appears if any single one is not
        // granted.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_cam = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        int permission_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int phone_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int modify_audio_settings = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);



        if (permission != PackageManager.PERMISSION_GRANTED || permission_cam != PackageManager.PERMISSION_GRANTED || permission_audio != PackageManager.PERMISSION_GRANTED|| modify_audio_settings != PackageManager.PERMISSION_GRANTED || phone_audio != PackageManager.PERMISSION_GRANTED) {

            // The dialog cannot be dismissed by tapping outside it. OK hands the request to
            // general_fuction.checkAndRequestPermissions, while Dismiss only closes it and asks
            // for nothing.
            new iOSDialogBuilder(this)
                    .setTitle("App Permissions")
                    .setSubtitle("Please Allow Elaj Plus Access User Permissions")
                    .setBoldPositiveLabel(true)
                    .setCancelable(false)
                    .setPositiveListener(getString(R.string.ok), new iOSDialogClickListener() {
                        @Override
                        public void onClick(iOSDialog dialog) {
                            general_fuction.checkAndRequestPermissions(Dashboard.this);
                            dialog.dismiss();

                        }
                    })
                    .setNegativeListener("Dismiss", new iOSDialogClickListener() {
                        @Override
                        public void onClick(iOSDialog dialog) {
                            dialog.dismiss();

                        }
                    })
                    .build().show();


        }

        // Taps on a row go to onItemClick, which uses the same position to index contacts_.
        lv = findViewById(R.id.patient_list);
        lv.setOnItemClickListener(this);


        // drawer layout initiation
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button. syncState makes the
        // indicator match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // now lets change the header with details
        View llHeader = navigationView.getHeaderView(0);
        // These views live in the navigation drawer's first header view, not in the activity
        // layout, so they are looked up through llHeader.
        TextView doc_name_ = llHeader.findViewById(R.id.doc_name);
        TextView total_r = llHeader.findViewById(R.id.total_reviews);
        TextView total_p = llHeader.findViewById(R.id.total_patients);
        RatingBar rating_bar = llHeader.findViewById(R.id.rating_bar);
        ImageView img = llHeader.findViewById(R.id.my_ptn_pic);
        doc_name_.setText(doc_name);
        total_r.setText(rating);
        total_p.setText(total_ptn);
        // An empty stored average shows zero stars. Any other value goes through Float.parseFloat,
        // which throws NumberFormatException for non-numeric text.
        if(avg_rating.equals(null) || avg_rating.equals("")){
            rating_bar.setRating(0);

        }else{
            rating_bar.setRating(Float.parseFloat(avg_rating));
        }
        // The header picture is loaded only when a URL is stored, and Picasso runs it through
        // CircleTransform before placing it in the ImageView.
        if(!pic.equals("") && !pic.equals(null)) {
            Picasso.with(this).load(pic).transform(new CircleTransform()).into(img);
        }


        // lets play with switch
        Menu menu = navigationView.getMenu();
        // Each switch sits inside the action view of its drawer menu item, so it has to be found
        // through that action view.
        MenuItem menuItem = menu.findItem(R.id.nav_switch);
        MenuItem covidSwitch = menu.findItem(R.id.nav_switch_covid);
        View actionView = MenuItemCompat.getActionView(menuItem);
        View covid_switch_flag = MenuItemCompat.getActionView(covidSwitch);
        SwitchCompat covid_switch = covid_switch_flag.findViewById(R.id.drawer_covid_switch);
        SwitchCompat doc_status_switch_ = actionView.findViewById(R.id.drawer_switch);
        // These setChecked calls run before any listener is attached, so restoring the saved state
        // here posts nothing to the server.
        if (covid_status){
            covid_switch.setChecked(true);
        }else{
            doc_status_switch_.setChecked(true);
        }
        if (doc_status){
            // doctor online
            doc_status_switch_.setChecked(true);
            status_doc.setTextColor(Color.GREEN);
            status_doc.setText("ONLINE");
        }else{
            // doctor is offline
            doc_status_switch_.setChecked(false);
            status_doc.setTextColor(Color.RED);
            status_doc.setText("OFFLINE");
        }
        // let's handle on check change listener
        covid_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Fail puts the switch back with this listener off, so that posts nothing.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // first lets get doc id from shared preferences
                // first we check if internet is  connected
                if(cher.isAvailableAndConnected(getApplicationContext())) {
                // The doctor id is read from preferences again at the moment of the change rather
                // than taken from docid_.
                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                final String local_doc_id = sp.getString("doc_id","");
                final SharedPreferences.Editor edit = sp.edit();
                JSONObject json_status = new JSONObject();
                try {
                    json_status.put("doc_id",local_doc_id);
                // Both branches build the same payload and differ only in the value sent, the
                // stored value and the snackbar colour and text.
                if(b) {

                    // doctor switched volunteer status online
                        json_status.put("covid_status", "1");


                        volley_post.
                                post_url_get_response(url_covid_status, json_status.toString(), Dashboard.this, new Volley_post_get_data() {
                                    @Override
                                    public String Success(String response) {
                                    // The stored value changes only after the server has accepted
                                    // the change, so the next launch restores the confirmed state.
                                    edit.putString("covid_status","1");
                                    edit.apply();

                                        Snackbar snackbar = Snackbar
                                                .make(getWindow().getDecorView().findViewById(android.R.id.content),
                                                        "Your Volunteer status is online", Snackbar.LENGTH_SHORT)
                                                .setAction("Action", null);

                                        View sbView = snackbar.getView();
                                        sbView.setBackgroundColor(Color.GREEN);

                                        snackbar.show();
                                        return null;
                                    }

                                    @Override
                                    public String Fail(String error) {
                                        compoundButton.setOnCheckedChangeListener(null);
                                        compoundButton.setChecked(!b);
                                        compoundButton.setOnCheckedChangeListener(listener);
                                        // The error text passed to Fail is shown as a long toast
                                        // after the switch has been put back.
                                        Toast.makeText(Dashboard.this, error, Toast.LENGTH_LONG).show();
                                        return null;
                                    }
                                });


                } else {
                    // otherwise doctor switched volunteer status offline
                    json_status.put("covid_status","0");
                    volley_post.
                            post_url_get_response(url_covid_status, json_status.toString(), Dashboard.this, new Volley_post_get_data() {
                                @Override
                                public String Success(String response) {
                                    // The mirror of the "on" branch: "0" is saved only once the
                                    // post has succeeded.
                                    edit.putString("covid_status","0");
                                    edit.apply();
                                        Snackbar snackbar = Snackbar
                                                .make(getWindow().getDecorView().findViewById(android.R.id.content),
                                                        "Your Volunteer status is Offline", Snackbar.LENGTH_SHORT)
                                                .setAction("Action", null);

                                        View sbView = snackbar.getView();
                                        sbView.setBackgroundColor(Color.RED);

                                        snackbar.show();
                                    return null;
                                }

                                @Override
                                public String Fail(String error) {
                                    compoundButton.setOnCheckedChangeListener(null);
                                    compoundButton.setChecked(!b);
                                    compoundButton.setOnCheckedChangeListener(listener);
                                    Toast.makeText(Dashboard.this, error, Toast.LENGTH_LONG).show();
                                    return null;
                                }
                            });
                }
                    // Nothing has been put into this editor at this point. The stored covid_status
                    // changes only inside Success; Fail puts the switch back to the old value.
                    edit.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                    // Without a connection nothing is posted or saved, and only a snackbar is
                    // shown.
                    Snackbar snackbar1 = Snackbar
                            .make(Dashboard.this.getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar1.show();
                }
            }
        });

        // Posts doc_id and doc_status through volley_post.post_url, which takes no callback here.
        // The label, snackbar and stored value change straight away without waiting for the
        // server.
        doc_status_switch_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // first lets get doc id from shared preferences
                // first we check if internet is  connected
                if(cher.isAvailableAndConnected(getApplicationContext())) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final String local_doc_id = sp.getString("doc_id", "");
                    final SharedPreferences.Editor edit = sp.edit();
                    JSONObject json_status = new JSONObject();
                    try {
                        json_status.put("doc_id", local_doc_id);
                    if (b) {

                        // doctor switched himself online

                            json_status.put("doc_status", "1");
//                    and then post this to api
                            volley_post.post_url(url_log_off, json_status.toString(), Dashboard.this);
                            // Only queued in the editor here; it is written by the apply after the
                            // if/else.
                            edit.putString("doc_status", "1");
                            // status_doc is the local found at the top of onCreate, captured by
                            // this listener.
                            status_doc.setTextColor(Color.GREEN);
                            status_doc.setText("ONLINE");
                            Snackbar snackbar = Snackbar
                                    .make(getWindow().getDecorView().findViewById(android.R.id.content), "You Are Online", Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null);

                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.GREEN);

                            snackbar.show();


                    } else {
                        // otherwise doctor switched offline
                            json_status.put("doc_status", "0");
                            // Same endpoint as the "on" branch, with doc_status set to "0".
                            volley_post.post_url(url_log_off, json_status.toString(), Dashboard.this);
//                    now update the preference for future
                            edit.putString("doc_status", "0");
                            status_doc.setTextColor(Color.RED);
                            status_doc.setText("OFFLINE");
                            Snackbar snackbar = Snackbar
                                    .make(getWindow().getDecorView().findViewById(android.R.id.content), "You Are Offline", Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null);

                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.RED);

                            snackbar.show();
                        }
                        // Writes the one doc_status value put by whichever branch ran, so the next
                        // onCreate starts the switch and label in this state.
                        edit.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                    // No connection: the label and stored value are left unchanged and only a
                    // snackbar is shown.
                    Snackbar snackbar1 = Snackbar
                            .make(Dashboard.this.getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar1.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does the
        // default back action run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            // Logout needs a connection because it posts an offline status. Without one, only a
            // snackbar is shown and the item falls through to the superclass.
            if (cher.isAvailableAndConnected(getApplicationContext())) {

                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // keep the id so the server can be told this doctor went offline
                String local_doc_id = sp.getString("doc_id","");
                // clear() followed by commit() removes every key in the default preferences at
                // once, including the profile and status values that onCreate reads.
                SharedPreferences.Editor editor = sp.edit();
                // declare that user is logged out
                editor.clear();
                editor.commit();


                if (sp != null) {
                    sp.edit().remove("doc_id").commit();
                }

                // The payload uses the id saved before the clear, with doc_status "0".
                JSONObject json_status = new JSONObject();
                try {
                    json_status.put("doc_id",local_doc_id);
                    json_status.put("doc_status","0");
                    // doctor has logged out send him offline
                    volley_post.post_url(url_log_off, json_status.toString(), this);
                    editor.putString("doc_status", "0");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This post runs whether or not the JSON building above threw.
                volley_post.post_url(url_log_off, json_status.toString(), this);
                // Opens the splash screen and finishes this activity, so Back cannot return to the
                // dashboard after logout. Returning true marks the item as handled.
                Intent in = new Intent(this, splash.class);
                startActivity(in);
                finish();
                return true;

            }

            else {
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "No Internet Connectivity", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }

        // The emergency and share branches do not return early, so after starting their action
        // they also reach super.onOptionsItemSelected.
        if(id == R.id.action_emergency){
            startActivity(new Intent(this, emergency_list.class));
        }
        if (id == R.id.action_share){
            // The share text, including the store link, is handed to general_fuction.share_.
            general_fuction.share_(this,"Elaaj+\nA place to consult and recieve medical expertise from professional doctors.Get diections,View all cases,and much more.\nDownload the app on https://play.google.com/store/apps/details?id=com.tordafen.elaajplus");
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        // Most drawer branches follow one pattern: open the screen when connected, otherwise show
        // a "No Internet Connection" snackbar, and show that same snackbar if anything throws.
        if (id == R.id.nav_dashboard) {
            try {
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent intent_open = new Intent(this, Profile_settings.class);
                    startActivity(intent_open);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
        } catch(Exception e){
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.show();

        }

        } else if (id == R.id.nav_contact_admin) {
            try {
                // The number is fixed in code and placed into a send link that is limited to a
                // single messaging app package. resolveActivity returns null when no installed
                // activity can take that intent, and then the number is shown in a snackbar
                // instead. Exceptions in this branch are swallowed.
                String contact = "920000000000"; // use country code with your phone number
                String url = String.format("https://api.whatsapp.com/send?phone=%s", contact);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                if (getPackageManager().resolveActivity(i, 0) != null) {
                    startActivity(i);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "Contact Admin at " + contact, Snackbar.LENGTH_LONG);

                    snackbar.show();
                }
            } catch (Exception e) {

            }

        } else if (id == R.id.nav_announcements) {
            try {
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent intent_open1 = new Intent(this, Annoucements.class);
                    startActivity(intent_open1);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } catch (Exception e) {
                // Unlike the other branches, a failure here shows a toast rather than a snackbar.
                Toast.makeText(this, "oops Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_doc_reviews) {
            try {
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent intent_open2 = new Intent(this, Doctor_reviews.class);
                    startActivity(intent_open2);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
        } catch(Exception e){
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.show();

        }

        } else if (id == R.id.nav_setting) {

            try {
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent inte2 = new Intent(this, settings.class);
                    startActivity(inte2);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } catch (Exception e) {
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                snackbar.show();

            }

        }
        else if (id == R.id.nav_video_status) {
            // video consultations history
            try {

                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent video_man = new Intent(this, Video_consult.class);
                    startActivity(video_man);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
        } catch(Exception e){
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.show();

        }

        } else if (id == R.id.nav_about_us) {
            // about us of elaj plus
            try {
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    Intent about = new Intent(this, about_us.class);
                    startActivity(about);

                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } catch (Exception e) {
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                snackbar.show();

            }

        }else if(id ==R.id.nav_rate_us){
            try {
                // open the store app, falling back to the store web page
                if (cher.isAvailableAndConnected(getApplicationContext())) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Snackbar snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } catch (Exception e) {
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "No Internet Connection", Snackbar.LENGTH_LONG);
                snackbar.show();

            }

        }

        // The drawer closes after every item, including ids that match no branch. Returning true
        // shows the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the patient list off the main thread and binds it to the ListView on the main
     * thread. As a non-static inner class it reads and writes the activity's fields directly.
     */
    class LoadPaitentsAyscn extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        public ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            // use url for making the get request for service
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(Dashboard.this);
            // The id is read from preferences again on the background thread rather than taken
            // from docid_.
            final String local_doc_id = sp.getString("doc_id","");
            // The id is appended with no encoding. For an id of 42, the request ends in
            // "doc_id=42".
            String url1 =  url + "doc_id="+local_doc_id;

            String jsonStr = sh.makeServiceCall(url1);

            // A null response skips parsing entirely, so nothing is added and onPostExecute binds
            // whatever contacts_ already holds.
            if (jsonStr != null) {
                try {
                    // Expects a top-level object with an array under "List_of_patients". A missing
                    // key or malformed text throws, and the catch below handles it.
                    JSONObject jsonObj = new JSONObject(jsonStr);


                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("List_of_patients");
                    // getString throws if a row lacks any of these keys. That ends the loop,
                    // keeping the rows already added, and the catch below shows the error.
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        String ptn_name = c.getString("ptn_name");
                        String email = c.getString("email");
                        String ptn_pic = c.getString("ptn_pic");
                        String ptn_unique_ptn_id = c.getString("ptn_unique_ptn_id");
                        String ptn_phone = c.getString("ptn_phone");
                        // The three totals are read from every row, but onPostExecute only
                        // displays those from the first row.
                        String total_ptn = c.getString("total_ptn");
                        String total_open_case = c.getString("total_open_case");
                        String total_close_case = c.getString("total_close_case");
                        String no_of_new_messages = c.getString("no_of_new_messages");


                        // adding contact to contact list
                        contact = new HashMap<>();

                        contact.put("ptn_name", ptn_name);
                        contact.put("email", email);
                        contact.put("ptn_pic",ptn_pic);
                        contact.put("ptn_unique_ptn_id", ptn_unique_ptn_id);
                        contact.put("ptn_phone", ptn_phone);
                        contact.put("total_ptn", total_ptn);
                        contact.put("total_open_case", total_open_case);
                        contact.put("total_close_case", total_close_case);
                        // Turns the count into a label. "0" gives an empty string, "1" gives "1
                        // New Message", and "3" gives "3 New Messages". Any other text, such as
                        // "", is used as it stands followed by " New Messages".
                        if(no_of_new_messages.equals("0")){
                            contact.put("no_of_new_messages", "");
                        }else if(no_of_new_messages.equals("1")){
                            contact.put("no_of_new_messages", "1 New Message");
                        }else{
                            contact.put("no_of_new_messages", no_of_new_messages + " New Messages");

                        }

                        contacts_.add(contact);
                    }

                } catch (final Exception e) {
                    // doInBackground runs off the main thread, so the toast has to be posted
                    // through runOnUiThread.
                    Dashboard.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });


                }


            }



            // Returns the field itself. onPostExecute also works on the field rather than on its
            // parameter.
            return contacts_;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> pareedList) {

            // SimpleAdapter pairs keys and view ids by index: ptn_name goes to id_doctor_name,
            // email to txt_district, ptn_phone to rating, and no_of_new_messages to releaseYear.
            super.onPostExecute(contacts_);
            // now finally bind this data to listview

            ListAdapter adapter = new SimpleAdapter(Dashboard.this,
                    contacts_, R.layout.contactss,
                    new String[]{"ptn_name", "email", "ptn_phone", "no_of_new_messages"}, new int[]{R.id.id_doctor_name,
                    R.id.txt_district, R.id.rating, R.id.releaseYear}) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // super.getView reuses convertView and fills the four text fields. The picture
                    // and both button listeners are then set again for every position, because a
                    // reused view still carries the previous row's values.
                    final View v = super.getView(position, convertView, parent);
// final object of network imageview for user dp
                    NetworkImageView mImageView = v.findViewById(R.id.my_img_patient_pic);
                    // NetworkImageView loads the URL through the shared Volley imageLoader.
                    mImageView.setImageUrl(contacts_.get(position).get("ptn_pic"), imageLoader);
                    // dial patient phone in particular
                    Button call_patient = v.findViewById(R.id.call_patient);
                    call_patient.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // runtime permission. If that permission is not granted, the tap does
                            // nothing.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + contacts_.get(position).get("ptn_phone")));
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    Button consult = v.findViewById(R.id.consult);
                    consult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the patient's id under the extra key "ptn_unique_id", the same
                            // key that onItemClick's "View History" button uses.
                            Intent intent = new Intent(getApplicationContext(), case_in_progress.class);
                            intent.putExtra("ptn_unique_id",contacts_.get(position).get("ptn_unique_ptn_id"));
                            startActivity(intent);
                        }
                    });

                    return v;
                }

            };

            // The totals are filled only when at least one row exists. With an empty list they
            // keep their layout text.
            lv.setAdapter(adapter);
            if(contacts_.size()>0) {
                // first lets load these three variables than
                tv_total_ptn.setText(contacts_.get(0).get("total_ptn"));
                tv_total_openCase.setText(contacts_.get(0).get("total_open_case"));
                tv_total_CloseCase.setText(contacts_.get(0).get("total_close_case"));

            }
                // The progress bar is hidden and the list shown even when the fetch or the parsing
                // failed.
                pgbar_patient_list.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);


        }

    }


    /**
     * Shows a dialog for the tapped patient. Position i indexes contacts_ directly, which matches
     * the adapter because the adapter is backed by that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // start the activity to manage the case
        // lets first open alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String ptn_unique_id = contacts_.get(i).get("ptn_unique_ptn_id");

        // getItemAtPosition returns the row's HashMap, so the message is its toString: every key
        // and value in "{key=value, ...}" form, in HashMap order.
        builder.setTitle("Patient Profile")
                .setMessage(lv.getItemAtPosition(i).toString())
                .setCancelable(false)
                .setNeutralButton("View History", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Opens the same case screen as the row's consult button, with the same
                        // extra key, and also shows the id in a toast.
                        Intent intent = new Intent(getApplicationContext(), case_in_progress.class);
                        intent.putExtra("ptn_unique_id", ptn_unique_id);
                        Toast.makeText(getApplicationContext(), ptn_unique_id , Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel only closes the dialog. setCancelable(false) means this button or
                        // View History are the only ways out.
                        dialogInterface.cancel();
                    }
                });
        // The dialog is built and shown on every tap, even when a previous one was dismissed.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
