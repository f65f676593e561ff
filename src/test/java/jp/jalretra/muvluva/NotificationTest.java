/*
 * Tests local notification sequences. muvluvaActivity saves numbered items and a due time for each
 * uid and schedules an alarm. When the alarm fires with the app in the background, AlarmReceiver
 * posts the items in turn and re-arms weekly sequences. Alarms are read from Robolectric's shadow
 * AlarmManager and fired by calling onReceive with the saved intent, with no waiting. The tests
 * also cover clearing, the exact-alarm settings request, the uid passed to the engine on a tap,
 * and re-scheduling on boot.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Jobs 3 and 4: local notification sequences, and re-registration after boot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private Application app;
    private ActivityController<muvluvaActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission and exact alarms are granted before the activity is built, so scheduling
        // is not blocked; tests that need otherwise take them back.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller = Robolectric.buildActivity(muvluvaActivity.class).setup();
        // Lets anything the activity posted while starting run before the test begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two items for uid, first due at when. */
    private static void saveSequence(int uid, long when, int isrepeat) {
        // Both items are stored first, and then the call with count 2 schedules the sequence.
        muvluvaActivity.setLocalNotificationData(0, uid, "title0", "body0", "", 5000);
        muvluvaActivity.setLocalNotificationData(1, uid, "title1", "body1", "", 5000);
        muvluvaActivity.setLocalNotification(2, when, uid, isrepeat);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private Intent firedIntent() {
        // The first alarm's PendingIntent holds the intent the receiver would get, and tests
        // replay it by hand.
        return shadowOf(alarms().get(0).operation).getSavedIntent();
    }

    private void deliver(Intent intent) {
        new AlarmReceiver().onReceive(app, intent);
    }

    private Notification posted() {
        // Reads notification id 0. In these tests each post lands on that id, so the newest post
        // replaces the previous one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private String postedTitle() {
        Notification n = posted();
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void sequenceIsScheduledAndPostsRoundRobinOnlyInBackground() {
        long when = System.currentTimeMillis() + 60_000;
        saveSequence(7, when, 0);

        assertEquals(1, alarms().size());
        assertEquals(when, alarms().get(0).getTriggerAtMs());
        Intent fired = firedIntent();

        // Delivered while the activity is still resumed, so nothing is posted.
        deliver(fired);
        assertNull("nothing posts while the app is active", posted());

        controller.pause();
        idle();
        // After the pause, each delivery posts the next item and wraps around after the last:
        // title0, then title1, then title0.
        deliver(fired);
        assertEquals("title0", postedTitle());
        assertEquals("body0", posted().extras.getString(Notification.EXTRA_TEXT));
        deliver(fired);
        assertEquals("title1", postedTitle());
        deliver(fired);
        assertEquals("title0", postedTitle());
    }

    @Test
    public void weeklySequenceReArmsSevenDaysOnButAFollowUpDoesNot() {
        long when = System.currentTimeMillis() + 60_000;
        saveSequence(8, when, 1);
        Intent fired = firedIntent();
        controller.pause();
        idle();

        // One delivery of a weekly sequence replaces its alarm with a single one at when plus a
        // week.
        deliver(fired);
        assertEquals(1, alarms().size());
        assertEquals(when + WEEK, alarms().get(0).getTriggerAtMs());

        // A hand-made follow-up: COMMAND_LOOP with the uid ORed with UID_MASK_LOOP. It posts the
        // next item but must leave both the stored time and the alarm at when plus a week.
        Intent followUp = new Intent(app, AlarmReceiver.class);
        followUp.putExtra(AlarmReceiver.ID_COM, AlarmReceiver.COMMAND_LOOP);
        followUp.putExtra(AlarmReceiver.ID_UID, 8 | AlarmReceiver.UID_MASK_LOOP);
        deliver(followUp);
        assertEquals("title1", postedTitle());
        assertEquals(when + WEEK, AlarmReceiver.getPref(app).getLong("notificationsv8_time", 0));
        assertEquals(when + WEEK, alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void aSequenceDueNowIsMovedOneSecondOn() {
        long now = System.currentTimeMillis();
        saveSequence(9, now, 0);
        // A due time of exactly now must be pushed past now before it is scheduled.
        assertTrue(alarms().get(0).getTriggerAtMs() > now);
    }

    @Test
    public void withoutNotificationPermissionNothingIsScheduled() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        saveSequence(10, System.currentTimeMillis() + 60_000, 0);
        // Without POST_NOTIFICATIONS, saving a sequence must schedule nothing.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void exactAlarmSettingsOpenWhenNotificationsAreAllowedButExactAlarmsAreNot() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // With notifications allowed but exact alarms refused, the helper opens the system screen
        // for requesting exact alarms.
        AlarmReceiver.setupExactAlarmSetting(controller.get());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.getAction());
    }

    @Test
    public void clearingCancelsTheAlarmAndTheSavedData() {
        saveSequence(11, System.currentTimeMillis() + 60_000, 1);

        // Clearing must remove the alarm, every AlarmReceiver preference, and the notificationsv
        // string set in the app's own preferences.
        muvluvaActivity.clearLocalNotificationAll();
        assertTrue(alarms().isEmpty());
        assertTrue(AlarmReceiver.getPref(app).getAll().isEmpty());
        assertNull(app.getSharedPreferences("jp.jalretra.muvluva", Context.MODE_PRIVATE).getStringSet("notificationsv", null));
    }

    @Test
    public void tappingANotificationHandsItsUidToTheEngine() throws Exception {
        saveSequence(12, System.currentTimeMillis() + 60_000, 0);
        Intent fired = firedIntent();
        controller.pause();
        idle();
        deliver(fired);
        // The tap intent is the one saved in the posted notification's contentIntent; handing it
        // to the activity as a new intent must make exactly one engine call carrying uid 12.
        Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
        long mark = EngineCalls.mark();

        controller.newIntent(tap);
        assertEquals(List.of("addNotificationSignalUid(12)"), EngineCalls.since(mark));
    }

    @Test
    public void bootCompletedSchedulesEverySavedUidAgainAcrossARecreatedActivity() {
        long when = System.currentTimeMillis() + 60_000;
        saveSequence(13, when, 0);
        // The activity is recreated between the two saves, so uid 14 is saved by a new activity
        // and both uids must still be kept.
        controller.recreate();
        idle();
        saveSequence(14, when + 1000, 0);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Every alarm is cancelled, so only the boot broadcast can bring any alarms back.
        for (ScheduledAlarm alarm : alarms()) {
            am.cancel(alarm.operation);
        }
        assertTrue(alarms().isEmpty());

        // After the broadcast and an idle, both uids are scheduled again in the order they were
        // saved, each at its original time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, alarms().size());
        assertEquals(when, alarms().get(0).getTriggerAtMs());
        assertEquals(when + 1000, alarms().get(1).getTriggerAtMs());
    }
}
