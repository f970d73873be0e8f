/*
 * Checked exception that carries a failed strategy's cause, with a message naming that strategy.
 */
package com.amazon.firehomestarter;

class StrategyException extends Exception {
    public StrategyException() {
    }

    public StrategyException(final HomeStartStrategy homeStartStrategy, final Throwable throwable) {
        // The strategy is named through its toString.
        super("Failed to start strategy: " + homeStartStrategy, throwable);
    }
}
