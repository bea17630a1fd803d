/*
 * Application subclass whose onCreate only calls the platform implementation.
 */
package com.zenrevo.mystock.application;

import android.app.Application;

public class VolleyApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
