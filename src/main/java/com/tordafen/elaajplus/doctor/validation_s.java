/*
 * Rejects null or empty text first, then requires the whole string to match Android's
 * EMAIL_ADDRESS pattern.
 */
package com.tordafen.elaajplus.doctor;

import android.text.TextUtils;
import android.util.Patterns;

public class validation_s {
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
