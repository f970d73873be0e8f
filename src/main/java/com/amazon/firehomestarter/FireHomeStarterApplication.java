/*
 * Sets up ComponentProvider when the process starts, before any activity is created and reads from
 * it.
 */
package com.amazon.firehomestarter;

import android.app.Application;

public class FireHomeStarterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentProvider.init(this);
    }
}
