/*
 * Enables OOBE home activities only while their enabled state is still the default, so a component
 * that was earlier set to enabled or disabled is left alone. A missing OOBE activity only logs a
 * warning, which lets the adult collection go on to the main home strategy.
 */
package com.amazon.firehomestarter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class OobeHomeStartStrategy extends EnableComponentStartStrategy {
    private static final String TAG = Tag.get(OobeHomeStartStrategy.class);
    private static final String OOBE_HOME_CATEGORY = "fireos.intent.category.OOBE_HOME";

    private static final Intent OOBE_HOME_INTENT = new Intent(Intent.ACTION_MAIN).addCategory(OOBE_HOME_CATEGORY);

    /**
     * Kept as its own field because the base class's PackageManager field is private.
     */
    private final PackageManager mPackageManager;

    public OobeHomeStartStrategy(final PackageManager packageManager, final HomeActivityResolver homeActivityResolver) {
        super(packageManager, homeActivityResolver, OOBE_HOME_INTENT);
        this.mPackageManager = packageManager;
    }

    @Override
    protected boolean shouldEnable(final ComponentName oobeHomeActivity) {
        // Only enable OOBE while its enabled state has never been changed
        return isOobeInDefaultState(oobeHomeActivity);
    }

    @Override
    protected void onNoComponentsFound() {
        // OOBE is optional, so a missing OOBE activity does not abort the start.
        Log.w(TAG, "Couldn't find any activities to enable for OOBE, but moving forward as this is non-critical");

    }

    private boolean isOobeInDefaultState(final ComponentName oobeActivity) {
        // COMPONENT_ENABLED_STATE_DEFAULT means the manifest's value still applies. Any explicit
        // setting makes this false, including the ENABLED state a previous run applied, so later
        // runs skip the activity once it has been enabled.
        return mPackageManager.getComponentEnabledSetting(oobeActivity) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }
}
