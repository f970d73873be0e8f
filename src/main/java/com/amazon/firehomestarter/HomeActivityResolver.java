package com.amazon.firehomestarter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityResolver {
    private static final String TAG = Tag.get(HomeActivityResolver.class);
    private final PackageManager mPackageManager;

    HomeActivityResolver(final PackageManager packageManager) {
        this.mPackageManager = packageManager;
    }

    /**
     * Finds the activities (disabled ones included) that match the given Intent, skipping any whose intent filter
     * does not have a priority greater than zero.
     *
     * @param intent An Intent that describes the category of home we're looking for.
     * @return The components of the permitted matching activities.
     */
    public List<ComponentName> resolvePermittedActivities(final Intent intent) {
        return findActivityByIntent(intent);
    }

    private List<ComponentName> findActivityByIntent(final Intent intent) {
        // MATCH_DISABLED_COMPONENTS is needed so activities that are still disabled are found; the
        // strategies exist to enable them.
        final List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        return findPermittedActivities(resolveInfoList);
    }

    /**
     * The result keeps the package manager's order; an empty list means nothing matched or nothing
     * was permitted.
     */
    private List<ComponentName> findPermittedActivities(final List<ResolveInfo> resolveInfoList) {
        final List<ComponentName> permittedActivities = new ArrayList<>();

        for (final ResolveInfo resolveInfo : resolveInfoList) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;

            // An entry without activity info is skipped, since no component name can be built from
            // it.
            if (activityInfo == null) {
                continue;
            }

            final String packageName = activityInfo.packageName;
            final int priority = resolveInfo.priority;

            // Priority 0, the intent filter default, and negative values are refused; a home must
            // declare at least 1.
            if (priority > 0) {
                permittedActivities.add(new ComponentName(
                        packageName,
                        activityInfo.name));
            } else {
                Log.e(TAG, String.format(
                        "Skipping package %s because it does not have priority > 0",
                        packageName));
            }

        }
        return permittedActivities;
    }

}
