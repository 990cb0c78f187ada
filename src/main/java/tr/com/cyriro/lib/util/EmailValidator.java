/*
 * Checks a whole string against Android's built-in email pattern; null and empty return false
 * before matching.
 */
package tr.com.cyriro.lib.util;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
