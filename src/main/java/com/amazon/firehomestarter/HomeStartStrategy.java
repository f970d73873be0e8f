package com.amazon.firehomestarter;

/**
 * start() may rerun on each retry, so repeats must be harmless.
 */
public interface HomeStartStrategy {

    /**
     * Implementors should find and start or enable any home-specific activities.
     * @throws Exception if the strategy could not be carried out.
     */
    void start() throws Exception;
}
