/* Part of the in-memory stand-in for the SIP engine (not served by a registry): it never reaches a network. */
package org.linphone.core.tools;

import java.util.ArrayList;
import java.util.List;

/** The engine's log: each line goes to logcat and is kept for the log collection upload. */
public class Log {
    private static final String TAG = "Linphone";
    private static final int MAX_LINES = 1000;
    private static final List<String> LINES = new ArrayList<>();

    public static void d(Object... objects) {
        android.util.Log.d(TAG, add("D", objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i(TAG, add("I", objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, add("E", objects));
    }

    private static synchronized String add(String level, Object... objects) {
        StringBuilder line = new StringBuilder();
        for (Object o : objects) {
            line.append(o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        if (LINES.size() == MAX_LINES) {
            LINES.remove(0);
        }
        LINES.add(level + " " + line);
        return line.toString();
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
