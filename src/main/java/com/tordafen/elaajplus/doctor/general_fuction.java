/*
 * Shared helpers for the doctor app's screens. They cover a plain-text share chooser, iOS-style
 * alert dialogs (two of which close the calling Activity), a runtime permission request for
 * whatever is not yet granted, and a store rating prompt. They also cover a running-service
 * lookup, a recorder permission check, creating a folder on external storage, and a persistent
 * notification that opens Dashboard. Only share_ and checkAndRequestPermissions are static. The
 * two fields are written only by AlwaysShowNotification, and the other methods keep no state
 * between calls.
 */
package com.tordafen.elaajplus.doctor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class general_fuction {
    /**
     * Both fields are replaced on every AlwaysShowNotification call; no other method reads them.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * On Android 8 and later the channel is created under this id and the builder is pointed at
     * the same id, so both must stay equal or the notification is not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "33333";



    public static void share_(Context context, String text){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,text);
        share.setType("text/plain");
        // The chooser lets the user pick the target app every time; text is sent as plain
        // text.
        context.startActivity(Intent.createChooser(share,"Share Elaaj + App"));
    }



    /**
     * The dialog is built non-cancelable, so the Dismiss button is the intended way to close it.
     */
    public void showMessage(Context context,String msg){
        new iOSDialogBuilder(context)
                .setTitle("ALERT !")
                .setSubtitle(msg)
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Dismiss", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }


    /**
     * Same dialog as showMessage, but Dismiss also finishes the screen. cs must be an Activity, or
     * the cast throws ClassCastException when the button is tapped.
     */
    public void showMessage_finish(final Context cs, String msg){
        new iOSDialogBuilder(cs)
                .setTitle("ALERT !")
                .setSubtitle(msg)
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Dismiss", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                        ((Activity) cs).finish();
                    }
                })
                .build().show();
    }

    /**
     * Variant of showMessage_finish with a caller-supplied title; the same Activity requirement on
     * cs applies.
     */
    public void showMessageTitle_finish(final Context cs,String title, String msg){
        new iOSDialogBuilder(cs)
                .setTitle(title)
                .setSubtitle(msg)
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Dismiss", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                        ((Activity) cs).finish();
                    }
                })
                .build().show();
    }



    /**
     * Request code handed to requestPermissions; the Activity's onRequestPermissionsResult gets it
     * back to recognise this batch.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;
    /**
     * Collects every checked permission that is not granted, in a fixed order, and asks for them
     * in one system dialog. The answer arrives later through the Activity's callback, not as a
     * return value.
     */
    public static void checkAndRequestPermissions(Activity activity) {
        int readex_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camera_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int audio_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        int call_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int AudioSettings_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camera_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (audio_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (call_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (AudioSettings_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (readex_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // An empty list means nothing is missing, so no dialog is shown.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Rate Us opens the store only when the network check passes; otherwise the dialog just
     * closes.
     */
    public  void show_review_popup(final Context context) {
        new iOSDialogBuilder(context)
                .setTitle("Help Us Grow Rate Us On PlayStore")
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Rate Us", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        if (new Check_NetWork_Connection().isAvailableAndConnected(context)) {
                            final String app_package_name = context.getPackageName();
                            // The market: scheme needs a store app to handle it. With none
                            // installed, ActivityNotFoundException falls back to the web page for
                            // the same package id.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
                            }
                        }
                        // Runs whether or not the store was opened, so the dialog never stays up
                        // after a tap.
                        dialog.dismiss();
                    }
                })
                .setNegativeListener("Not Now", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }


    /**
     * Scans the running services and returns true at the first whose class name equals cls's fully
     * qualified name. Integer.MAX_VALUE asks for the list without a size cap.
     */
    public boolean checkServiceRunning(Class<?> cls,Context con) {
        ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only when both external-storage write and audio recording are granted; if either one is
     * missing, the result is false.
     */
    public boolean check_recorder(Context context){
        int storage_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audio_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (storage_permission != PackageManager.PERMISSION_GRANTED || audio_permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Makes an ElajPlusDoctorApp folder at the external storage root when it is absent, then
     * returns only the folder name, not a path. The mkdirs result is not checked, so the name
     * comes back even if the folder could not be made.
     */
    public String getDir() {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + File.separator + "ElajPlusDoctorApp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return "ElajPlusDoctorApp";
    }


    /**
     * Posts a notification with fixed id 101235 that opens Dashboard when tapped. Repeated calls
     * replace it rather than adding more.
     */
    public void AlwaysShowNotification(Context ctx) {
        Intent intent = new Intent(ctx, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // updates it with this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle("Elaj Plus Doctor App is Running").setContentText("Keep this bar to see latest notification")
                .setAutoCancel(false).setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setOngoing(true).setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. There, the channel must be registered and
        // set on the builder before notify, or the notification is dropped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "UNCANCLE_ABLE_ELAAJ_DOCOTR_NOTIFICATION", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        Notification note = mBuilder.build();
        // FLAG_NO_CLEAR keeps it through "clear all", and together with setOngoing the user cannot
        // swipe it away.
        note.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(101235, note);
    }



}
