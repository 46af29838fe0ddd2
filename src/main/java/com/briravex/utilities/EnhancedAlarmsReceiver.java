/*
 * Delivers timed events to in-process observers, with AlarmManager broadcasts as the wake-up.
 * scheduleAtTime either dispatches at once or stores an AlarmData in a static list and sets a
 * wake-up alarm whose PendingIntent is keyed by a running id. When any such broadcast arrives,
 * every stored alarm whose time has passed is removed and sent to each observer registered for its
 * action string. Both lists are static, so they last only as long as the process. If no observer
 * took anything, Main.onNotNotifiedAlarm is called instead.
 */
package com.briravex.utilities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briravex.phonenotifier2.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnhancedAlarmsReceiver extends BroadcastReceiver {
	private static final String ACTION_ALARM_SCHEDULED = EnhancedAlarmsReceiver.class.getName() + ".ALARM_SCHEDULED";
	
	private static final String EXTRA_ACTION = "action";
	private static final String EXTRA_INTERNAL_IDENTIFIER = "gid";
	
	private static final List<EnhancedAlarmObserverData> iObservers = new ArrayList<EnhancedAlarmObserverData>();
	private static final List<AlarmData> iAlarmsData = new ArrayList<AlarmData>();
	/**
	 * Incremented for each scheduled alarm and used as the PendingIntent request code, so two
	 * alarms with the same action get separate PendingIntents instead of one replacing the other.
	 */
	private static int iLastGID = 0;

	/**
	 * Walks from the last observer to the first, so later registrations are notified first, and
	 * reports whether at least one observer listed the action.
	 */
	private static boolean onReceive(Context context, String action, Object object) {
		synchronized (iObservers) {
			LogUtilities.show(EnhancedAlarmsReceiver.class, String.format("Received event %s at %s", action, DateTimeUtilities.getNowString()));
			EnhancedAlarmObserverData observer_data;
			boolean observer_notified = false;
			for (int i = iObservers.size() - 1; i >= 0; -- i) {
				observer_data = iObservers.get(i);
				if (observer_data.observes(action) == true) {
					observer_data.notify(action, object);
					observer_notified = true;
				}
			}
			return observer_notified;
		}
	}

	private static boolean onReceive(Context context, AlarmData alarm_data) { return onReceive(context, alarm_data.action, alarm_data.object); }

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (iAlarmsData) {
			boolean observer_notified = false;
			long now = System.currentTimeMillis();
			// Each due alarm is removed before dispatch, and walking backwards keeps the remaining
			// indices valid after a removal. Example: alarms due at 100 and 200 and a broadcast at
			// 250 dispatch both, so the broadcast for the second alarm later finds nothing due and
			// goes to Main.onNotNotifiedAlarm.
			for (int i = iAlarmsData.size() - 1; i >= 0; -- i) if (iAlarmsData.get(i).when <= now) observer_notified |= onReceive(context, iAlarmsData.remove(i));
			if (observer_notified == false) Main.onNotNotifiedAlarm(context, intent.getStringExtra(EXTRA_ACTION), now);
		}
	}
	
	public static interface EnhancedAlarmObserver {
		public void onAlarm (String action, Object data);
	}

	/**
	 * A null observer or an empty array is ignored. An observer already present gets the new
	 * actions merged into its single entry, with nulls and duplicates skipped; otherwise a new
	 * entry is added.
	 */
	public static void addObserver (EnhancedAlarmObserver observer, String[] actions) {
		if (observer != null) {
			if ((actions != null) && (actions.length > 0)) {
				EnhancedAlarmObserverData observer_data;
				synchronized (iObservers) {
					for (int i = iObservers.size() - 1; i >= 0; -- i) {
						observer_data = iObservers.get(i);
						if (observer_data.observer == observer) {
							observer_data.add(actions);
							return;
						}
					}
					iObservers.add(new EnhancedAlarmObserverData(observer, actions));
				}
			}
		}
	}
	
	public static void addObserver (EnhancedAlarmObserver observer, String action) { addObserver(observer, new String[] { action }); }

	/**
	 * The observer's entry is dropped only once this call leaves it with no actions.
	 */
	public static void removeObserver (EnhancedAlarmObserver observer, String action) {
		synchronized (iObservers) {
			EnhancedAlarmObserverData observer_data;
			for (int i = iObservers.size() - 1; i >= 0; -- i) {
				observer_data = iObservers.get(i);
				if ((observer_data.observer == observer) && (observer_data.delete(action) == true)) {
					iObservers.remove(i);
					break;
				}
			}
		}
	}
	
	public static void removeObserver (EnhancedAlarmObserver observer) {
		synchronized (iObservers) {
			EnhancedAlarmObserverData observer_data;
			for (int i = iObservers.size() - 1; i >= 0; -- i) {
				observer_data = iObservers.get(i);
				if (observer_data.observer == observer) {
					iObservers.remove(i);
					break;
				}
			}
		}
	}

	public static void scheduleAtTime(Context context, String action, Object data, long when) {
		if (action != null) {
			// A time now or in the past is dispatched at once on the calling thread, with no
			// system alarm and no stored entry.
			if (when <= System.currentTimeMillis()) onReceive(context, action, data);
			else synchronized (iAlarmsData) {
				AlarmData alarm_data  = new AlarmData(++ iLastGID, action, data, when);
				iAlarmsData.add(alarm_data);
				alarm_data.schedule(context);
			}
		}
	}
	
	/**
	 * in is a delay in milliseconds added to the current time, e.g. 60000 schedules one minute
	 * from now.
	 */
	public static void schedule (Context context, String action, Object data, long in) {
		long when = System.currentTimeMillis() + in;
		scheduleAtTime(context, action, data, when);
	}
	
	/**
	 * Removes every stored alarm with this action and cancels each system alarm through a
	 * PendingIntent rebuilt with the same id and extras.
	 */
	public static void cancel(Context context, String action) {
		synchronized (iAlarmsData) {
			AlarmData alarm_data;
			for (int i = iAlarmsData.size() - 1; i >= 0; -- i) {
				alarm_data = iAlarmsData.get(i);
				if (alarm_data.action.equals(action)) {
					iAlarmsData.remove(i);
					alarm_data.cancel(context);
				}
			}
		}
	}
	
	public static void cancel(Context context, String[] actions) { if (actions != null) for (String action : actions) cancel(context, action); }
	
	public static boolean hasPendingAlarms (Context context, String action) {
		synchronized (iAlarmsData) {
			for (int i = iAlarmsData.size() - 1; i >= 0; -- i) if (iAlarmsData.get(i).action.equals(action)) return true;
		}
		return false;
	}
	
	/**
	 * Returns the earliest stored time for the action, raised to the current time if that has
	 * already passed; with no match it returns Long.MAX_VALUE.
	 */
	public static long getFirstAlarm (Context context, String action) {
		synchronized (iAlarmsData) {
			long first_alarm = Long.MAX_VALUE;
			AlarmData alarm_data;
			for (int i = iAlarmsData.size() - 1; i >= 0; -- i) {
				alarm_data = iAlarmsData.get(i);
				if (alarm_data.action.equals(action)) first_alarm = Math.min(first_alarm, alarm_data.when); 
			}
			return Math.max(first_alarm, System.currentTimeMillis());
		}
	}
	
	private static class AlarmData {
		public final int gid;
		public final String action;
		public final Object object;
		public long when;
		
		AlarmData(int _gid, String _action, Object _object, long _when) {
			gid = _gid;
			action = _action;
			object = _object;
			when = _when;
		}
		
		private PendingIntent getPendingIntent(Context context) {
			Intent intent = new Intent(context, EnhancedAlarmsReceiver.class);
			intent.setAction(ACTION_ALARM_SCHEDULED);
			intent.putExtra(EXTRA_ACTION, action);
			intent.putExtra(EXTRA_INTERNAL_IDENTIFIER, gid);
			// The id as request code makes this PendingIntent match the one made in schedule,
			// which is what cancel depends on.
			return PendingIntent.getBroadcast(context, gid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		@SuppressLint("NewApi")
		public void schedule(Context context) {
			// From KitKat on, set may be delayed and batched, so setExact is used there to fire at
			// the stated time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, when, getPendingIntent(context));
			else ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, getPendingIntent(context));
			LogUtilities.show(EnhancedAlarmsReceiver.class, String.format("Added alarm identified by %s at %s (now is %s)", action, DateTimeUtilities.getTimeString(when), DateTimeUtilities.getNowString()));
		}
		
		public void cancel(Context context) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntent(context));
			LogUtilities.show(EnhancedAlarmsReceiver.class, String.format("Cancelled alarm identified by %s", action));
		}
	}
	
	private static class EnhancedAlarmObserverData {
		private final EnhancedAlarmObserver observer;
		private final List<String> actions = new ArrayList<String>();
		
		EnhancedAlarmObserverData (EnhancedAlarmObserver _observer, String[] _actions) {
			observer = _observer;
			Collections.addAll(actions, _actions);
		}
		
		public boolean observes(String action) { return actions.contains(action); }

		public void notify(String action, Object data) { observer.onAlarm(action, data); }
		
		public boolean add(String[] _actions) {
			if (_actions != null) {
				synchronized (actions) {
					for (String action : _actions) if ((action != null) && (actions.contains(action) == false)) actions.add(action);
				}
			}
			// Always returns true.
			return true;
		}
		
		// Returns true when no actions remain observed
		public boolean delete(String action) { synchronized (actions) { actions.remove(action); return actions.isEmpty(); } } 
	}
}
