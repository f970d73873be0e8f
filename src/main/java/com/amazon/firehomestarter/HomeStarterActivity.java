/*
 * When the activity starts, picks the strategy set for the current profile and hands it to the
 * shared executor. Once the strategies succeed, the callback finishes the activity and kills the
 * process. Stopping the activity cancels any pending retries.
 */
package com.amazon.firehomestarter;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;

public class HomeStarterActivity extends Activity {
    private static final String TAG = Tag.get(HomeStarterActivity.class);

    /**
     * Field initialisers run during construction, so ComponentProvider must already be set up, as
     * FireHomeStarterApplication.onCreate does.
     */
    private final HomeStrategyResolver mHomeStrategyResolver = ComponentProvider.get().getHomeStrategyResolver();
    private final HomeStrategyExecutor mHomeStrategyExecutor = ComponentProvider.get().getHomeStrategyExecutor();

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "Starting home activity for user: " + MultipleProfileHelper.myProfileId());

        final HomeStartStrategies strategies = mHomeStrategyResolver.resolve();

        mHomeStrategyExecutor.beginLoading(this, strategies, new Runnable() {
            @Override
            public void run() {
                // Runs only after every strategy has succeeded, and the process is killed right
                // after finish.
                HomeStarterActivity.this.finish();
                cleanupProcess();
            }
        });
    }

    @Override
    public void onStop() {
        // Stops the retries and dismisses the spinner, so nothing touches this activity after it
        // stops.
        mHomeStrategyExecutor.cancel();
        super.onStop();
    }

    private static void cleanupProcess() {
        Process.killProcess(Process.myPid());
    }
}
