/*
 * Checks the app's start under Robolectric: the application object is Main, and after its onCreate
 * the preferences carry version 2.1 and static values loaded from resources, such as the vibration
 * type descriptions and pattern values.
 */
package com.briravex.phonenotifier2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: Android creates Main from the manifest, and Main initializes the preferences. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startsMainWithPreferencesInitialized() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof Main);
        assertEquals("2.1", ApplicationPreferences.getPreferencesVersion(application));
        assertEquals(application.getString(R.string.use_system_settings), ApplicationPreferences.VIBRATION_TYPES_DESCRIPTIONS[2]);
        assertArrayEquals(application.getResources().getStringArray(R.array.vibration_pattern_values), ApplicationPreferences.VIBRATION_PATTERN_VALUES);
        // 79200000 ms after midnight is 22 hours, so the do-not-disturb period starts at 22:00 by
        // default.
        assertEquals(79200000L, ApplicationPreferences.DONT_DISTURB_PERIOD_START_DEFAULT);
        assertEquals("FF0000", ApplicationPreferences.NotificationSettings.getInstance(ApplicationPreferences.NotificationSettings.MISSED_CALLS_TYPE).getLedColor());
    }
}
