package org.linphone.piper;

import android.app.Activity;
import android.util.Log;

/** Logs an uncaught exception with the screen it happened on, then hands it to the previous handler. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ExceptionHandler", activity.getClass().getSimpleName() + " crashed", throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
