/*
 * Prints one diagnostic line to standard error in the form "tag: msg", with no level or timestamp.
 */
package voice;

public class LogHelper {

    public static void i(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }
}
