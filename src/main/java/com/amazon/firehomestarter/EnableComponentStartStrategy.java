/*
 * Enables each activity that the resolver returns for a given intent, without killing the owning
 * app. Subclasses decide, per activity, whether to enable it and what happens when none match. The
 * resolver includes disabled matches but keeps only those whose filter priority is above zero, so
 * disabled homes can be turned back on.
 */
package com.amazon.firehomestarter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public abstract class EnableComponentStartStrategy implements HomeStartStrategy {
    private static final String TAG = Tag.get(EnableComponentStartStrategy.class);

    private final PackageManager mPackageManager;
    private final HomeActivityResolver mHomeActivityResolver;
    private final Intent mIntent;

    public EnableComponentStartStrategy(final PackageManager packageManager,
                                        final HomeActivityResolver homeActivityResolver,
                                        final Intent intent) {
        this.mPackageManager = packageManager;
        this.mHomeActivityResolver = homeActivityResolver;
        this.mIntent = intent;
    }

    @Override
    public void start() throws Exception {
        final List<ComponentName> components =
                mHomeActivityResolver.resolvePermittedActivities(mIntent);

        // The default onNoComponentsFound throws, so the loop is never reached. A subclass
        // override that returns normally falls through to an empty loop, and start succeeds.
        if (components.isEmpty()) {
            onNoComponentsFound();
        }

        for (final ComponentName component : components) {
            if (shouldEnable(component)) {
                Log.i(TAG, "Enabling activity: " + component);
                enableActivityComponent(component);
            } else {
                Log.i(TAG, "Skipping enable of activity: " + component);
            }
        }
    }

    protected void onNoComponentsFound() {
        throw new IllegalStateException("Couldn't find any activities to enable, aborting");
    }

    /**
     * Called once per resolved component; returning false leaves that component's enabled state
     * untouched.
     */
    protected abstract boolean shouldEnable(final ComponentName component);

    private void enableActivityComponent(final ComponentName homeActivity) {
        // DONT_KILL_APP keeps the owning app's process running when the setting changes.
        mPackageManager.setComponentEnabledSetting(homeActivity,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
