// Stand-in for the crash reporter's value trimming (a crash-report service, not rebuilt).
package crashreport;

public final class StringTruncator {
    /** The text trimmed and cut to max characters; null stays null. */
    public static String truncate(int max, String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.length() > max ? trimmed.substring(0, max) : trimmed;
    }
}
