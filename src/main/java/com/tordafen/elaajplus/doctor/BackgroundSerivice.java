/*
 * A started service that polls the server for incoming video calls, new message counts and new
 * announcements. It turns them into call screens, notifications, sound, vibration and a launcher
 * badge. Each onStartCommand checks announcements once, recording shown ids in shared preferences.
 * It then clears both Handlers and schedules a one-second GetCalls poller, plus a ten-second
 * message-count poller when a doc_id is stored. GetCalls parses records on a worker thread into
 * the shared contactList and advances my_last_confernce_id, and its onPostExecute opens my_call
 * for those records. The message poller keeps last_message_no so it alerts only when the count
 * changes.
 */
package com.tordafen.elaajplus.doctor;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSerivice extends Service {

    /**
     * Both createNotification overloads register and post under this one channel id on Android O
     * and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001" ;
    AlertDialog.Builder call_dialouge_builder;
    HashMap<String, String> contact;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;


    private android.content.Context mContext;
    private ProgressDialog pDialog;
    /**
     * Static base URL; GetCalls appends the doc_id and last_confernce_id_ query values on every
     * poll.
     */
    static String url = main_settings.main_url+"web_services/receive_call_by_doc_id.php?";
    String chat_room="";
    String patient_name="";
    String patient_id="";
    String last_patient_id="";
    /**
     * Cursor sent with each call poll. It starts at 0 and is set to the notification_id of each
     * record parsed, so the next poll sends the last record's id.
     */
    String my_last_confernce_id="0";
    /**
     * The last message count seen by the message poller. Because it starts at 0, the first
     * non-zero count already triggers an alert.
     */
    String last_message_no="0";
    Bitmap bmp = null;
    ArrayList<HashMap<String,String>> contactList = new ArrayList<>();
    ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    /**
     * The call poller and the message poller post on these. A new start command and onDestroy
     * remove what they hold, so one set of pollers runs at a time.
     */
    final Handler handler = new Handler();
    /**
     * Both Handlers take the looper of the thread that creates the service, which is the main
     * thread. The pollers' runnables and their AsyncTask.execute calls therefore run there.
     */
    final Handler checkhandler = new Handler();

    /**
     * Opens the my_call activity with the room, name, id and picture as extras. A Service has no
     * task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
     */
    public void call(String patient_name,String chat_room,int notid,int position,String patient_id, String ptn_pic, final Context mContext){

        //My_call is my activity name.
         final Intent call_intent  = new Intent(BackgroundSerivice.this,my_call.class);

         call_intent.putExtra("chat_room",chat_room);
         call_intent.putExtra("Patient_name",patient_name);
         call_intent.putExtra("patient_id",patient_id);
         call_intent.putExtra("patient_img",ptn_pic);
         call_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(call_intent);


    }

    public void MessageNotfication(String no_of_message){

        // Posts under the fixed id 0, so each call replaces the previous notification. Tapping it
        // opens Dashboard.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Elaaj_Plus_Doctor_App")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("You have received a new message")
                .setContentText(no_of_message);

// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, Dashboard.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, builder.build());
    }




    public void createNotification(String aMessage, String atext, Context context) {
        // A fixed id, so each new message notification replaces the one still showing instead of
        // stacking.
        final int NOTIFY_ID = 101235; // ID of notification
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(context, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add as new Task!
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(aMessage);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true)
                .setContentText(atext)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating a channel that already exists
        // with this id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFY_ID, notification);
    }


    public BackgroundSerivice() {

    }

    /**
     * Returning null means clients cannot bind, so the service runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }


    public void vibrate(){
        Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Vibrates for 500 ms at default strength. VibrationEffect exists only from Android O,
            // so older versions use the plain duration call.
            vv.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            vv.vibrate(500);
        }

    }

    public void ring(AudioManager am){
        int currentNotifVolume = 20;
        // Sets the music stream to index 20. Flags are 0, so no volume panel is shown.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentNotifVolume, 0);

        // Creates a new prepared player on each call; releasing it on completion frees it once the
        // tone ends.
        MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.elaajplustone);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
    }


    public void VibrateAndSound(){
        /**
         * Method to check if current profile is silent
         * Checks current profile
         * If Normal - It will ring and vibrate
         * If Vibrate - It will only vibrate
         * If Silent - It will be silent, no vibration no ring
         */
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "Vibrate mode");
                vibrate();

                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                vibrate();
                ring(audioManager);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp", "Silent mode");
                break;
        }
    }


    /**
     * Every start command schedules the repeating runnables. Starting the service again replaces
     * the set already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            // Runs once per start command, before the pollers are reset. An exception thrown while
            // starting it falls to the outer catch.
            StartServiceWithAnouncement();

        try {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            //ThreadHandler
            handler.removeCallbacksAndMessages(null);
            checkhandler.removeCallbacksAndMessages(null);

            // Polls for incoming patient calls every second
            final Runnable toRun = new Runnable() {
                public void run() {
                    // Starts a new task every second, whether or not the previous one has
                    // finished. AsyncTask.execute queues them on its serial executor.
                    new GetCalls().execute();

                    // with this, it happens x interval.
                    handler.postDelayed(this, 1000);

                }
            };
            // The first call poll comes one second after the start command.
            handler.postDelayed(toRun , 1000);


            // Read once here and captured by the runnable, so a doc_id saved later takes effect
            // only at the next start command. With none stored, the message poller is not
            // scheduled.
            final String doc_id = sharedpreferences.getString("doc_id","");

            if (!doc_id.equals("")&&!doc_id.equals(null)){
                //MessageHandlerSetting

                // Polls for the number of new messages every ten seconds
                final Runnable checktoRun = new Runnable() {
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("doc_id", doc_id);

                            // Sends {"doc_id": ...} to new_message_notify. Success receives the
                            // reply text, which is handled as the unread message count.
                            volley_post.post_url_get_response(main_settings.new_message_notify, jsonObject.toString(), BackgroundSerivice.this, new Volley_post_get_data() {
                                @Override
                                public String Success(String data) {
                                    // A count of 0 clears the launcher badge.
                                    if (data.equals("0")){
                                        ShortcutBadger.removeCount(BackgroundSerivice.this);
                                    }

                                    if(!data.equals(null)&&!data.equals("")&&!data.equals("0")){
                                        //Vibrate and ringtone
                                        //Badge to icon

                                        if(!last_message_no.equals(data)&&!last_message_no.equals("")&&!last_message_no.equals(null)){
                                                VibrateAndSound();

                                                if ("1".equals(data)) {
                                                //Badge Code
                                                createNotification("Elaaj Plus Doctor","You have received 1 new message",BackgroundSerivice.this);
                                                ShortcutBadger.applyCount(BackgroundSerivice.this, 1);
                                            }else{
                                                //Badge Code
                                                createNotification("Elaaj Plus Doctor","You have received "+data+" new messages",BackgroundSerivice.this);
                                                // The badge count is set only when the reply matches
                                                // the numeric pattern.
                                                if (data.matches("\\d+(?:\\.\\d+)?")) {
                                                    ShortcutBadger.applyCount(BackgroundSerivice.this, Integer.parseInt(data)); // Applying that value  called msg_no to show number to icon
                                                }
                                            }
                                        }

                                            last_message_no=data;

                                        }


                                    return null;
                                }

                                @Override
                                public String Fail(String data) {
                                    return null;
                                }
                            });




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // with this, it happens x interval.
                        checkhandler.postDelayed(this, 10000);

                    }
                };
                // The first message check comes ten seconds after the start command.
                checkhandler.postDelayed(checktoRun , 10000);
            }





        }
        catch(final Exception e){
            Toast.makeText(BackgroundSerivice.this,"Something went wrong"+e,Toast.LENGTH_LONG).show();

            e.printStackTrace();
        }


        }
         catch(final Exception e){
        Toast.makeText(BackgroundSerivice.this,e.toString(),Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }
    // START_STICKY asks the system to recreate the service after killing it and to call
    // onStartCommand again, possibly with a null intent. This method does not read the intent.
    return Service.START_STICKY;
    }



    @Override
    public void onDestroy() {
        // Stops both pollers; a GetCalls task that is already running still completes.
        handler.removeCallbacksAndMessages(null);
        checkhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }



    /**
     * Posts one notification for each announcement id not yet recorded and adds that id to the
     * comma-separated list all_shown_anc_id. Example: a stored "4,7," splits to 4 and 7. A reply
     * holding ids 7 and 9 skips 7, appends 9, posts notification 9 opening Annoucements, and saves
     * "4,7,9,". An empty store splits to one empty entry, so the check still runs once.
     */
    public void StartServiceWithAnouncement(){
        String url = main_settings.main_url+main_settings.announcements;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        // Starts from the stored list and gathers every new id in this reply, so each commit
        // writes the whole list gathered so far.
        final StringBuilder new_announces = new StringBuilder(sharedpreferences.getString("all_shown_anc_id",""));
        volley_post.post_url_get_response(url,"", BackgroundSerivice.this, new Volley_post_get_data() {
            @Override
            public String Success(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray contacts = json.getJSONArray("anounncement");
                    // looping through All Contacts
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        String anc_id = c.getString("anc_id");
                        String anc_title = c.getString("anc_title");
                        String anc_news = c.getString("anc_news");
                        c.getString("annouce_date");

                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(BackgroundSerivice.this);
                        String get_all_shown_anc_ = sharedpreferences.getString("all_shown_anc_id","");
                        // Read again for each announcement, so ids committed earlier in this reply
                        // already count as shown.
                        String[] all_shown_anc_id = get_all_shown_anc_.split(",");

                        //Check All The Contacts and Compere
                        for(int i_x =0 ;i_x < all_shown_anc_id.length;i_x++ ){
                            //CheckifArrayPreference contains A value or not
                            if(!Arrays.asList(all_shown_anc_id).contains(anc_id)){
                                //their new.
                                new_announces.append(anc_id).append(",");

                                // The id doubles as the notification id, so only ids matching the
                                // numeric pattern are notified and committed here. Any other new
                                // id stays in new_announces and is saved with the next committed
                                // one.
                                if (anc_id.matches("\\d+(?:\\.\\d+)?")) {
                                    createNotification(anc_title,anc_news,BackgroundSerivice.this,Annoucements.class,Integer.parseInt(anc_id));
                                    editor.putString("all_shown_anc_id",new_announces.toString());
                                    editor.commit();
                                }
                                // A new id is stored and notified once, however many are stored.
                                break;

                            }
                        }



                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String Fail(String data) {
                return null;
            }
        });

    }


    /**
     * Opens fromTO when tapped and posts under notficationID, so separate announcements get
     * separate notifications. The channel here is created with high importance.
     */
    public void createNotification(String aMessage, String atext, Context context, final Class fromTO,final Integer notficationID) {
        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(context, fromTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add as new Task!
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(aMessage)
                .setContentText(atext)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        //AllNotification
        mNotificationManager.notify(notficationID, mBuilder.build());
        // Also makes this a foreground service tied to this notification, which makes the system
        // less likely to stop it.
        startForeground(notficationID, mBuilder.build());

    }




//GetListofpatient


    class GetCalls extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            call_dialouge_builder = new AlertDialog.Builder(BackgroundSerivice.this);

        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String  doc_id = sharedpreferences.getString("doc_id","");
            // Example query for doc_id 12 on a first poll:
            // receive_call_by_doc_id.php?doc_id=12&last_confernce_id_=0.
            String jsonStr = sh.makeServiceCall(url+"doc_id="+doc_id+"&last_confernce_id_="+my_last_confernce_id);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("video_consult");

                    // looping through All Contacts
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        String chat_rooms = c.getString("chat_room");
                        String patient_name = c.getString("patient_name");
                        String doc_name = c.getString("doc_name");
                        patient_id = c.getString("patient_id");
                        String consult_time = c.getString("consult_time");
                        String notification_id = c.getString("notification_id");
                        String ptn_pic = c.getString("ptn_pic");
                        String notification_id_ = c.getString("notification_id_");
                        // Advances the cursor for each record, so after the loop it holds the last
                        // record's notification_id.
                        my_last_confernce_id=notification_id;
                        // tmp hash map for single contact
                        contact = new HashMap<>();

                        // adding each child node to HashMap key => value

                        contact.put("patient_name", patient_name);
                        contact.put("doc_name", doc_name);
                        contact.put("chat_rooms", chat_rooms);

                        contact.put("notification_id", notification_id);
                        contact.put("ptn_pic",ptn_pic);
                        contact.put("notification_id_",notification_id_);
                        contact.put("patient_id",patient_id);

                        try {
                            // Picasso's get() loads synchronously, which is allowed here because
                            // doInBackground runs on a worker thread. A failed load skips only the
                            // picture.
                            bitmapArray.add(Picasso.with(getApplicationContext()).load(ptn_pic).transform(new CircleTransform()).get());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // contactList is a shared field. Records build up across polls until
                        // onPostExecute removes them; both hold its lock while they touch it.
                        synchronized (contactList) {
                            contactList.add(contact);
                        }

                    }
                }// try ends here
                catch (final Exception e) {
                    Log.e("Service Error >> ", "Json parsing error: " + e.getMessage());

                }

            }//if condition

// Returns the shared field itself; onPostExecute reads contactList directly.
return contactList;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);

            String chatroom = "";
            String patient_name = "";

            // Runs on the main thread and holds the same lock as doInBackground while it launches
            // calls and removes records.
            synchronized (contactList) {
            for (int i=0; i < contactList.size(); i++) {
                chatroom = contactList.get(i).get("chat_rooms");
                patient_name = contactList.get(i).get("patient_name");
                String ptn_pic =  contactList.get(i).get("ptn_pic");
                String notification_id_ = contactList.get(i).get("notification_id_");
                String patient_id = contactList.get(i).get("patient_id");

                if(patient_id!=last_patient_id){
                    call(patient_name,chatroom,Integer.parseInt(notification_id_),i,patient_id,ptn_pic,BackgroundSerivice.this);
                    last_patient_id=patient_id;
                }

                contactList.remove(i);
            }
            }


        }

    }

}
