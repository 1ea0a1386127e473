/*
 * Sends POST requests through the application's shared Volley queue, with the given JSON text as
 * one form parameter named Key. The reply or error goes to an optional Volley_post_get_data
 * callback on Volley's delivery thread, which by default is the main thread. post_url is the form
 * with no callback. AppController.onCreate must have run first, because the queue is reached
 * through its static instance.
 */
package com.tordafen.elaajplus.doctor;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * POSTs JSON text as the form field "Key"; ChatMessage sends its messages through it too.
 */
public class volley_post {

    public static void post_url(String url, String json, Context context) {
        post_url_get_response(url, json, context, null);
    }

    /**
     * Hands the reply to Success and the error to Fail; callback may be null.
     */
    public static void post_url_get_response(String url, final String json, Context context, final Volley_post_get_data callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.Success(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // String.valueOf gives the error's class name and message, not a response
                    // body.
                    callback.Fail(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a null json throws here when Volley builds the
                // request body.
                Map<String, String> map = new Hashtable<String, String>();
                map.put("Key", json);
                return map;
            }
        };
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }
}
