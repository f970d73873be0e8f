/*
 * Builds and hands out the app's collaborators. The two resolvers and the executor are created
 * once, on first request, and then reused; each strategy, strategy collection and scheduler is
 * built new on every call. The strategies that enable components share the one
 * HomeActivityResolver and use the context's PackageManager. The adult collection puts the OOBE
 * strategy before the main one, so startAll runs them in that order.
 */
package com.amazon.firehomestarter;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ApplicationComponent implements Component {

    /**
     * Every collaborator is built from this context. Its PackageManager is fetched on each use
     * rather than cached.
     */
    private final Context mContext;
    private HomeActivityResolver mHomeActivityResolver;
    private HomeStrategyResolver mHomeStrategyResolver;
    private HomeStrategyExecutor mHomeStrategyExecutor;

    public ApplicationComponent(final Context context) {
        this.mContext = context;
    }

    private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    @Override
    public synchronized HomeStrategyResolver getHomeStrategyResolver() {
        if (mHomeStrategyResolver == null) {
            mHomeStrategyResolver = new HomeStrategyResolver(mContext);
        }
        return mHomeStrategyResolver;
    }

    @Override
    public synchronized HomeActivityResolver getHomeActivityResolver() {
        if (mHomeActivityResolver == null) {
            mHomeActivityResolver = new HomeActivityResolver(getPackageManager());
        }
        return mHomeActivityResolver;
    }

    @Override
    public HomeStrategyExecutor getHomeStrategyExecutor() {
        if (mHomeStrategyExecutor == null) {
            mHomeStrategyExecutor = new HomeStrategyExecutor();
        }

        return mHomeStrategyExecutor;
    }

    @Override
    public MainHomeStartStrategy newMainHomeStartStrategy() {
        return new MainHomeStartStrategy(getPackageManager(), getHomeActivityResolver());
    }

    @Override
    public OobeHomeStartStrategy newOobeHomeStartStrategy() {
        return new OobeHomeStartStrategy(getPackageManager(), getHomeActivityResolver());
    }

    @Override
    public ChildHomeStartStrategy newChildHomeStartStrategy() {
        return new ChildHomeStartStrategy(mContext);
    }

    @Override
    public HomeStartStrategies newAdultUserStrategyCollection() {
        // Order matters: HomeStartStrategies runs its strategies in argument order, so OOBE
        // activities are enabled before the main home.
        return new HomeStartStrategies(newOobeHomeStartStrategy(), newMainHomeStartStrategy());
    }

    @Override
    public HomeStartStrategies newChildUserStrategyCollection() {
        return new HomeStartStrategies(newChildHomeStartStrategy());
    }

    @Override
    public ScheduledExecutorService newScheduledExecutorService() {
        // Uses a single thread, so scheduled retries never overlap one another.
        return Executors.newSingleThreadScheduledExecutor();
    }
}
