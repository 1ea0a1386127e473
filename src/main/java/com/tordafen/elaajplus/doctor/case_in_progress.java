/*
 * Fetches one patient's cases for the doctor ID stored in preferences and shows them in two tabs,
 * Open and Closed. onCreate reads the doctor ID and the patient ID, builds the query URL, sets up
 * the tabs and starts GetCases. GetCases downloads the JSON on a worker thread and sorts each
 * entry into _open_cases or _closed_cases; onPostExecute then binds both lists and writes the
 * counts into the tab titles. Tapping a closed case opens the chat screen directly. Tapping an
 * open case shows a dialog that can open the chat or close the case, and closing reloads this
 * screen.
 */
package com.tordafen.elaajplus.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the item-click listener of both lists; onItemClick tells them apart by the parent
 * view's id.
 */
public class case_in_progress extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * Log tag used by GetCases for the response, parse errors and a missing response.
     */
    private String TAG = case_in_progress.class.getSimpleName();
    /**
     * Stored doctor ID, or an empty string if none is stored; appended to the query URL as docid.
     */
    String docid_="";
    private ListView list_closed_cases,list_open_cases;
    // URL to get the cases JSON
    private String url = main_settings.main_url + "web_services/open_cases_by_ptn_id.php?";
    /**
     * Endpoint for closing a case; CloseACase posts a JSON body holding only open_cases_id to it.
     */
    private String url_case = main_settings.main_url + "web_post/close_case.php?";
    /**
     * Filled by GetCases and wrapped directly by the list adapters, so a row position is also an
     * index into the matching list.
     */
    ArrayList<HashMap<String, String>> _open_cases ;
    ArrayList<HashMap<String, String>> _closed_cases ;
    /**
     * Scratch fields for GetCases; each JSON entry gets a fresh map, so entries already added are
     * never overwritten.
     */
    HashMap<String, String> open_case,closed_case;
    String doc_id ="",docemail="",docPhoneno_="" ,doctitle="",docimage_="";
    /**
     * Set on every tap and read later by OpenCase and its dialog listeners, which therefore see
     * the values of the most recent tap.
     */
    String caseid_Sent = "",caseid_status="" ;
    TabHost host;
    /**
     * The progress bar stays visible and the case layout hidden until onPostExecute swaps them.
     */
    ProgressBar  pgbar_cases;
    LinearLayout ll_cases;
    /**
     * Patient ID from the intent; also passed on when the screen relaunches itself after a case is
     * closed.
     */
    String ptn_unique_id="";
    // Volley's ImageLoader
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_in_progress);
        // Read the stored doctor ID
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default means the query is still sent, with an empty docid.
        docid_ = prefs.getString("doc_id", "");
        // Read the patient ID from the intent extras, which a recreated screen keeps too
        {
            Bundle extras = getIntent().getExtras();
            // Without extras the patient ID stays empty and the request carries an empty ptn_id.
            if (extras == null) {
                ptn_unique_id = "";
            } else {
                ptn_unique_id = extras.getString("ptn_unique_id").toString();
            }
        }
        pgbar_cases = findViewById(R.id.pgbar_cases);
        ll_cases = findViewById(R.id.ll_cases);
        // The URL is extended once per activity instance; for example, patient P1 and doctor D7
        // give main_url + "web_services/open_cases_by_ptn_id.php?ptn_id=P1&docid=D7".
        url = url + "ptn_id="+ ptn_unique_id+  "&docid=" + docid_;
        // Both lists must exist before GetCases starts, because the background task adds to them
        // and onPostExecute wraps them.
        _open_cases = new ArrayList<HashMap<String, String>>();
        _closed_cases = new ArrayList<HashMap<String, String>>();
        list_closed_cases= findViewById(R.id.list_closed_cases);
        // Both lists share this activity as their listener.
        list_closed_cases.setOnItemClickListener(this);
        list_open_cases= findViewById(R.id.list_open_cases);
        list_open_cases.setOnItemClickListener(this);
        host = findViewById(R.id.tabHost);// The activity TabHost
        // A TabHost found by id must have setup() called before tabs are added.
        host.setup();
        // Tab order matters: Open is added first (index 0) and Closed second (index 1), and
        // onPostExecute uses those indices to write the counts.
        TabHost.TabSpec spec = host.newTabSpec("Open");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Open");
        host.addTab(spec);
        TabHost.TabSpec spec1 = host.newTabSpec("Closed");
        spec1.setContent(R.id.tab3);
        spec1.setIndicator("Closed");
        host.addTab(spec1);
        //Call Rest Services
        try {
            // execute() runs doInBackground on a worker thread and then onPostExecute on the main
            // thread.
            new GetCases().execute();
        } catch (Exception e) {
                e.printStackTrace();
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // when click the ListView
        if (parent.getId() == R.id.list_open_cases) {
            // Kept in fields so the dialog built by OpenCase and its buttons can read them.
            caseid_Sent = _open_cases.get(position).get("open_cases_id");
            caseid_status = _open_cases.get(position).get("caseid_status");
            OpenCase(_open_cases,position);
        }else{
            caseid_Sent = _closed_cases.get(position).get("open_cases_id");
            caseid_status = _closed_cases.get(position).get("caseid_status");

            // Closed cases skip the dialog; the chat gets the same extras as the dialog's Open
            // button, and finish() removes this screen from the back stack.
            Intent i = new Intent(getApplicationContext(), chatActivity.class);
            i.putExtra("caseid", caseid_Sent);
            i.putExtra("caseid_status", caseid_status);
            i.putExtra("doctor_name", _closed_cases.get(position).get("doc_name"));
            i.putExtra("ptn_name", _closed_cases.get(position).get("ptn_name"));
            i.putExtra("history", _closed_cases.get(position).get("open_cases_general_query"));
            i.putExtra("open_cases_image", _closed_cases.get(position).get("open_cases_image"));
            i.putExtra("docimage", _closed_cases.get(position).get("doc_image"));
            startActivity(i);
            finish();
        }

    }

    /**
     * Builds the case dialog, titled with the case ID and showing the case's query text; Open
     * starts the chat and Cancel dismisses it. Only called for open-list rows, whose status
     * GetCases always stores as "OPEN", so the Close Case button is added for them.
     */
    public void OpenCase(final ArrayList<HashMap<String, String>> Case,final int position)  {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogeTheme);
        alertDialogBuilder
                .setTitle("Case ID# "+caseid_Sent)
                .setMessage(Case.get(position).get("open_cases_general_query"))
                .setCancelable(true)
                .setPositiveButton("Open ",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                               // Uses the list and position captured when the dialog was built,
                               // while the case ID and status come from the fields set by the tap.
                               Intent i = new Intent(getApplicationContext(), chatActivity.class);

                                i.putExtra("caseid", caseid_Sent);
                                i.putExtra("caseid_status", caseid_status);
                                i.putExtra("doctor_name", Case.get(position).get("doc_name"));
                                i.putExtra("ptn_name", Case.get(position).get("ptn_name"));
                                i.putExtra("history", Case.get(position).get("open_cases_general_query"));
                                i.putExtra("open_cases_image", Case.get(position).get("open_cases_image"));
                                i.putExtra("docimage", Case.get(position).get("doc_image"));
                                startActivity(i);
                                finish();
                    }
                })


                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Status comes from the field set in onItemClick, not from the Case argument.
        if (caseid_status.equals("OPEN")){
            alertDialogBuilder.setNeutralButton("Close Case ",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // A second, non-cancelable confirmation is required before the close request is
                // sent.
                new iOSDialogBuilder(case_in_progress.this)
                        .setTitle("Close this Case ?")
                        .setSubtitle("Are you sure you want to close this case. Close the Case after reviewing the Case and giving expert decision or prescription. ")
                        .setBoldPositiveLabel(true)
                        .setCancelable(false)
                        .setPositiveListener("Close Case",new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                // Sends the close request first and then dismisses the
                                // confirmation; the result arrives later through the Volley
                                // callback.
                                CloseACase(Case,position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeListener("Cancle", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            }
        });
        }
        alertDialogBuilder.create().show();
    }
    /**
     * Sends {"open_cases_id": id} to url_case through volley_post. On success it shows a snackbar
     * and starts a fresh instance of this activity with the same patient ID, so the lists are
     * fetched again, then finishes the current one. A JSONException can only come from building
     * the body, and is printed.
     */
    public void CloseACase(final ArrayList<HashMap<String, String>> Cases,int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_cases_id", Cases.get(position).get("open_cases_id"));
            String jsonData = jsonObject.toString();
            volley_post.post_url_get_response(url_case, jsonData, case_in_progress.this, new Volley_post_get_data() {
                @Override
                public String Success(String string) {
                    Snackbar snackbar = Snackbar.make(case_in_progress.this.getWindow().getDecorView().getRootView(), "Case Closed Successfully", Snackbar.LENGTH_LONG);
                    snackbar.show();
                    // Relaunching is how the moved case shows up in the Closed tab; there is no
                    // in-place list refresh.
                    Intent i = new Intent(case_in_progress.this, case_in_progress.class);
                    i.putExtra("ptn_unique_id", ptn_unique_id);
                    startActivity(i);
                    finish();
                    return null;
                }

                @Override
                public String Fail(String string) {
                    // A failed close is ignored, and the confirmation dialog has already been
                    // dismissed.
                    return null;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Async task class to get json by making HTTP call
     */
    private class GetCases extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // makeServiceCall blocks, which is why it runs inside doInBackground rather than on
            // the main thread.
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);

            // With no response only a log line is written; onPostExecute still runs and shows
            // empty lists with counts of 0.
            if (jsonStr != null) {
                try {
                    // Expects an object holding an array named open_cases; getJSONArray throws if
                    // it is missing, and the catch below handles it.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray open_cases = jsonObj.getJSONArray("open_cases");
                    // looping through all cases and sorting them into open and closed
                    for (int i = 0; i < open_cases.length(); i++) {
                        // getString throws if any field is missing, which ends the loop; entries
                        // added before that point stay in the lists.
                        JSONObject c = open_cases.getJSONObject(i);
                        String open_cases_id = c.getString("open_cases_id");
                        String doc_name = c.getString("doc_name");
                        String doc_id = c.getString("doc_id");
                        String doc_image = c.getString("doc_image");
                        String doc_phone = c.getString("doc_phone");
                        String pic = c.getString("pic");
                        String spec = c.getString("spec");
                        String ptn_unique_ptn_id = c.getString("ptn_unique_ptn_id");
                        String open_cases_general_query = c.getString("open_cases_general_query");
                        String caseid_status = c.getString("caseid_status");
                        String new_messages_count = c.getString("new_messages_count");
                        String ptn_name = c.getString("ptn_name");

                        // A status of "0" marks an open case; any other value is treated as
                        // closed. The label stored instead ("OPEN" or "CLOSED") is what OpenCase
                        // checks and what the chat receives.
                        if (caseid_status.equals("0")) {
                            open_case = new HashMap<String, String>();
                            // push items
                            open_case.put("doc_id", doc_id);
                            open_case.put("doc_phone", doc_phone);
                            // The JSON field pic is stored under open_cases_image, the key read by
                            // the adapters and put into the chat intent.
                            open_case.put("open_cases_image", pic);
                            open_case.put("doc_name", doc_name);
                            open_case.put("spec", spec);
                            open_case.put("caseid_status", "OPEN");
                            open_case.put("open_cases_general_query", open_cases_general_query);
                            open_case.put("ptn_unique_ptn_id", ptn_unique_ptn_id);
                            open_case.put("open_cases_id", open_cases_id);
                            open_case.put("doc_image", doc_image);
                            // Turns the count into a label: "0" gives an empty string, "1" gives
                            // "1 New Message" and "3" gives "3 New Messages". The adapters show it
                            // in R.id.caseid_status.
                            if (new_messages_count.equals("0")) {
                                open_case.put("new_messages_count", "");
                            } else if (new_messages_count.equals("1")) {
                                open_case.put("new_messages_count", "1 New Message");
                            } else {
                                open_case.put("new_messages_count", new_messages_count + " New Messages");
                            }

                            open_case.put("ptn_name", ptn_name);
                            _open_cases.add(open_case);
                        } else {
                            closed_case = new HashMap<String, String>();
                            // push items
                            closed_case.put("doc_id", doc_id);
                            closed_case.put("doc_phone", doc_phone);
                            closed_case.put("open_cases_image", pic);
                            closed_case.put("doc_name", doc_name);
                            closed_case.put("spec", spec);
                            closed_case.put("caseid_status", "CLOSED");
                            closed_case.put("open_cases_general_query", open_cases_general_query);
                            closed_case.put("ptn_unique_ptn_id", ptn_unique_ptn_id);
                            closed_case.put("open_cases_id", open_cases_id);
                            closed_case.put("doc_image", doc_image);
                            if (new_messages_count.equals("0")) {
                                closed_case.put("new_messages_count", "");
                            } else if (new_messages_count.equals("1")) {
                                closed_case.put("new_messages_count", "1 New Message");
                            } else {
                                closed_case.put("new_messages_count", new_messages_count + " New Messages");
                            }
                            closed_case.put("ptn_name", ptn_name);
                            _closed_cases.add(closed_case);

                        }
                    }

                }catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toast must be shown from the main thread, so the message is posted there
                    // from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns, so views can be updated here.
            super.onPostExecute(result);
            // Updating parsed JSON data into ListView
            final SimpleAdapter adapterOpen = new SimpleAdapter(
                    case_in_progress.this, _open_cases,
                    R.layout.case_in_review_adapter, new String[]{ "ptn_name",  "spec",
                    "open_cases_general_query","open_cases_image" ,"new_messages_count"}, new int[]{R.id.name,
                    R.id.address, R.id.small_desc,R.id.case_img,R.id.caseid_status
            }) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The superclass binds the text fields; the case image is then set on the
                    // NetworkImageView through the shared Volley ImageLoader, using the row's
                    // position in _open_cases.
                    View view = super.getView(position, convertView, parent);
                    NetworkImageView profile_pic = view.findViewById(R.id.case_img);
                    profile_pic.setImageUrl(_open_cases.get(position).get("open_cases_image"), imageLoader);

                    return view;
                }
            };
            // Tapping a row of this list goes to the open-list branch of onItemClick.
            list_open_cases.setAdapter(adapterOpen);


            final SimpleAdapter adapterClosed = new SimpleAdapter(
                    case_in_progress.this, _closed_cases,
                    R.layout.case_in_review_adapter, new String[]{ "ptn_name",  "spec",
                    "open_cases_general_query","open_cases_image" ,"new_messages_count"}, new int[]{R.id.name,
                    R.id.address, R.id.small_desc,R.id.case_img,R.id.caseid_status
            }) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Same binding as the open list, reading the image URL from _closed_cases at
                    // the row position.
                    View view = super.getView(position, convertView, parent);
                    NetworkImageView profile_pic = view.findViewById(R.id.case_img);
                    profile_pic.setImageUrl(_closed_cases.get(position).get("open_cases_image"), imageLoader);
                    return view;
                }
            };
            list_closed_cases.setAdapter(adapterClosed);

            // The case layout is shown only after both adapters are set.
            pgbar_cases.setVisibility(View.GONE);
            ll_cases.setVisibility(View.VISIBLE);
            // Show the case counts in the tab titles
            TextView open = host.getTabWidget().getChildAt(0).findViewById( android.R.id.title);
            // The tab title gets the number of open entries; for example, 3 open cases give "Open
            // (3)". Child 0 is the first tab added in onCreate.
            open.setText("Open ("+_open_cases.size()+")");

            TextView closed = host.getTabWidget().getChildAt(1).findViewById( android.R.id.title);
            // Child 1 is the Closed tab, so the title shows the closed entry count, for example
            // "Closed (2)".
            closed.setText("Closed ("+_closed_cases.size()+")");

        }

    }
}
