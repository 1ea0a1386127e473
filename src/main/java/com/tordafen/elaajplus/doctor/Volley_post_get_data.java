package com.tordafen.elaajplus.doctor;

/**
 * Callback of volley_post.post_url_get_response: the reply text, or the error.
 */
public interface Volley_post_get_data {
    String Success(String data);

    String Fail(String data);
}
