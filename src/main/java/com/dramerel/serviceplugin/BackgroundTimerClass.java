/*
 * Starts and stops a countdown service from an Activity and passes its broadcasts on to a
 * PluginCallback. Each start first stops any running service and receiver, then starts the service
 * with the timing extras and registers one receiver for "BACKGROUND_TIMER" broadcasts. The
 * isRegistered flag records that registration, so a stop unregisters only a receiver that is
 * actually registered.
 */
package com.dramerel.serviceplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BackgroundTimerClass  {

    private final PluginCallback pluginCallback;
    private boolean isRegistered = false;

    public BackgroundTimerClass(PluginCallback pluginCallback) {
        this.pluginCallback = pluginCallback;
    }

    /**
     * Looks for BackgroundTimerService by matching class names in the list of running services.
     */
    private boolean isMyServiceRunning(Activity activity) {
        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundTimerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void StartBackgroundTimerService(Activity activity, int total_time, int tick_time, int tick_flag) {
        // Stopping first cancels the earlier timer and always clears isRegistered, so the check
        // below registers the receiver again exactly once.
        StopBackgroundTimerService(activity);

        Intent intent = new Intent(activity, BackgroundTimerService.class);
        intent.putExtra("TOTAL_TIME", total_time);
        intent.putExtra("TICK_TIME", tick_time);
        intent.putExtra("TICK_FLAG", tick_flag);
        activity.startService(intent);

        if (!isRegistered) {
            isRegistered = true;
            // Not exported, so other apps can't send fake ticks; older platforms have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(broadcastReceiver, new IntentFilter("BACKGROUND_TIMER"),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(broadcastReceiver, new IntentFilter("BACKGROUND_TIMER"));
            }
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_TIMER 0 means the timer finished and 1 means a tick with whole seconds
            // remaining; any other value is ignored. This reads the extras without a null check.
            int data = intent.getExtras().getInt("RESULT_TIMER");
            if (data == 0) {
                pluginCallback.onComplete();
            } else if (data == 1) {
                int remain = intent.getExtras().getInt("RESULT_TIMER_REMAIN");
                pluginCallback.onTick(remain);
            }
        }
    };

    public void StopBackgroundTimerService(Activity activity) {
        if (isMyServiceRunning(activity)) {
            activity.stopService(new Intent(activity, BackgroundTimerService.class));
        }

        // Unregistering a receiver that is not registered would throw, so the flag guards this
        // call and is reset beforehand.
        if (isRegistered) {
            isRegistered = false;
            activity.unregisterReceiver(broadcastReceiver);
        }
    }

}
