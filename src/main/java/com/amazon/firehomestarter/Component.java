/*
 * Factory seam for all collaborators: get methods return shared instances and new methods build a
 * fresh object on each call. ComponentProvider.override can swap in another implementation.
 */
package com.amazon.firehomestarter;

import java.util.concurrent.ScheduledExecutorService;

public interface Component {
    HomeActivityResolver getHomeActivityResolver();

    HomeStrategyResolver getHomeStrategyResolver();

    HomeStrategyExecutor getHomeStrategyExecutor();

    ChildHomeStartStrategy newChildHomeStartStrategy();

    MainHomeStartStrategy newMainHomeStartStrategy();

    OobeHomeStartStrategy newOobeHomeStartStrategy();

    HomeStartStrategies newAdultUserStrategyCollection();

    HomeStartStrategies newChildUserStrategyCollection();

    ScheduledExecutorService newScheduledExecutorService();
}
