/*
 * Drives BackgroundTimerClass through HostExample under Robolectric and checks the timestamped
 * callback lines that HostExample collects. Each test gets a fresh HostExample, so the activity,
 * the plugin and the clock all start at second zero. start hands the request to the plugin, and
 * runTo advances the main looper one second at a time so ticks and completions fire on the
 * timelines asserted here. Some tests also read the shadow application for receivers of the
 * BACKGROUND_TIMER action and for sent broadcasts.
 */
package com.dramerel.serviceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTimerClassTest {

    private final HostExample host = new HostExample();
    /**
     * Shadow of the host activity's own application, so receivers registered and broadcasts sent
     * through that activity show up here.
     */
    private final ShadowApplication application = shadowOf(host.activity.getApplication());

    /**
     * Counts receivers that would accept a BACKGROUND_TIMER broadcast; zero means none is left
     * registered.
     */
    private int receivers() {
        return application.getReceiversForIntent(new Intent("BACKGROUND_TIMER")).size();
    }

    @Test
    public void startTicksEachSecondThenCompletes() {
        host.start(3, 1, 1);
        host.runTo(5, -1);
        // With total 3 and tick 1, ticks fire at 0s, 1s and 2s with 3, 2 and 1 remaining, and
        // completion fires at 3s; running on to 5s shows nothing follows completion.
        assertEquals(Arrays.asList("0s tick 3", "1s tick 2", "2s tick 1", "3s complete"), host.lines);
    }

    @Test
    public void stopEndsServiceTimerAndCallbacks() {
        host.start(5, 1, 1);
        // The stop at second 2 runs after that second's tick has fired, which is why "2s tick 3"
        // comes before "2s stopped".
        host.runTo(2, 2);
        assertNull(host.service);
        assertEquals(0, receivers());
        // Broadcasts sent so far; six more seconds must add none, so the timer itself has ended
        // and not only its receiver.
        int sent = application.getBroadcastIntents().size();
        host.runTo(8, -1);
        assertEquals(sent, application.getBroadcastIntents().size());
        assertEquals(Arrays.asList("0s tick 5", "1s tick 4", "2s tick 3", "2s stopped"), host.lines);
    }

    // The rules the two jobs rest on.

    @Test
    public void startRegistersWithExportFlag() {
        // An app that targets platform 34 or later must give an export flag; Robolectric checks that
        // only when asked.
        host.activity.getApplicationInfo().targetSdkVersion = 35;
        // Cleared in finally, even if start throws, so later tests run without the export-flag
        // check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            host.start(1, 1, 0);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        host.runTo(1, -1);
        // The single completion shows that registration passed the check.
        assertEquals(Collections.singletonList("1s complete"), host.lines);
    }

    @Test
    public void flagZeroGivesCompletionAlone() {
        host.start(3, 1, 0);
        host.runTo(4, -1);
        assertEquals(Collections.singletonList("3s complete"), host.lines);
    }

    /**
     * A second start at 1s must drop the first timer: one receiver remains, and the new count of 2
     * runs 1s tick 2, 2s tick 1, 3s complete with no further old ticks.
     */
    @Test
    public void secondStartReplacesRunningTimer() {
        host.start(5, 1, 1);
        host.runTo(1, -1);
        host.start(2, 1, 1);
        assertEquals(1, receivers());
        host.runTo(6, -1);
        assertEquals(Arrays.asList("0s tick 5", "1s tick 4", "1s tick 2", "2s tick 1", "3s complete"),
                host.lines);
    }

    @Test
    public void stopWhenNothingRunsIsHarmless() {
        host.stop();
        // serve has already drained any recorded stop, so this mainly shows that stopping with
        // nothing started leaves no receiver and throws nothing.
        assertNull(application.getNextStoppedService());
        assertEquals(0, receivers());
    }

    @Test
    public void nullIntentStartsNoTimer() {
        BackgroundTimerService service = Robolectric.buildService(BackgroundTimerService.class).create().get();
        // Flags 0 and start id 1, the same values serve passes; five idle seconds then show that
        // no broadcast was sent.
        service.onStartCommand(null, 0, 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(application.getBroadcastIntents().isEmpty());
    }

    @Test
    public void receiverIgnoresUnknownResult() {
        // Flag 0 means no ticks, and completion is due only at 3s, so lines stays empty through 2s
        // unless the unknown RESULT_TIMER value 2 wrongly caused a callback.
        host.start(3, 1, 0);
        Intent unknown = new Intent("BACKGROUND_TIMER");
        unknown.putExtra("RESULT_TIMER", 2);
        host.activity.sendBroadcast(unknown);
        host.runTo(2, -1);
        assertTrue(host.lines.isEmpty());
    }
}
