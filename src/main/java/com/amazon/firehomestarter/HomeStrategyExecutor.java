package com.amazon.firehomestarter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the strategies once; on failure it shows a spinner and retries every PERIOD_SECONDS until
 * everything succeeds or cancel is called.
 */
class HomeStrategyExecutor {
    private static final String TAG = Tag.get(HomeStrategyExecutor.class);
    private static final long PERIOD_SECONDS = 5;

    private volatile Activity mActivity;
    private ProgressDialog mProgressDialog;
    private ScheduledExecutorService mScheduledExecutorService;

    public void beginLoading(final Activity activity, final HomeStartStrategies strategies, final Runnable callback) {
        // mActivity is set only when retries are scheduled, so a second call is rejected only
        // while retrying, not after an immediate success or a cancel.
        if (mActivity != null) {
            throw new IllegalStateException("Already began loading strategies");
        }

        final RunStrategiesTask runStrategiesTask = new RunStrategiesTask(strategies, callback);

        try {
            // Attempting to start strategies once to see if they succeed.  If they do, awesome - no need for
            // scheduling retries.
            runStrategiesTask.attempt();
        } catch (final StrategyException e) {
            // Attempt has failed, we're trying again periodically until it succeeds.  To give the user some indication
            // that something is going on, we'll display a loading dialog while attempts are being executed.
            Log.e(TAG, "Failed to execute start strategy; beginning periodic retries", e);
            showSpinnerAndScheduleRetries(activity, runStrategiesTask);
        }
    }

    private void showSpinnerAndScheduleRetries(final Activity activity, final RunStrategiesTask runStrategiesTask) {
        mActivity = activity;
        // Indeterminate spinner with an empty title and message, shown only while retries run.
        mProgressDialog = ProgressDialog.show(mActivity, "", "", true);

        mScheduledExecutorService = ComponentProvider.get().newScheduledExecutorService();
        // The first retry comes 5 s after the failure, then every 5 s: at 5, 10, 15 s and so on.
        mScheduledExecutorService.scheduleAtFixedRate(runStrategiesTask, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public void cancel() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }

        mActivity = null;
    }

    private class RunStrategiesTask implements Runnable {

        private final HomeStartStrategies mStrategies;
        private final Runnable mCallback;

        public RunStrategiesTask(final HomeStartStrategies strategies, final Runnable callback) {
            this.mStrategies = strategies;
            this.mCallback = callback;
        }

        @Override
        public void run() {
            // Each attempt is posted to the UI thread, where the activity and dialog are touched;
            // once cancel has cleared the activity, neither a due nor an already posted one runs.
            final Activity activity = mActivity;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null) {
                        return;
                    }
                    try {
                        attempt();
                        // By this point the callback has already run; the spinner and schedule are
                        // then torn down.
                        cancel();
                    } catch (final StrategyException e) {
                        Log.e(TAG, "Periodic attempt to start strategy failed", e);
                    }
                }
            });
        }

        public void attempt() throws StrategyException {
            // The callback runs only when every strategy succeeded; each retry reruns all
            // strategies from the first one.
            mStrategies.startAll();
            mCallback.run();
        }
    }
}
