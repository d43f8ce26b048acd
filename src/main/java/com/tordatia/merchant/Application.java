package com.tordatia.merchant;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installs an uncaught-exception handler so any crash is reported to the
 * monitor before the previous handler takes over.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Captured before replacement so the crash can still be passed on to it.
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    // Waits at most 3 seconds for the report thread, so the request has a chance
                    // to go out before the previous handler ends the process.
                    AppLogger.sendLog(Application.this, "crash", sw.toString()).join(3000L);
                } catch (Throwable ignored) {
                    // never let monitoring break the crash path
                }
                // Null when no handler was installed earlier.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }
}
