/*
 * Checks the app's preference store under Robolectric. It covers per-type notification settings
 * with their resource defaults and their independence from each other, and the vibration decision
 * that combines the type's setting with ringer mode and the system's vibrate_when_ringing value.
 * It also covers widget records keyed by widget id, read-once getters and the version migration
 * run by initialize. Tests write through ApplicationPreferences' static methods and read raw keys
 * back with getBoolean, getInteger and hasKey to see what the classes store.
 */
package com.briravex.phonenotifier2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.briravex.phonenotifier2.ApplicationPreferences.NotificationSettings;
import com.briravex.phonenotifier2.ApplicationPreferences.WidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferencesTest {
    /**
     * The application Robolectric builds from the manifest; Main.onCreate has already initialized
     * the preferences on it.
     */
    private final Application iContext = RuntimeEnvironment.getApplication();

    /**
     * Asserts every getter of one settings object; sound is expected to be null in each call.
     */
    private static void assertDefaults(NotificationSettings settings, boolean enabled, String vibration, String pattern, String led, boolean first, long interval, boolean until_all_read, int count) {
        assertEquals(enabled, settings.isEnabled());
        assertNull(settings.getSound());
        assertEquals(vibration, settings.getVibration());
        assertEquals(pattern, settings.getVibrationPattern());
        assertEquals(led, settings.getLedColor());
        assertEquals(first, settings.isNotifyingFirstEvent());
        assertEquals(interval, settings.getRepeatsInterval());
        assertEquals(until_all_read, settings.isRepeatingUntilAllRead());
        assertEquals(count, settings.getRepeatsCount());
    }

    @Test
    public void notificationSettingsKeepTheirOwnTypeAndResourceDefaults() {
        NotificationSettings calls = NotificationSettings.getInstance(NotificationSettings.MISSED_CALLS_TYPE);
        NotificationSettings sms = NotificationSettings.getInstance(NotificationSettings.SMS_TYPE);
        NotificationSettings mms = NotificationSettings.getInstance(NotificationSettings.MMS_TYPE);
        // Each type has its own defaults. Calls vibrate per system settings with pattern
        // 0,500,250,500, a red LED and up to 3 repeats every 300000 ms (5 min). SMS always
        // vibrates, uses green and repeats 5 times every 600000 ms (10 min) until all are read.
        // MMS starts disabled and never vibrates, uses blue, sets 900000 ms (15 min) and has no
        // repeats.
        assertDefaults(calls, true, "use-system-settings", "0,500,250,500", "FF0000", true, 300000, false, 3);
        assertDefaults(sms, true, "always-vibrate", "0,250,250,250", "00FF00", true, 600000, true, 5);
        assertDefaults(mms, false, "no-vibrate", "0,1000", "0000FF", false, 900000, false, 0);

        // Every setter here changes only SMS; the calls and MMS assertions further down show the
        // other types unchanged.
        sms.setEnabled(false);
        sms.setSound("content://sound/1");
        sms.setVibration(ApplicationPreferences.VIBRATION_TYPE_NO_VIBRATE);
        sms.setVibrationPattern("0,100,50,100");
        sms.setLedColor("FFFF00");
        // The first-event flag is stored negated, under
        // sms-notification-dont-notify-original-event, so false here reads back as true there.
        sms.setNotifyFirstEvent(false);
        sms.setRepeatsInterval(60000);
        // The flag and count are set together: false with 7 turns off until-all-read and keeps 7,
        // then true with 4 turns it on with 4.
        sms.setRepeatsCount(false, 7);
        assertFalse(sms.isEnabled());
        assertEquals("content://sound/1", sms.getSound());
        assertEquals("no-vibrate", sms.getVibration());
        // The pattern string is split at its commas into a long array, one number per entry.
        assertArrayEquals(new long[] { 0, 100, 50, 100 }, sms.getPlayableVibrationPattern());
        assertEquals("FFFF00", sms.getLedColor());
        assertFalse(sms.isNotifyingFirstEvent());
        assertTrue(ApplicationPreferences.getBoolean("sms-notification-dont-notify-original-event", false));
        assertEquals(60000, sms.getRepeatsInterval());
        assertFalse(sms.isRepeatingUntilAllRead());
        assertEquals(7, sms.getRepeatsCount());
        sms.setRepeatsCount(true, 4);
        assertTrue(sms.isRepeatingUntilAllRead());
        assertEquals(4, sms.getRepeatsCount());
        assertDefaults(calls, true, "use-system-settings", "0,500,250,500", "FF0000", true, 300000, false, 3);
        assertDefaults(mms, false, "no-vibrate", "0,1000", "0000FF", false, 900000, false, 0);
        assertArrayEquals(new long[] { 0, 1000 }, mms.getPlayableVibrationPattern());
    }

    @Test
    public void shouldVibrateFollowsTypeThenRingerThenSystemSetting() {
        NotificationSettings settings = NotificationSettings.getInstance(NotificationSettings.MISSED_CALLS_TYPE);
        AudioManager audio = (AudioManager) iContext.getSystemService(Context.AUDIO_SERVICE);
        // Missed calls default to use-system-settings, so the result depends on ringer mode and
        // vibrate_when_ringing: a normal ringer with the setting absent gives no vibration, and
        // with the setting at 1 gives vibration.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(settings.shouldVibrate());
        Settings.System.putInt(iContext.getContentResolver(), "vibrate_when_ringing", 1);
        assertTrue(settings.shouldVibrate());
        // Silent ringer mode wins over vibrate_when_ringing = 1, and vibrate mode vibrates even
        // when the setting is 0.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(settings.shouldVibrate());
        Settings.System.putInt(iContext.getContentResolver(), "vibrate_when_ringing", 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(settings.shouldVibrate());
        // An explicit type overrides the phone: no-vibrate stays still in vibrate mode, and
        // always-vibrate vibrates in silent mode.
        settings.setVibration(ApplicationPreferences.VIBRATION_TYPE_NO_VIBRATE);
        assertFalse(settings.shouldVibrate());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        settings.setVibration(ApplicationPreferences.VIBRATION_TYPE_ALWAYS_VIBRATE);
        assertTrue(settings.shouldVibrate());
    }

    @Test
    public void widgetSettingsAreCreatedFoundAndDeletedByType() {
        // Widget id 0 is refused: create returns null, and the id list key is never written.
        assertNull(WidgetSettings.create(0, WidgetSettings.TYPE_AS_SMS, false));
        assertFalse(ApplicationPreferences.hasKey("widgets-ids"));
        // The third argument hides the label: 42, created with true, reports isLabelVisible false,
        // while 43, created with false, reports true.
        WidgetSettings created = WidgetSettings.create(42, WidgetSettings.TYPE_AS_SMS, true);
        WidgetSettings.create(43, WidgetSettings.TYPE_AS_MMS, false);
        WidgetSettings.create(44, WidgetSettings.TYPE_AS_MISSED_CALLS, false);
        WidgetSettings.create(45, WidgetSettings.TYPE_AS_SMS_MMS, false);
        // Icon and label resources follow the type, and SMS, MMS, missed calls and SMS+MMS each
        // have their own pair.
        assertEquals(R.drawable.ic_launcher_sms, created.getIcon());
        WidgetSettings sms = WidgetSettings.get(42);
        assertEquals(WidgetSettings.TYPE_AS_SMS, sms.getType());
        assertFalse(sms.isLabelVisible());
        assertEquals(R.string.sms_widget_type, sms.getLabel());
        assertEquals(R.drawable.ic_launcher_mms, WidgetSettings.get(43).getIcon());
        assertEquals(R.string.mms_widget_type, WidgetSettings.get(43).getLabel());
        assertTrue(WidgetSettings.get(43).isLabelVisible());
        assertEquals(R.drawable.ic_launcher_phone, WidgetSettings.get(44).getIcon());
        assertEquals(R.string.missed_calls_widget_type, WidgetSettings.get(44).getLabel());
        assertEquals(R.drawable.ic_launcher_sms_mms, WidgetSettings.get(45).getIcon());
        assertEquals(R.string.sms_mms_widget_type, WidgetSettings.get(45).getLabel());
        assertTrue(WidgetSettings.exists(WidgetSettings.TYPE_AS_SMS));
        // Deleting by widget id removes its widget-type key, so get returns null and exists turns
        // false for SMS, while the MMS widget stays.
        WidgetSettings.delete(42);
        assertNull(WidgetSettings.get(42));
        assertFalse(WidgetSettings.exists(WidgetSettings.TYPE_AS_SMS));
        assertFalse(ApplicationPreferences.hasKey("widget-type-42"));
        assertTrue(WidgetSettings.exists(WidgetSettings.TYPE_AS_MMS));
    }

    @Test
    public void oneTimeGettersHandOutOnceAndKeysCanBeRemoved() {
        // Stores one key for each kind of value, each read once below.
        ApplicationPreferences.putString("s", "once");
        ApplicationPreferences.putInteger("i", 5);
        ApplicationPreferences.putLong("l", 6L);
        ApplicationPreferences.putBoolean("b", true);
        // A one-time getter returns the stored value and removes the key, so the second read falls
        // back to the default, none.
        assertEquals("once", ApplicationPreferences.getOneTimeString("s", "none"));
        assertEquals("none", ApplicationPreferences.getOneTimeString("s", "none"));
        assertEquals(5, ApplicationPreferences.getOneTimeInteger("i", 0));
        assertEquals(6L, ApplicationPreferences.getOneTimeLong("l", 0L));
        assertTrue(ApplicationPreferences.getOneTimeBoolean("b", false));
        assertFalse(ApplicationPreferences.hasKey("i") || ApplicationPreferences.hasKey("l") || ApplicationPreferences.hasKey("b"));
        // removeKey deletes the float, so getFloat gives the default 0 afterwards.
        ApplicationPreferences.putFloat("f", 1.5f);
        assertTrue(ApplicationPreferences.hasKey("f"));
        ApplicationPreferences.removeKey("f");
        assertEquals(0f, ApplicationPreferences.getFloat("f", 0f), 0f);
    }

    /**
     * Simulates a restart on an older or newer store: it writes the stored version and two keys
     * the migration may remove, then runs initialize again, as Main.onCreate does.
     */
    private static void restartWithVersion(Context context, float version) {
        ApplicationPreferences.putFloat("version", version);
        ApplicationPreferences.putInteger("sms-notification-repeats-count", 9);
        ApplicationPreferences.putBoolean("cookies-consent-obtained", true);
        ApplicationPreferences.initialize(context);
    }

    @Test
    public void startUpgradesOlderStoresAndRestampsNewerOnes() {
        // From 1.5 both the SMS repeats count and the consent key are dropped, and from 2.0 only
        // the consent key is; afterwards the stored version is 2.1.
        restartWithVersion(iContext, 1.5f);
        assertFalse(ApplicationPreferences.hasKey("sms-notification-repeats-count"));
        assertFalse(ApplicationPreferences.hasKey("cookies-consent-obtained"));
        assertEquals("2.1", ApplicationPreferences.getPreferencesVersion(iContext));
        restartWithVersion(iContext, 2.0f);
        assertEquals(9, ApplicationPreferences.getInteger("sms-notification-repeats-count", 0));
        assertFalse(ApplicationPreferences.hasKey("cookies-consent-obtained"));
        assertEquals("2.1", ApplicationPreferences.getPreferencesVersion(iContext));
        // A store newer than 2.1, here 3.0, skips migration and keeps the consent key, and its
        // version is set back to 2.1.
        restartWithVersion(iContext, 3.0f);
        assertTrue(ApplicationPreferences.hasKey("cookies-consent-obtained"));
        assertEquals("2.1", ApplicationPreferences.getPreferencesVersion(iContext));
    }
}
