package com.torritro.android.helpers;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks the text of input fields. Only answers true or false; callers set the error text.
 */
public class Validation {

    /**
     * Ten digits, optionally after +91.
     */
    private static final String PHONE_REGEX = "(\\+91)?\\d{10}";

    /**
     * An empty field is valid only when it is not required.
     */
    public static boolean isValidEmail(EditText editText, boolean required) {
        // Trimmed first, so a field of only spaces counts as empty.
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            return !required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * An empty field is valid only when it is not required.
     */
    public static boolean isValidPhoneNumber(EditText editText, boolean required) {
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            return !required;
        }
        // matches() must cover the whole text: "+919876543210" passes, while "98765 43210" (inner
        // space) and "98765" fail.
        return text.matches(PHONE_REGEX);
    }
}
