package com.briravex.phonenotifier2;

import android.app.Application;
import android.content.Context;

import com.briravex.utilities.DateTimeUtilities;
import com.briravex.utilities.EnhancedDatabase;
import com.briravex.utilities.LogUtilities;

/**
 * The app's Application: named in the manifest, so Android creates it before any other part.
 */
public class Main extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationPreferences.initialize(this);
        EnhancedDatabase.initialize(this);
    }

    /**
     * Called by EnhancedAlarmsReceiver when a due alarm found no observer. Nothing in this code
     * observes alarm actions at start, so the action is only logged.
     */
    public static void onNotNotifiedAlarm(Context context, String action, long when) {
        LogUtilities.show(Main.class, String.format("Alarm %s at %s reached no observer", action, DateTimeUtilities.getTimeString(when)));
    }
}
