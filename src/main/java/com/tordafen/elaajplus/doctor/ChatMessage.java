package com.tordafen.elaajplus.doctor;

import android.content.Context;

/**
 * A single chat entry. left picks the side and layout in ChatArrayAdapter. img_url and audio_url
 * use "" for none and must not be null there.
 */
public class ChatMessage {
    public boolean left;
    public String message;
    public String img_url;
    public String audio_url;
    public String msg_date;
    public String msg_isRead;

    public ChatMessage(boolean left, String message, String img_url, String audio_url, String msg_date , String msg_isRead) {
        super();
        this.left = left;
        this.message = message;
        this.img_url = img_url;
        this.audio_url = audio_url;
        this.msg_date = msg_date;
        this.msg_isRead = msg_isRead;
    }

    /**
     * Sets only left and message. It POSTs data as the form field "Key" to url and ignores both
     * the response and any error. The other fields stay null, and the post goes on the app's one
     * RequestQueue.
     */
    public ChatMessage(final  String data , Context context , String url , String message , boolean left){
        this.left = left;
        this.message = message;

        volley_post.post_url(url, data, context);
    }
}
