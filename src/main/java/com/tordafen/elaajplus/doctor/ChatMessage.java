package com.tordafen.elaajplus.doctor;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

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
     * the response and any error. The other fields stay null, and each call creates its own
     * RequestQueue.
     */
    public ChatMessage(final  String data , Context context , String url , String message , boolean left){
        this.left = left;
        this.message = message;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url ,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }}) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new Hashtable<String, String>();
                map.put("Key", data);
                return map;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }
}
