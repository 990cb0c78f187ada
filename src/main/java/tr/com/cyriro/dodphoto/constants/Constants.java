/*
 * Shared app-wide constants: a UTF-8 charset, the Europe/Istanbul time zone, and a Turkish locale
 * for Turkey.
 */
package tr.com.cyriro.dodphoto.constants;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.TimeZone;

public class Constants {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final TimeZone ISTANBUL_TIME_ZONE = TimeZone.getTimeZone("Europe/Istanbul");

    public static final Locale TURKISH_LOCALE = new Locale("tr", "TR");
}
