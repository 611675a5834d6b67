/*
 * Keeps one process-wide Application in a static field: setApp stores it, and getApp returns it,
 * or null until setApp has run.
 */
package com.base.global;

import android.app.Application;

/**
 * Holds the Application that the host app hands in at start, for code that has no Context of its
 * own at hand.
 */
public class GlobalContext {

    private static Application app;

    public static void setApp(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
