/*
 * Holds the process-wide Component in a static field. init creates the default one from the
 * Application only if none is set yet, override replaces it unconditionally, and get returns null
 * until one of them has run.
 */
package com.amazon.firehomestarter;

import android.app.Application;

public class ComponentProvider {
    private static Component mApplicationComponent;

    private ComponentProvider() {
    }

    public static void init(final Application application) {
        if (mApplicationComponent == null) {
            mApplicationComponent = new ApplicationComponent(application);
        }
    }

    /**
     * init skips when a component already exists, so calling override before init keeps the
     * override.
     */
    public static void override(final Component component) {
        mApplicationComponent = component;
    }

    public static Component get() {
        return mApplicationComponent;
    }
}
