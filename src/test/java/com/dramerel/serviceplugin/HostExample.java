/*
 * Implements PluginCallback, records each callback as "<second>s <text>" in lines, and forwards
 * start and stop requests to BackgroundTimerClass. After each request, serve replays the
 * startService and stopService calls Robolectric recorded: it keeps at most one ServiceController
 * alive and reports it through the shadow ActivityManager as the only running service. runTo then
 * moves the main looper forward one second at a time. It increments second before each step, so
 * callbacks fired in that step carry the new second, and it issues the optional stop when its
 * second is reached.
 */
package com.dramerel.serviceplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stands in for the game engine that loads the plug-in, and for the part of Android's service
 * manager that Robolectric leaves out; neither is rebuilt here. As the engine it implements
 * PluginCallback and calls the real BackgroundTimerClass. As Android it creates and starts
 * BackgroundTimerService when startService is recorded, lists it as running, and destroys it when
 * stopService is recorded. Run it with -Dtotal, -Dtick, -Dflag and, optionally, -Dstop (seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample implements PluginCallback {

    /**
     * setup takes the activity through create, start and resume, so it can serve as the plugin's
     * context.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Passing this makes onTick and onComplete land in lines.
     */
    final BackgroundTimerClass plugin = new BackgroundTimerClass(this);
    final List<String> lines = new ArrayList<>();
    /**
     * Null exactly when no service is running; only serve sets or clears it.
     */
    ServiceController<BackgroundTimerService> service;
    int second;
    boolean print;

    @Test
    public void run() {
        print = true;
        // -1 for stop never matches, because second starts at 0 and only grows; running to
        // max(total, stop) still reaches a stop set past total.
        int total = Integer.getInteger("total", 5);
        int stop = Integer.getInteger("stop", -1);
        start(total, Integer.getInteger("tick", 1), Integer.getInteger("flag", 1));
        runTo(Math.max(total, stop), stop);
    }

    void start(int total, int tick, int flag) {
        plugin.StartBackgroundTimerService(activity, total, tick, flag);
        // The plugin's service requests are only recorded, so serve must follow or no service
        // would exist.
        serve();
    }

    void stop() {
        plugin.StopBackgroundTimerService(activity);
        serve();
    }

    /** Runs this second's callbacks, then moves the clock one second at a time up to last. */
    void runTo(int last, int stop) {
        // Flushes what is due now, such as the first tick at 0s, before the clock moves.
        ShadowLooper.idleMainLooper();
        while (true) {
            // Checked before the end test, so a stop equal to last still fires, as in runTo(2, 2).
            if (second == stop) {
                stop();
                log("stopped");
            }
            if (second >= last) {
                return;
            }
            second++;
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Android's part: what startService and stopService asked for since the last call. */
    private void serve() {
        ShadowApplication application = shadowOf(activity.getApplication());
        // Drains the whole stop queue even when no service exists, so stale stops cannot be seen
        // later.
        while (application.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            // Reuses the live controller, so a repeated start reaches the same service instance
            // instead of creating a second one.
            if (service == null) {
                service = Robolectric.buildService(BackgroundTimerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        // The running-service list always matches the controller: one entry while a service
        // exists, empty otherwise.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, BackgroundTimerService.class);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(service == null
                ? Collections.emptyList() : Collections.singletonList(info));
    }

    private void log(String line) {
        // For example, a tick with 2 remaining at second 1 is logged as "1s tick 2".
        String entry = second + "s " + line;
        lines.add(entry);
        if (print) {
            System.out.println(entry);
        }
    }

    @Override
    public void onTick(int remaining) {
        log("tick " + remaining);
    }

    @Override
    public void onComplete() {
        log("complete");
    }
}
