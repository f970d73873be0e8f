/*
 * Runs a fixed, ordered list of strategies one after another and stops at the first one that
 * throws. That failure is wrapped in a StrategyException that names the strategy.
 */
package com.amazon.firehomestarter;

import java.util.Arrays;
import java.util.List;

public class HomeStartStrategies {
    private final List<HomeStartStrategy> mHomeStartStrategies;

    HomeStartStrategies(final HomeStartStrategy... strategies) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.mHomeStartStrategies = Arrays.asList(strategies);
    }

    /**
     * A rerun starts again from the first strategy, so strategies that already succeeded run
     * again.
     */
    public void startAll() throws StrategyException {
        for (final HomeStartStrategy homeStartStrategy : mHomeStartStrategies) {
            execute(homeStartStrategy);
        }
    }

    private static void execute(final HomeStartStrategy homeStartStrategy) throws StrategyException {
        try {
            homeStartStrategy.start();
        } catch (final Exception e) {
            throw new StrategyException(homeStartStrategy, e);
        }
    }
}
