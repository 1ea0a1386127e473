/*
 * Renders chat messages as list rows, choosing one of several layouts from each message's left
 * flag and whether its audio or image URL is empty. Audio rows get a play button that passes that
 * row's seek bar, duration label and spinner to AudioPlayer. Image rows load through Volley's
 * shared ImageLoader and, when tapped, offer a download, or a delete that posts to the server and
 * then relaunches the hosting Activity. Text rows copy their text to the clipboard on long-press.
 * The adapter keeps its own message list alongside ArrayAdapter's, and getCount and getItem read
 * that list.
 */
package com.tordafen.elaajplus.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.artjimlop.altex.AltexImageDownloader;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Views of the row most recently built. getView overwrites these fields on every call, so
     * after binding they refer to the latest row only.
     */
    private TextView chatText,text_message_name,text_message_time,tv_isRead;
    /**
     * Filled only by add. getCount and getItem read this list rather than ArrayAdapter's internal
     * storage.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
    /**
     * The app-wide Volley image loader from AppController, shared by every NetworkImageView this
     * adapter binds.
     */
    ImageLoader imageLoader =   AppController.getInstance().getImageLoader();
    private NetworkImageView msg_img;
    private ImageView image_message_profile;
    private Context context;
    /**
     * The clip last tapped and the Handler that polls its position. A new tap releases that clip
     * and stops its polling before it plays its own.
     */
    private MediaPlayer playing;
    private final Handler mHandler = new Handler();

    @Override
    public void add(ChatMessage object) {
        // The item goes into both lists. The local one drives getCount and getItem, and super.add
        // lets ArrayAdapter send its usual change notification.
        chatMessageList.add(object);
        super.add(object);
    }

    /**
     * The resource id is only handed to ArrayAdapter. getView inflates its own layouts whatever id
     * is passed here.
     */
    public ChatArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final  ChatMessage  chatMessageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;

        // The parent's context is cast to Activity. The clipboard copy and the doctor name and
        // avatar extras both come from it.
        final Activity activity = ((Activity)parent.getContext());
        // Branch order picks the layout. A non-empty audio_url is checked first, with left false
        // using the audio_chat_left layout and left true the right one. After that, an empty
        // img_url gives a text row and a non-empty one an image row, and left picks the side. For
        // example, left=false, audio_url="" and img_url="x" skips both audio branches and the text
        // branch, and lands on left_img.
        if(chatMessageObj.left == false && !chatMessageObj.audio_url.equals("") && !chatMessageObj.equals(null)){


            //Audio
            row = inflater.inflate(R.layout.list_row_audio_chat_left, parent, false);
            if (!chatMessageObj.audio_url.equals(null)){
                 try{
                     ImageView btnStart = row.findViewById(R.id.btn_start);
                     SeekBar seekbar_player = row.findViewById(R.id.seekbar_player);
                     TextView durationText =  row.findViewById(R.id.textView3);
                     ProgressBar pg_loadaudio = row.findViewById(R.id.pg_loadaudio);
                     seekbar_player.setClickable(false);
                     Uri uri = Uri.parse(chatMessageObj.audio_url);
                     // The row's views are captured when the row is bound, so a tap drives this
                     // row's controls. The player and its polling are shared across all rows in
                     // AudioPlayer.
                     btnStart.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                                AudioPlayer(parent.getContext(),seekbar_player , uri, durationText, pg_loadaudio);
                          }
                     });
                 }catch (Exception e){

                 }

            }


        }else if(chatMessageObj.left == true && !chatMessageObj.audio_url.equals("") && !chatMessageObj.equals(null)){
            //Audio ***********************************
            row = inflater.inflate(R.layout.list_row_audio_chat_right, parent, false);
            if (!chatMessageObj.audio_url.equals(null)){
                try{
                    ImageView btnStart = row.findViewById(R.id.btn_start);
                    SeekBar seekbar_player = row.findViewById(R.id.seekbar_player);
                    TextView durationText =  row.findViewById(R.id.textView3);
                    ProgressBar pg_loadaudio = row.findViewById(R.id.pg_loadaudio);
                    seekbar_player.setClickable(false);
                    Uri uri = Uri.parse(chatMessageObj.audio_url);
                    btnStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioPlayer(parent.getContext(),seekbar_player , uri, durationText,pg_loadaudio);
                        }
                    });
                }catch (Exception e){
                    // Any exception while wiring the row is printed, and the row is returned
                    // without a play listener.
                    System.out.println(e.toString());
                }

            }

        }
       else if(chatMessageObj.left && chatMessageObj.img_url.equals("") && !chatMessageObj.equals(null)) {
            // Text bubble for a left=true message with no image.
            row = inflater.inflate(R.layout.right, parent, false);
            chatText = row.findViewById(R.id.msgr);
            chatText.setText(chatMessageObj.message);
            chatText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                     // A long-press copies the text of the bubble pressed, v. Returning false
                     // leaves the event unconsumed.
                     copytext(((TextView) v).getText().toString() , activity);
                    return false;
                }
            });


        }else if(!chatMessageObj.left && !chatMessageObj.img_url.equals("") && !chatMessageObj.equals(null)) {
            // Image bubble for a left=false message.
            row = inflater.inflate(R.layout.left_img, parent, false);
            msg_img = row.findViewById(R.id.msg_img);
            if(!chatMessageObj.img_url.equals("")) {
                ViewAndDownloadImage(chatMessageObj.img_url,msg_img,parent.getContext());
            }


        }

          else if(!chatMessageObj.left && chatMessageObj.img_url.equals("") && !chatMessageObj.equals(null)) {

            row = inflater.inflate(R.layout.left, parent, false);
            chatText = row.findViewById(R.id.msgr);
            image_message_profile = row.findViewById(R.id.image_message_profile);
            text_message_time =  row.findViewById(R.id.text_message_time);
            text_message_name = row.findViewById(R.id.text_message_name);
            tv_isRead = row.findViewById(R.id.tv_isRead);

            // The name and avatar come from the hosting Activity's launch extras, not from the
            // message. The Activity must be started with doctor_name and docimage extras, because
            // their values are dereferenced here on every incoming text row.
            Bundle extras = activity.getIntent().getExtras();
            String doctor_name = extras.getString("doctor_name").toString();
            String doct_img = extras.getString("docimage").toString();
            text_message_name.setText(doctor_name);

            // An empty avatar string skips Picasso and leaves the ImageView as inflated.
            if(!doct_img.equals("") && !doct_img.equals(null)) {
                Picasso.with(parent.getContext())
                        .load(doct_img)
                        .transform(new CircleTransform())
                        .into(image_message_profile);
            }

            text_message_time.setText(chatMessageObj.msg_date);
            chatText.setText(chatMessageObj.message);
            chatText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copytext(((TextView) v).getText().toString() , activity);
                    return false;
                }
            });
            // Only the string "1" marks the message as read. Any other value leaves the label as
            // inflated.
            if(chatMessageObj.msg_isRead.equals("1")){
                tv_isRead.setText("Seen");
            }


          }else if(chatMessageObj.left && (!chatMessageObj.img_url.equals("") || chatMessageObj.equals(null))){
              row = inflater.inflate(R.layout.right_img, parent, false);
              msg_img = row.findViewById(R.id.msg_img);
              if(!chatMessageObj.img_url.equals("")) {
                  ViewAndDownloadImage(chatMessageObj.img_url,msg_img,parent.getContext());
              }
          }else{
            // Fallback when no earlier branch matched. It inflates the same image layout as the
            // left=false image row.
            row = inflater.inflate(R.layout.left_img, parent, false);
              msg_img = row.findViewById(R.id.msg_img);
              if(!chatMessageObj.img_url.equals("")) {
                  ViewAndDownloadImage(chatMessageObj.img_url,msg_img,parent.getContext());
              }}








        return row;
    }

    /**
     * Binds img_url to the NetworkImageView through the shared loader and makes a tap open a
     * two-item chooser. "Download Image" hands the URL to AltexImageDownloader.writeToDisk. The
     * other item opens a confirmation dialog whose Delete button calls DeleteImage.
     */
    public void ViewAndDownloadImage(final String img_url, NetworkImageView msg_img, final Context c){
        msg_img.setImageUrl(img_url,imageLoader);
        msg_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setIcon(R.drawable.logo);
                builder.setTitle("Select Option");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(c, android.R.layout.select_dialog_singlechoice);
                arrayAdapter.add("Download Image");
                arrayAdapter.add("Delete Image");

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // which is the index into arrayAdapter: 0 is "Download Image" and 1 is "Delete
                // Image".
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String strName = arrayAdapter.getItem(which);
                        if(strName == "Download Image"){
                            Toast.makeText(getContext(),"Downloading ...", Toast.LENGTH_SHORT).show();
                            AltexImageDownloader.writeToDisk(c, img_url, "IMAGES");
                            dialog.dismiss();
                        }else{


                           // Only the confirmation's Delete button reaches DeleteImage. Its
                           // negative button just closes the dialog.
                           new iOSDialogBuilder(c)
                                    .setTitle("Are you sure you want to delete this image ?")
                                    .setBoldPositiveLabel(true)
                                    .setCancelable(false)
                                    .setPositiveListener("Delete", new iOSDialogClickListener() {
                                        @Override
                                        public void onClick(iOSDialog dialog) {
                                            DeleteImage(img_url,c);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeListener("Cancle", new iOSDialogClickListener() {
                                        @Override
                                        public void onClick(iOSDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).build().show();

                                // The chooser closes right away, while the confirmation dialog
                                // stays open on its own.
                                dialog.dismiss();

                        }

                    }
                });

                builder.show();
            }
        });


    }

    /**
     * Posts a JSON body with the single key img_url to main_settings.delete_chat_image. On
     * success, the current Activity is relaunched with its own intent and then finished, so the
     * screen is rebuilt. On failure, the response text is shown in a long toast.
     */
    public void DeleteImage(String img_url ,  final Context c){
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("img_url", img_url);
            volley_post.post_url_get_response(main_settings.delete_chat_image,jsonBody.toString(), c, new Volley_post_get_data() {
                @Override
                public String Success(String response) {
                    // c is cast to Activity here, so DeleteImage needs an Activity context for the
                    // success path.
                    Activity activity = ((Activity)c);

                    Intent i = activity.getIntent();

                    // caseid_status, caseid and doctor_name are required, because their values are
                    // dereferenced. history and open_cases_image fall back to empty strings when
                    // the intent lacks them.
                    Bundle extras = activity.getIntent().getExtras();
                    String case_id_status =  extras.getString("caseid_status").toString();
                    String case_id =  extras.getString("caseid").toString();
                    String doctor_name = extras.getString("doctor_name").toString();


                    String history = "";
                    if(i.hasExtra("history")) {
                        history = extras.getString("history").toString();
                    }
                    String open_cases_image = "";
                    if(i.hasExtra("open_cases_image")) {
                         open_cases_image = extras.getString("open_cases_image").toString();
                    }


                    // The values are written back into the same intent, so the relaunch carries
                    // all five. The two optional ones are now always present, possibly empty.
                    i.putExtra("caseid", case_id);
                    i.putExtra("caseid_status", case_id_status);
                    i.putExtra("doctor_name", doctor_name);
                    i.putExtra("history", history);
                    i.putExtra("open_cases_image", open_cases_image);
                    // Starting the intent before finish() replaces this screen with a fresh
                    // instance of the same Activity.
                    activity.startActivity(i);
                    activity.finish();
                    return  null ;
                }
                @Override
                public String Fail(String response) {
                    Toast.makeText(c, response, Toast.LENGTH_LONG).show();
                    return  null ;
                }
            });
        } catch (JSONException e) {
            // If building the body fails, no request is sent.
            e.printStackTrace();
        }


    }


    /**
     * Prepares the player in the background. Once it is ready, playback starts, the seek bar's max
     * becomes the clip's duration in milliseconds and a duration label is written. The position is
     * polled every 100 ms until the clip ends and the player is released.
     */
    public  void AudioPlayer (final Context context,final SeekBar seekbar_player, final Uri uri, final TextView durationText , ProgressBar pg_loadaudio)  {
                       try {
                           // Zeroing progress and max clears whatever the previous clip left on
                           // this bar before the new clip is prepared.
                           seekbar_player.setProgress(0);
                           seekbar_player.setMax(0);
                           mHandler.removeCallbacksAndMessages(null);
                           if (playing != null) {
                               playing.release();
                           }
                           final MediaPlayer player = new MediaPlayer();
                           playing = player;
                           // STREAM_MUSIC plays the clip through the media volume stream.
                           player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                           player.setDataSource(context, uri);


                           // The spinner stays visible until onPrepared or onCompletion hides it.
                           pg_loadaudio.setVisibility(View.VISIBLE);

                           player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                               @Override
                               public void onPrepared(MediaPlayer mp) {
                                   pg_loadaudio.setVisibility(View.GONE);
                                   player.start();

                                   // For a 125,000 ms clip, toMinutes gives 2, and 125 minus 120
                                   // leaves 5 seconds, so the label reads "2 min, 5 sec".
                                   double finalTime = player.getDuration();
                                   seekbar_player.setMax((int) finalTime);
                                   @SuppressLint("DefaultLocale") String time = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)));
                                   durationText.setText(time);
                               }
                           });

                           // Updates the seek bar with the playback position every 100 ms
                           ((Activity) context).runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   if(player!=null){
                                       int mCurrentPosition = player.getCurrentPosition();
                                       seekbar_player.setProgress(mCurrentPosition);

                                   }
                                   // The runnable re-posts itself, and that forms the loop. It
                                   // stops only when removeCallbacksAndMessages runs on completion
                                   // or on the next tap.
                                   mHandler.postDelayed(this, 100);
                               }
                           });
                           // Also called after an error that no listener handles.
                           player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                               @Override
                               public void onCompletion(MediaPlayer mp) {
                                   pg_loadaudio.setVisibility(View.GONE);
                                   // The loop is stopped before release, so the poller does not
                                   // read the position of a released player.
                                   mHandler.removeCallbacksAndMessages(null);
                                   mp.release();
                               }
                           });
                           // Preparing asynchronously lets a network URI load without blocking the
                           // UI thread. Until onPrepared fires, the player has not started.
                           player.prepareAsync();

                       } catch (IOException e) {
                           // An IOException from setDataSource is only printed. In that case the
                           // player is never started and no polling begins.
                           e.printStackTrace();
                       }
    }



   /**
    * Puts str on the system clipboard as plain text labelled "message" and confirms with a short
    * toast.
    */
   public void copytext( String str, Activity activity) {
         ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
         ClipData myClip = ClipData.newPlainText("message",str);
         myClipboard.setPrimaryClip(myClip);
         Toast.makeText(activity.getApplicationContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
    }



}
