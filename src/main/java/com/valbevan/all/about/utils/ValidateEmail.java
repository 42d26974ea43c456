/*
 * Checks a character sequence against Android's EMAIL_ADDRESS pattern; the whole input must match,
 * and null returns false.
 */
package com.valbevan.all.about.utils;

import android.util.Patterns;

public class ValidateEmail {
    public static final boolean validateEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        else{
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
