/*
 * Formats strings for display in a pt-BR setting: upper-cases a first letter, turns a yyyy-MM-dd
 * string into dd/MM/yyyy, and capitalises each part of a three-part " de " phrase.
 */
package tv.vivo.player.utils;

import java.util.Locale;

public class HomeDisplayHelper {

    public static Locale brazilLocale() { return new Locale("pt", "BR"); }

    /**
     * s must be non-empty; substring(0, 1) throws on "".
     */
    public static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase(brazilLocale()) + s.substring(1);
    }

    public static String expiryDate(String input) {
        if (input != null && input.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            String[] p = input.split("-");
            return p[2] + "/" + p[1] + "/" + p[0];
        }
        return input;
    }

    /**
     * Only text that splits into exactly three parts around " de " is rebuilt; anything else comes
     * back as given.
     */
    public static String titleDate(String raw) {
        String[] parts = raw.split(" de ");
        if (parts.length != 3) return raw;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i != 0) sb.append(" de ");
            sb.append(capitalize(parts[i]));
        }
        return sb.toString();
    }
}
