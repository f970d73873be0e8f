/*
 * Stand-in for the device: under Robolectric it installs the home apps that a device file lists,
 * registers the user service for its child profiles and launches HomeStarterActivity the way the
 * system launches its home, then prints what the app did. It decides nothing that the app decides.
 * Run: mvn -q test -Dtest=DeviceStandIn -Ddevice=stubs/device.properties
 */
package com.amazon.firehomestarter;

import static org.robolectric.Shadows.shadowOf;

import amazon.os.AmazonUserManager;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceStandIn {
    private static final String[] ENABLED_STATES = {"default", "enabled", "disabled"};

    /**
     * Reads the device file, starts the app on it and prints what happened.
     */
    @Test
    public void run() throws Exception {
        final Properties device = new Properties();
        try (Reader reader = new FileReader(System.getProperty("device"))) {
            device.load(reader);
        }
        final long runMillis = Long.parseLong(device.getProperty("seconds", "0")) * 1000;
        final Map<String, String[]> homes = new TreeMap<>();
        for (final String name : device.stringPropertyNames()) {
            if (name.contains("/")) {
                homes.put(name, device.getProperty(name).trim().split("\\s+"));
            }
        }

        final List<String> late = new ArrayList<>();
        for (final Map.Entry<String, String[]> home : homes.entrySet()) {
            if (home.getValue().length > 4) {
                late.add(home.getKey());
            } else {
                install(home.getKey(), home.getValue());
            }
        }
        registerUserManager(Arrays.stream(device.getProperty("children", "").split(","))
                .map(String::trim).filter(id -> !id.isEmpty()).mapToInt(Integer::parseInt).toArray());

        final long begin = System.currentTimeMillis();
        final ActivityController<HomeStarterActivity> controller = launch();
        while (System.currentTimeMillis() - begin < runMillis) {
            for (final String name : new ArrayList<>(late)) {
                if (System.currentTimeMillis() - begin >= Long.parseLong(homes.get(name)[4]) * 1000) {
                    System.out.println("Installing " + name);
                    install(name, homes.get(name));
                    late.remove(name);
                }
            }
            runMainLooper(100);
        }
        final boolean spinnerBeforeStop = isSpinnerShowing();
        controller.pause().stop();

        for (final ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("homestarter.")) {
                System.out.println("log " + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " (" + item.throwable.getCause() + ")"));
            }
        }
        final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (final String name : homes.keySet()) {
            System.out.println(name + " " + ENABLED_STATES[packageManager
                    .getComponentEnabledSetting(ComponentName.unflattenFromString(name))]);
        }
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "none"
                : started.getComponent().flattenToShortString() + " flags 0x" + Integer.toHexString(started.getFlags())));
        System.out.println("spinner showing before stop: " + spinnerBeforeStop + ", after: " + isSpinnerShowing());
        System.out.println("finished: " + controller.get().isFinishing()
                + ", process killed: " + ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Installs a home activity, still disabled in its manifest unless it is a child home, answering
     * MAIN with the given category. The fields: category priority state (default, enabled or
     * disabled) system|app.
     */
    static void install(final String component, final String... fields) {
        final ComponentName name = ComponentName.unflattenFromString(component);
        final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        final ActivityInfo activityInfo = shadowOf(packageManager).addActivityIfNotPresent(name);
        if ("system".equals(fields[3])) {
            activityInfo.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        activityInfo.enabled = "CHILD_HOME".equals(fields[0]);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory("fireos.intent.category." + fields[0]);
        filter.setPriority(Integer.parseInt(fields[1]));
        shadowOf(packageManager).addIntentFilterForActivity(name, filter);
        packageManager.setComponentEnabledSetting(name, Arrays.asList(ENABLED_STATES).indexOf(fields[2]), 0);
    }

    /**
     * Registers the device's user service, given which profiles are children.
     */
    static void registerUserManager(final int... childProfileIds) {
        final Application application = RuntimeEnvironment.getApplication();
        final ShadowContextImpl context = Shadow.extract(application.getBaseContext());
        context.setSystemService(Context.USER_SERVICE, new AmazonUserManager(application, childProfileIds));
    }

    /**
     * Launches HomeStarterActivity as the system launches its home, and brings it to the front.
     */
    static ActivityController<HomeStarterActivity> launch() {
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(HomeStarterActivity.class, home).setup();
    }

    /**
     * Runs the main looper in real time, so that the executor's retries reach the activity.
     */
    static void runMainLooper(final long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    static boolean isSpinnerShowing() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
