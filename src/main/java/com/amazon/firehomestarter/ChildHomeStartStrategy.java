/*
 * Finds the single best activity for the child home intent and launches it directly, instead of
 * enabling components as the adult strategies do. The resolve flag depends on the API level. When
 * nothing matches, it throws so that the caller can retry.
 */
package com.amazon.firehomestarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

public class ChildHomeStartStrategy implements HomeStartStrategy {
    private static final String TAG = Tag.get(ChildHomeStartStrategy.class);
    private static final String CHILD_HOME_CATEGORY = "fireos.intent.category.CHILD_HOME";

    /**
     * Built once when the class loads and shared by all instances, which only read it.
     */
    private static final Intent CHILD_HOME_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(CHILD_HOME_CATEGORY);

    private final PackageManager mPackageManager;
    private final Context mContext;

    public ChildHomeStartStrategy(final Context context) {
        this.mContext = context;
        this.mPackageManager = context.getPackageManager();
    }

    @Override
    public void start() throws Exception {
        // resolveActivity returns one best match, or null when no activity handles the intent.
        final ResolveInfo childHomeActivityResolveInfo = mPackageManager.resolveActivity(CHILD_HOME_INTENT, resolveFlagsBasedOnApi());

        if (childHomeActivityResolveInfo == null) {
            // HomeStartStrategies wraps this in a StrategyException, which makes the executor keep
            // retrying.
            throw new IllegalStateException("Can't find a child home to start");
        }

        final ActivityInfo activityInfo = childHomeActivityResolveInfo.activityInfo;
        final ComponentName childHomeActivity = new ComponentName(activityInfo.packageName, activityInfo.name);

        Log.i(TAG, "Starting child home");
        startActivityComponent(mContext, childHomeActivity);
    }

    private static int resolveFlagsBasedOnApi() {
        // From Android N on, only system apps are matched; below N no flag is passed, so any
        // installed app may match.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? PackageManager.MATCH_SYSTEM_ONLY
                : 0;
    }

    private static void startActivityComponent(final Context context, final ComponentName homeActivity) {
        // The context here can be the Application passed to ComponentProvider.init, and starting
        // an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        final Intent intent = new Intent()
                .setComponent(homeActivity)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
