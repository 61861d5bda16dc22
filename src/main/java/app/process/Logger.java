/*
 * Debug and error logging that stays silent until enabled is set to true, tagging messages with
 * CommandExecutor's simple class name.
 */
package app.process;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;
    public static String TAG = CommandExecutor.class.getSimpleName();

    public static void debug(Object message) {
        // A null message is logged as empty text.
        if (enabled)
            Log.d(TAG, message != null ? message.toString() : "");
    }

    public static void error(Object message, Throwable t) {
        if (enabled)
            Log.e(TAG, message != null ? message.toString() : "", t);
    }
}
