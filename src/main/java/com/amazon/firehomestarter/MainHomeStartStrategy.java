/*
 * Enables every permitted activity that answers the main home intent. When none is found, the base
 * class fails the start, so the executor keeps retrying until a main home appears.
 */
package com.amazon.firehomestarter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MainHomeStartStrategy extends EnableComponentStartStrategy {
    private static final String MAIN_HOME_CATEGORY = "fireos.intent.category.MAIN_HOME";

    /**
     * Built once and shared by all instances; only read.
     */
    private static final Intent MAIN_HOME_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(MAIN_HOME_CATEGORY);

    public MainHomeStartStrategy(final PackageManager packageManager, final HomeActivityResolver homeActivityResolver) {
        super(packageManager, homeActivityResolver, MAIN_HOME_INTENT);
    }

    @Override
    protected boolean shouldEnable(final ComponentName component) {
        // Always enable the main home
        return true;
    }
}
