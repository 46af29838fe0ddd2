/*
 * Drives EnhancedAlarmsReceiver's static scheduling API against Robolectric's AlarmManager. Alarms
 * are scheduled by action with a data object, and a due alarm goes to the observer registered for
 * that action. When no observer is registered, Main logs it. The observer records action=data
 * strings, so a test reads the deliveries as one list.
 */
package com.briravex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EnhancedAlarmsReceiverTest {
    private final Application iContext = RuntimeEnvironment.getApplication();
    private final List<Object> iReceived = new ArrayList<Object>();
    private final EnhancedAlarmsReceiver.EnhancedAlarmObserver iObserver = new EnhancedAlarmsReceiver.EnhancedAlarmObserver() {
        @Override
        public void onAlarm(String action, Object data) { iReceived.add(action + "=" + data); }
    };

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) iContext.getSystemService(Context.ALARM_SERVICE));
    }

    /** Lets the alarm fall due, then sends what AlarmManager holds, as the phone would. */
    private void fire() throws Exception {
        // Takes the earliest alarm held and sleeps until 1 ms past its trigger time so the alarm
        // is due. It then sends its PendingIntent and idles the main looper so the broadcast
        // reaches the receiver declared in the manifest.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Thread.sleep(Math.max(0, alarm.getTriggerAtMs() - System.currentTimeMillis() + 1));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Observers are registered through static methods and outlive a test, so each test removes
        // its own and cancels every action it may have scheduled.
        EnhancedAlarmsReceiver.removeObserver(iObserver);
        EnhancedAlarmsReceiver.cancel(iContext, new String[] { "ring", "later", "nobody" });
    }

    @Test
    public void scheduledAlarmReachesItsObserverThroughTheManifestReceiver() throws Exception {
        EnhancedAlarmsReceiver.addObserver(iObserver, new String[] { "ring", "later" });
        // Data 7 with a 100 ms delay: the alarm is pending, but nothing is delivered until fire().
        EnhancedAlarmsReceiver.schedule(iContext, "ring", 7, 100);
        assertTrue(EnhancedAlarmsReceiver.hasPendingAlarms(iContext, "ring"));
        assertTrue(iReceived.isEmpty());
        fire();
        // After delivery the action has no pending alarm left.
        assertEquals("[ring=7]", iReceived.toString());
        assertFalse(EnhancedAlarmsReceiver.hasPendingAlarms(iContext, "ring"));
    }

    @Test
    public void pastTimesDeliverAtOnceAndCancelledAlarmsAreGone() {
        EnhancedAlarmsReceiver.addObserver(iObserver, "ring");
        // A time already past is not handed to AlarmManager: the observer gets it at once, and no
        // alarm is scheduled.
        EnhancedAlarmsReceiver.scheduleAtTime(iContext, "ring", "now", System.currentTimeMillis() - 1000);
        assertEquals("[ring=now]", iReceived.toString());
        assertNull(alarms().getNextScheduledAlarm());

        long when = System.currentTimeMillis() + 60000;
        // Of two alarms for one action, getFirstAlarm gives the earlier whatever the scheduling
        // order; an action with none gives Long.MAX_VALUE.
        EnhancedAlarmsReceiver.scheduleAtTime(iContext, "later", null, when + 60000);
        EnhancedAlarmsReceiver.scheduleAtTime(iContext, "later", null, when);
        assertEquals(when, EnhancedAlarmsReceiver.getFirstAlarm(iContext, "later"));
        assertEquals(Long.MAX_VALUE, EnhancedAlarmsReceiver.getFirstAlarm(iContext, "ring"));
        // Cancelling by action removes both later alarms from AlarmManager.
        EnhancedAlarmsReceiver.cancel(iContext, "later");
        assertFalse(EnhancedAlarmsReceiver.hasPendingAlarms(iContext, "later"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dueAlarmWithoutObserverReachesMain() throws Exception {
        EnhancedAlarmsReceiver.addObserver(iObserver, "ring");
        // With the observer removed for ring, no observer is left for anything. The alarm for
        // nobody therefore goes to Main.onNotNotifiedAlarm, whose log uses the tag Main and names
        // the action.
        EnhancedAlarmsReceiver.removeObserver(iObserver, "ring");
        EnhancedAlarmsReceiver.schedule(iContext, "nobody", null, 100);
        fire();
        assertTrue(iReceived.isEmpty());
        assertFalse(EnhancedAlarmsReceiver.hasPendingAlarms(iContext, "nobody"));
        assertTrue(ShadowLog.getLogsForTag("Main").get(0).msg.contains("nobody"));
    }
}
