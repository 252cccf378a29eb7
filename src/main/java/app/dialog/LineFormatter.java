package app.dialog;

/**
 * Joins two strings as a + b, under the names its callers use.
 */
public final class LineFormatter {

    private LineFormatter() {
    }

    /** Returns a + b, e.g. a line with a parameter cut out, or "options" + "2". */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** Returns a + b, e.g. "printer" + ":lbochs_printdata.bin". */
    public static String format(String a, String b) {
        return a + b;
    }

    /** Returns a + b, e.g. the port map key "port" + "2". */
    public static String extractValue(String a, String b) {
        return a + b;
    }

    /** Returns a + b, e.g. the port map key "options" + "2". */
    public static String getValue(String a, String b) {
        return a + b;
    }
}
