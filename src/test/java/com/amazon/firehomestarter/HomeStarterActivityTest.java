/*
 * Checks under Robolectric how HomeStarterActivity reacts to the homes and user service that
 * DeviceStandIn sets up before each launch. Each test installs homes by category, priority, preset
 * state and system flag, then registers or removes the user service and launches the activity
 * through a MAIN/HOME intent. It then reads back component enabled states, the next started
 * activity, the spinner dialog, finishing and process kill. Retries are driven in real time by
 * running the main looper, so the tests that wait take several seconds. The last test calls the
 * strategy chain directly and launches nothing.
 */
package com.amazon.firehomestarter;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.amazon.android.os.MultipleProfileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as the manifest joins it, on homes installed through the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStarterActivityTest {
    /**
     * Flattened package/.Class names, parsed with ComponentName.unflattenFromString; the leading
     * dot makes the class name relative to the package.
     */
    private static final String OOBE_HOME = "com.example.oobe/.OobeActivity";
    private static final String MAIN_HOME = "com.example.launcher/.LauncherActivity";
    private static final String LOW_PRIORITY_HOME = "com.example.sideloaded/.HomeActivity";
    private static final String CHILD_HOME = "com.example.kids/.KidsHome";
    /** Past the executor's first retry, 5 s after the failed start. */
    private static final long RETRY_MILLIS = 6500;

    private Application mApplication;
    /**
     * Kept in a field so tearDown can stop whichever activity the test launched; it stays null in
     * the last test, which launches nothing.
     */
    private ActivityController<HomeStarterActivity> mController;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests, so each test wires its own application.
        ComponentProvider.override(new ApplicationComponent(mApplication));
    }

    @After
    public void tearDown() {
        // Stops any retries still scheduled.
        if (mController != null) {
            mController.pause().stop();
        }
    }

    @Test
    public void adultStart_enablesPermittedHomesAndFinishes() {
        // The fields are category, priority, preset state and system or app; every non-child home
        // starts disabled in its manifest with state default, so ENABLED below means the app set
        // it.
        DeviceStandIn.install(OOBE_HOME, "OOBE_HOME", "1", "default", "system");
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");
        // Same MAIN_HOME category as the main home, but priority 0 and not a system app; the test
        // expects it left at DEFAULT.
        DeviceStandIn.install(LOW_PRIORITY_HOME, "MAIN_HOME", "0", "default", "app");
        // No child ids are given, so isUserAChild is false for every profile and the adult path
        // runs.
        DeviceStandIn.registerUserManager();

        mController = DeviceStandIn.launch();

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(OOBE_HOME));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(MAIN_HOME));
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, stateOf(LOW_PRIORITY_HOME));
        assertTrue(mController.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void childStart_startsSystemChildHomeAsNewTask() {
        DeviceStandIn.install(CHILD_HOME, "CHILD_HOME", "1", "default", "system");
        // Marks the calling process's own profile as a child, so the activity finds itself running
        // for a child.
        DeviceStandIn.registerUserManager(MultipleProfileHelper.myProfileId());

        mController = DeviceStandIn.launch();

        final Intent started = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(ComponentName.unflattenFromString(CHILD_HOME), started.getComponent());
        // assertEquals compares the whole flag word, so NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void childStart_skipsChildHomeOfNonSystemApp() {
        DeviceStandIn.install(CHILD_HOME, "CHILD_HOME", "1", "default", "app");
        DeviceStandIn.registerUserManager(MultipleProfileHelper.myProfileId());

        mController = DeviceStandIn.launch();

        // The CHILD_HOME is enabled in its manifest but is not a system app; nothing is started
        // and the activity stays up with the spinner.
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertFalse(mController.get().isFinishing());
        assertTrue(DeviceStandIn.isSpinnerShowing());
    }

    @Test
    public void retry_enablesMainHomeInstalledLaterAndFinishes() throws InterruptedException {
        DeviceStandIn.registerUserManager();
        mController = DeviceStandIn.launch();

        assertTrue(DeviceStandIn.isSpinnerShowing());
        assertFalse(mController.get().isFinishing());
        // A second start while retrying is refused.
        assertThrows(IllegalStateException.class, () -> ComponentProvider.get().getHomeStrategyExecutor()
                .beginLoading(mController.get(), null, null));

        // There is still no OOBE home, which must not stop the main home.
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");
        // Idles the main looper every 50 ms for 6.5 s of wall time, long enough for the first
        // retry to fire.
        DeviceStandIn.runMainLooper(RETRY_MILLIS);

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(MAIN_HOME));
        assertTrue(mController.get().isFinishing());
        assertFalse(DeviceStandIn.isSpinnerShowing());
    }

    @Test
    public void stop_endsRetriesAndALaterStartBeginsAgain() throws InterruptedException {
        DeviceStandIn.registerUserManager();
        mController = DeviceStandIn.launch();

        mController.pause().stop();
        assertFalse(DeviceStandIn.isSpinnerShowing());
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");
        DeviceStandIn.runMainLooper(RETRY_MILLIS);
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, stateOf(MAIN_HOME));

        // onRestart and onStart run again; the main home is already installed, so this new start
        // succeeds at once without the looper being run.
        mController.restart().resume();
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(MAIN_HOME));
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void stop_dropsRetryPostedBeforeIt() throws InterruptedException {
        DeviceStandIn.registerUserManager();
        mController = DeviceStandIn.launch();
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");

        // The executor posts its first retry to the main looper, which runs it only after the stop.
        Thread.sleep(RETRY_MILLIS);
        mController.pause().stop();
        // With 0 ms the do-while still idles the looper once, which runs the retry queued during
        // the sleep.
        DeviceStandIn.runMainLooper(0);

        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, stateOf(MAIN_HOME));
        assertFalse(mController.get().isFinishing());
    }

    @Test
    public void oobeHomeWhoseStateWasSet_isLeftAsItIs() {
        // The state "disabled" maps to index 2 of ENABLED_STATES, which is
        // COMPONENT_ENABLED_STATE_DISABLED.
        DeviceStandIn.install(OOBE_HOME, "OOBE_HOME", "1", "disabled", "system");
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");
        DeviceStandIn.registerUserManager();

        mController = DeviceStandIn.launch();

        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, stateOf(OOBE_HOME));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(MAIN_HOME));
    }

    @Test
    public void noUserManager_runsAdultPath() {
        DeviceStandIn.install(CHILD_HOME, "CHILD_HOME", "1", "default", "system");
        DeviceStandIn.install(MAIN_HOME, "MAIN_HOME", "10", "default", "system");
        final ShadowContextImpl context = Shadow.extract(mApplication.getBaseContext());
        // Removes the user service, so no child check can be made; the system CHILD_HOME must then
        // not be started, and the main home is enabled instead.
        context.setSystemService(Context.USER_SERVICE, null);

        mController = DeviceStandIn.launch();

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, stateOf(MAIN_HOME));
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void strategies_stopAtFirstFailureAndNameIt() {
        DeviceStandIn.install(OOBE_HOME, "OOBE_HOME", "1", "default", "system");
        final Component component = ComponentProvider.get();
        // Main strategy first, then OOBE; with no main home installed the first one throws, so the
        // OOBE home is never touched.
        final HomeStartStrategies strategies = new HomeStartStrategies(
                component.newMainHomeStartStrategy(), component.newOobeHomeStartStrategy());

        final StrategyException e = assertThrows(StrategyException.class, strategies::startAll);

        assertTrue(e.getMessage().contains(MainHomeStartStrategy.class.getName()));
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, stateOf(OOBE_HOME));
    }

    /**
     * Returns 0, 1 or 2, matching the DEFAULT, ENABLED and DISABLED constants used in the
     * assertions.
     */
    private int stateOf(final String component) {
        return mApplication.getPackageManager()
                .getComponentEnabledSetting(ComponentName.unflattenFromString(component));
    }
}
