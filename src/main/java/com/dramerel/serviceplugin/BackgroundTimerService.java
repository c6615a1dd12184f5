/*
 * Runs a CountDownTimer inside a started service and reports progress through "BACKGROUND_TIMER"
 * broadcasts, which BackgroundTimerClass receives. Each start command replaces any running timer,
 * and onDestroy cancels it.
 */
package com.dramerel.serviceplugin;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class BackgroundTimerService extends Service {
    private CountDownTimer countDownTimer = null;

    public BackgroundTimerService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int out = super.onStartCommand(intent, flags, startId);

        // A null intent carries no timing extras, so no timer is started.
        if (intent == null) {
            return out;
        }

        // Extras are in seconds. For example, TOTAL_TIME 30 and TICK_TIME 5 become a 30000 ms
        // timer that ticks every 5000 ms; the 1000L widens the value to long before multiplying.
        long total_time = intent.getExtras().getInt("TOTAL_TIME") * 1000L;
        long tick_time = intent.getExtras().getInt("TICK_TIME") * 1000L;
        int tick_flag = intent.getExtras().getInt("TICK_FLAG");

        // Cancelling the previous timer keeps two timers from broadcasting at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(total_time, tick_time) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are broadcast only when TICK_FLAG is 1, while the finish broadcast is
                // always sent.
                if (tick_flag == 1) {
                    // Integer division truncates, so 4999 ms reports 4.
                    int remain = (int)(millisUntilFinished / 1000);
                    Intent intent = new Intent("BACKGROUND_TIMER");
                    intent.putExtra("RESULT_TIMER", 1);
                    intent.putExtra("RESULT_TIMER_REMAIN", remain);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent("BACKGROUND_TIMER");
                intent.putExtra("RESULT_TIMER", 0);
                sendBroadcast(intent);
            }
        };
        countDownTimer.start();

        return out;
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
