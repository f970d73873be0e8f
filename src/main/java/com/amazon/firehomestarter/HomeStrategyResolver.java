/*
 * Chooses between the child and adult strategy collections by asking the Amazon user manager
 * whether the current profile is a child. If that manager can't be obtained, it falls back to the
 * adult set. Both collections come from the shared Component, so each resolve builds a fresh set.
 */
package com.amazon.firehomestarter;

import amazon.os.AmazonUserManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;

public class HomeStrategyResolver {
    private static final String TAG = Tag.get(HomeStrategyResolver.class);

    private final Context mContext;

    public HomeStrategyResolver(final Context context) {
        this.mContext = context;
    }

    public HomeStartStrategies resolve() {
        return isUserAChild(mContext) ? resolveChildUserStrategy() : resolveAdultUserStrategy();
    }

    private static HomeStartStrategies resolveChildUserStrategy() {
        return ComponentProvider.get().newChildUserStrategyCollection();
    }

    private static HomeStartStrategies resolveAdultUserStrategy() {
        return ComponentProvider.get().newAdultUserStrategyCollection();
    }

    /**
     * The lint suppression covers casting the USER_SERVICE result to AmazonUserManager.
     */
    @SuppressLint("ServiceCast")
    private static boolean isUserAChild(final Context context) {
        final AmazonUserManager userManager = (AmazonUserManager) context.getSystemService(Context.USER_SERVICE);

        if (userManager == null) {
            Log.e(TAG, "Couldn't determine if the user is a child, assuming normal user");
            return false;
        }

        // The question is asked for the profile id of the running process.
        return userManager.isUserAChild(MultipleProfileHelper.myProfileId());
    }
}
