/*
 * Keeps the app's settings in the default SharedPreferences behind static typed get, put,
 * read-once and remove helpers. NotificationSettings builds on them for per-event-type
 * notification options, making each key from the type and falling back to defaults read from
 * string resources. WidgetSettings registers widget ids in a string set and stores each widget's
 * type and label flag under keys ending in its id. initialize(Context) must run first: it keeps
 * the context that every helper reads, fills the defaults and the parallel value and description
 * arrays, and upgrades stored data that carries an older version number. Every write opens its own
 * editor and commits at once.
 */
package com.briravex.phonenotifier2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.briravex.utilities.StringUtilities;

import java.util.HashSet;
import java.util.Set;

public class ApplicationPreferences {
    public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/developer?id=Sample+Apps";
    
    public static final String PRO_VERSION_KEY = "pro-key";
    public static final String PRO_VERSION_ACCOUNT_KEY = "pro-account";
    public static final String LAST_LICENSE_VERIFICATION_TIME = "last-license-verification-time";
    /**
     * The int product 1000 * 60 * 60 * 3 is 10,800,000, which fits in an int before it is widened
     * to long; read as milliseconds it is three hours.
     */
    public static final long LICENSE_GRACE_TIME = 1000 * 60 * 60 * 3;

    /**
     * Stored values for a notification's vibration setting. shouldVibrate gives a fixed answer for
     * the first two and checks the device state for any other stored value, including the third.
     */
    public static final String VIBRATION_TYPE_ALWAYS_VIBRATE = "always-vibrate";
    public static final String VIBRATION_TYPE_NO_VIBRATE = "no-vibrate";
    public static final String VIBRATION_TYPE_USE_SYSTEM_SETTINGS = "use-system-settings";
    /**
     * Filled by initializeConstants as parallel arrays, so description i labels value i; all of
     * these stay null until initialize has run.
     */
    public static String[] VIBRATION_TYPES_DESCRIPTIONS = null;
    public static String[] VIBRATION_TYPES_VALUES = null;
    
    /**
     * Pattern choices come from resource arrays and match by index, like the vibration types.
     * getPlayableVibrationPattern splits a stored pattern on the separator, and String.split reads
     * it as a regular expression.
     */
    public static String[] VIBRATION_PATTERN_DESCRIPTIONS = null;
    public static String[] VIBRATION_PATTERN_VALUES = null;
    public static String VIBRATION_PATTERN_VALUES_SEPARATOR = null;
    
    /**
     * The empty string stands for no LED and is the first entry of LED_COLOR_VALUES; the nine
     * values pair by index with the nine descriptions.
     */
    public static final String NO_LED = "";
    public static String[] LED_COLOR_DESCRIPTIONS = null;
    public static String[] LED_COLOR_VALUES = null;
    
    public static final String ENABLE_DONT_DISTURB_PERIODS_KEY = "enable-dont-disturb-periods";
    /**
     * These three defaults are parsed from string resources by initializeConstants and hold false
     * or zero until then; Long.parseLong throws NumberFormatException if a resource is not a plain
     * integer.
     */
    public static boolean ENABLE_DONT_DISTURB_PERIODS_DEFAULT;
    
    public static final String DONT_DISTURB_PERIOD_START_KEY = "dont-disturb-period-start";
    public static long DONT_DISTURB_PERIOD_START_DEFAULT;
    public static final String DONT_DISTURB_PERIOD_END_KEY = "dont-disturb-period-end";
    public static long DONT_DISTURB_PERIOD_END_DEFAULT;
    
    /**
     * Notification options for one event type. An instance holds only the type. Every getter reads
     * SharedPreferences under "<type>-<identifier>" and falls back to the default for that type
     * and identifier, and every setter commits at once, so nothing is cached here.
     */
    public static class NotificationSettings {
        public static final String MISSED_CALLS_TYPE = "missed-calls";
        /**
         * Per-type defaults, private so that only getDefaultValue reaches them;
         * initializeConstants fills each group of eight, and it sets the sound defaults to null.
         */
        private static boolean ENABLE_MISSED_CALLS_NOTIFICATIONS_DEFAULT;
        private static String MISSED_CALLS_NOTIFICATION_SOUND_DEFAULT;
        private static String MISSED_CALLS_NOTIFICATION_VIBRATION_DEFAULT;
        private static String MISSED_CALLS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
        private static String MISSED_CALLS_NOTIFICATION_LED_COLOR_DEFAULT;
        private static boolean MISSED_CALLS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
        private static long MISSED_CALLS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
        private static int MISSED_CALLS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
        
        public static final String SMS_TYPE = "sms";
        private static boolean ENABLE_SMS_NOTIFICATIONS_DEFAULT;
        private static String SMS_NOTIFICATION_SOUND_DEFAULT;
        private static String SMS_NOTIFICATION_VIBRATION_DEFAULT;
        private static String SMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
        private static String SMS_NOTIFICATION_LED_COLOR_DEFAULT;
        private static boolean SMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
        private static long SMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
        private static int SMS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
        
        public static final String MMS_TYPE = "mms";
        private static boolean ENABLE_MMS_NOTIFICATIONS_DEFAULT;
        private static String MMS_NOTIFICATION_SOUND_DEFAULT;
        private static String MMS_NOTIFICATION_VIBRATION_DEFAULT;
        private static String MMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
        private static String MMS_NOTIFICATION_LED_COLOR_DEFAULT;
        private static boolean MMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
        private static long MMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
        private static int MMS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
        
        public static final String ENABLE_NOTIFICATIONS_KEY = "enable-notifications";
        public static final String NOTIFICATION_SOUND_KEY = "notification-sound";
        public static final String NOTIFICATION_VIBRATION_KEY = "notification-vibration";
        public static final String NOTIFICATION_VIBRATION_PATTERN_KEY = "notification-vibration-pattern";
        public static final String NOTIFICATION_LED_COLOR_KEY = "notification-led-color";
        public static final String NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY = "notification-dont-notify-original-event";
        public static final String NOTIFICATION_REPEATS_INTERVAL_KEY = "notification-repeats-interval";
        public static final String NOTIFICATION_REPEATS_COUNT_KEY = "notification-repeats-count";
        
        /**
         * One of the three type strings; it serves both as the key prefix and as the selector for
         * defaults.
         */
        private final String iType;
        
        private NotificationSettings(String type) {
            iType = type;
        }
    
        /**
         * Returns the boxed default for this instance's type and the given identifier, and null
         * for any type or identifier that matches none. The boolean, long and int getters cast
         * that value and unbox it, so with a type other than missed-calls, sms or mms they throw
         * NullPointerException. The String getters pass the null on as their default.
         */
        private Object getDefaultValue(String identifier) {
            if (MISSED_CALLS_TYPE.equals(iType)) {
                if (ENABLE_NOTIFICATIONS_KEY.equals(identifier)) {
                    return ENABLE_MISSED_CALLS_NOTIFICATIONS_DEFAULT;
                } else if (NOTIFICATION_SOUND_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_SOUND_DEFAULT; 
                } else if (NOTIFICATION_VIBRATION_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_VIBRATION_DEFAULT;
                } else if (NOTIFICATION_VIBRATION_PATTERN_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
                } else if (NOTIFICATION_LED_COLOR_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_LED_COLOR_DEFAULT;
                } else if (NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
                } else if (NOTIFICATION_REPEATS_INTERVAL_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
                } else if (NOTIFICATION_REPEATS_COUNT_KEY.equals(identifier)) {
                    return MISSED_CALLS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
                }
            } else if (SMS_TYPE.equals(iType)) {
                if (ENABLE_NOTIFICATIONS_KEY.equals(identifier)) {
                    return ENABLE_SMS_NOTIFICATIONS_DEFAULT;
                } else if (NOTIFICATION_SOUND_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_SOUND_DEFAULT; 
                } else if (NOTIFICATION_VIBRATION_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_VIBRATION_DEFAULT;
                } else if (NOTIFICATION_VIBRATION_PATTERN_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
                } else if (NOTIFICATION_LED_COLOR_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_LED_COLOR_DEFAULT;
                } else if (NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
                } else if (NOTIFICATION_REPEATS_INTERVAL_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
                } else if (NOTIFICATION_REPEATS_COUNT_KEY.equals(identifier)) {
                    return SMS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
                }
            } else if (MMS_TYPE.equals(iType)) {
                if (ENABLE_NOTIFICATIONS_KEY.equals(identifier)) {
                    return ENABLE_MMS_NOTIFICATIONS_DEFAULT;
                } else if (NOTIFICATION_SOUND_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_SOUND_DEFAULT; 
                } else if (NOTIFICATION_VIBRATION_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_VIBRATION_DEFAULT;
                } else if (NOTIFICATION_VIBRATION_PATTERN_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT;
                } else if (NOTIFICATION_LED_COLOR_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_LED_COLOR_DEFAULT;
                } else if (NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT;
                } else if (NOTIFICATION_REPEATS_INTERVAL_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT;
                } else if (NOTIFICATION_REPEATS_COUNT_KEY.equals(identifier)) {
                    return MMS_NOTIFICATION_REPEATS_COUNT_DEFAULT;
                }
            }
            return null;
        }
        
        public String getType() {
            return iType;
        }
        
        /**
         * Prefixes the identifier with the type: type "sms" and NOTIFICATION_SOUND_KEY give
         * "sms-notification-sound". A repeats-count key built this way ends in "-repeats-count",
         * which is the suffix that upgrade removes for versions below 2.0.
         */
        public String getKey(String identifier) {
            return String.format("%s-%s", getType(), identifier);
        }
        
        public boolean isEnabled() {
            // Reads the stored flag and falls back to the resource default for this type when the
            // key was never written.
            return getBoolean(getKey(ENABLE_NOTIFICATIONS_KEY), (Boolean) getDefaultValue(ENABLE_NOTIFICATIONS_KEY)); 
        }

        public void setEnabled(boolean enabled) {
            putBoolean(getKey(ENABLE_NOTIFICATIONS_KEY), enabled);
        } 
        
        public String getSound() {
            // The sound default is null for all three types, so this returns null until setSound
            // stores a value.
            return getString(getKey(NOTIFICATION_SOUND_KEY), (String) getDefaultValue(NOTIFICATION_SOUND_KEY)); 
        }
        
        public void setSound(String sound) {
            putString(getKey(NOTIFICATION_SOUND_KEY), sound);
        }

        public String getVibration() {
            return getString(getKey(NOTIFICATION_VIBRATION_KEY), (String) getDefaultValue(NOTIFICATION_VIBRATION_KEY));
        }

        public void setVibration(String vibration_type) {
            putString(getKey(NOTIFICATION_VIBRATION_KEY), vibration_type);
        }
        
        public String getVibrationPattern() {
            return getString(getKey(NOTIFICATION_VIBRATION_PATTERN_KEY), (String) getDefaultValue(NOTIFICATION_VIBRATION_PATTERN_KEY));
        }

        public void setVibrationPattern(String pattern) {
            putString(getKey(NOTIFICATION_VIBRATION_PATTERN_KEY), pattern);
        }
        
        public long[] getPlayableVibrationPattern() {
            // Splits the stored or default pattern on the separator and passes the pieces to
            // StringUtilities.toLongs. It needs initialize to have set the separator, because
            // String.split throws NullPointerException on null, and it needs a pattern that is not
            // null.
            return StringUtilities.toLongs(getVibrationPattern().split(VIBRATION_PATTERN_VALUES_SEPARATOR));
        }

        public boolean shouldVibrate() {
            boolean result;
            // A stored value takes precedence; when none is stored, the resource default for this
            // type is used.
            String type = getVibration();
            if (VIBRATION_TYPE_ALWAYS_VIBRATE.equals(type)) result = true;
            else if (VIBRATION_TYPE_NO_VIBRATE.equals(type)) result = false;
            else {
                // Reached for use-system-settings and for any other or null value. A silent ringer
                // gives false and a vibrate ringer gives true. A normal ringer follows the system
                // "vibrate_when_ringing" value, with 0 assumed when that value is absent.
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode == AudioManager.RINGER_MODE_SILENT) result = false;
                else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) result = true;
                else result = (Settings.System.getInt(getContext().getContentResolver(), "vibrate_when_ringing", 0) == 1);
            }
            return result;
        }

        public String getLedColor() {
            return getString(getKey(NOTIFICATION_LED_COLOR_KEY), (String) getDefaultValue(NOTIFICATION_LED_COLOR_KEY));
        }
        
        public void setLedColor(String led_color) {
            putString(getKey(NOTIFICATION_LED_COLOR_KEY), led_color);
        }
        
        /**
         * Negates the stored "don't notify" flag, so a stored or default true makes this return
         * false.
         */
        public boolean isNotifyingFirstEvent() {
            return !getBoolean(getKey(NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY), (Boolean) getDefaultValue(NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY));
        }
        
        public void setNotifyFirstEvent(boolean notify_first_event) {
            // The stored flag is the negated form ("don't notify")
            putBoolean(getKey(NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_KEY), !notify_first_event);
        }
        
        public long getRepeatsInterval() {
            return getLong(getKey(NOTIFICATION_REPEATS_INTERVAL_KEY), (Long) getDefaultValue(NOTIFICATION_REPEATS_INTERVAL_KEY));
        }
        
        public void setRepeatsInterval(long interval) {
            putLong(getKey(NOTIFICATION_REPEATS_INTERVAL_KEY), interval);
        }
        
        public boolean isRepeatingUntilAllRead() {
            // True only for a strictly negative stored count. setRepeatsCount(true, 0) stores 0,
            // so this then reads false.
            return (getInteger(getKey(NOTIFICATION_REPEATS_COUNT_KEY), (Integer) getDefaultValue(NOTIFICATION_REPEATS_COUNT_KEY)) < 0); 
        }
        
        public int getRepeatsCount() {
            // Drops the sign that carries the until-all-read mode: a stored -3 gives 3. Math.abs
            // leaves Integer.MIN_VALUE negative, and that is what setRepeatsCount(true,
            // Integer.MIN_VALUE) stores, because -Integer.MIN_VALUE overflows back to itself.
            return Math.abs(getInteger(getKey(NOTIFICATION_REPEATS_COUNT_KEY), (Integer) getDefaultValue(NOTIFICATION_REPEATS_COUNT_KEY))); 
        }
        
        // A negative stored count means "repeat until all events are read"
        public void setRepeatsCount(boolean repeats_until_all_read, int count) {
            // Example: (true, 3) stores -3 and (false, 3) stores 3. A negative count flips the
            // meaning, since (false, -3) reads back as until-all-read with a count of 3.
            putInteger(getKey(NOTIFICATION_REPEATS_COUNT_KEY), (repeats_until_all_read?(-count):count));
        }
        
        /**
         * Builds a new instance on each call. Instances hold only the type, so two instances for
         * the same type see the same stored values.
         */
        public static NotificationSettings getInstance(String type) {
            return new NotificationSettings(type);
        }
    }
    
    /**
     * Settings of one widget, keyed by its integer id. Registered ids live as decimal strings in
     * the set stored under WIDGETS_IDS_KEY. Each widget's type and hide-label flag live under
     * "widget-type-<id>" and "hide-label-<id>". Unlike NotificationSettings, an instance copies
     * both values when it is built, so it does not see later writes.
     */
    public static class WidgetSettings {
        /**
         * The first three values equal the NotificationSettings type strings; TYPE_AS_SMS_MMS has
         * no NotificationSettings counterpart.
         */
        public static final String TYPE_AS_MISSED_CALLS = "missed-calls";
        public static final String TYPE_AS_SMS = "sms";
        public static final String TYPE_AS_MMS = "mms";
        public static final String TYPE_AS_SMS_MMS = "sms-mms";
        
        private static final String WIDGETS_IDS_KEY = "widgets-ids";
        
        private static final String TYPE_KEY = "widget-type";
        private static final String HIDE_LABEL_KEY = "hide-label";
        
        private String iType;
        private boolean iHideLabel;
        private final int iId;
        
        /**
         * Loads a widget that is already stored; a missing type falls back to missed-calls and a
         * missing flag to a visible label.
         */
        private WidgetSettings(int id) {
            iId = id;
            iType = getString(getKey(TYPE_KEY), TYPE_AS_MISSED_CALLS);
            iHideLabel = getBoolean(getKey(HIDE_LABEL_KEY), false);
        }
        
        /**
         * Writes the type and the flag at once, each with its own commit; it leaves the id set
         * alone, and create updates that set before calling this.
         */
        private WidgetSettings(int id, String type, boolean hide_label) {
            iId = id;
            iType = type; 
            putString(getKey(TYPE_KEY), type);
            iHideLabel = hide_label;
            putBoolean(getKey(HIDE_LABEL_KEY), hide_label);
        }
    
        /**
         * Appends the id: TYPE_KEY with id 42 gives "widget-type-42". delete and exists build the
         * same keys by hand, so this format must stay in step with them.
         */
        private String getKey(String identifier) {
            return String.format("%s-%d", identifier, iId);
        }
        
        public int getIcon() {
            int result;
            // Any type other than the first three, including sms-mms or an unknown value, maps to
            // the last icon; getLabel checks in the same order.
            if (TYPE_AS_MISSED_CALLS.equals(iType)) result = R.drawable.ic_launcher_phone;
            else if (TYPE_AS_SMS.equals(iType)) result = R.drawable.ic_launcher_sms;
            else if (TYPE_AS_MMS.equals(iType)) result = R.drawable.ic_launcher_mms;
            else result = R.drawable.ic_launcher_sms_mms;
            return result;
        }
        
        public int getLabel() {
            int result;
            if (TYPE_AS_MISSED_CALLS.equals(iType)) result = R.string.missed_calls_widget_type;
            else if (TYPE_AS_SMS.equals(iType)) result = R.string.sms_widget_type;
            else if (TYPE_AS_MMS.equals(iType)) result = R.string.mms_widget_type;
            else result = R.string.sms_mms_widget_type;
            return result;
        }
        
        public int getId() {
            return iId;
        }
        
        public String getType() {
            return iType;
        }
        
        public boolean isLabelVisible() {
            return !iHideLabel;
        }

        /**
         * Returns a loaded instance only when the id is in the registered set. Otherwise, or when
         * no set is stored, it returns null, even if type or flag keys exist for that id.
         */
        public static WidgetSettings get(int id) {
            WidgetSettings result = null;
            Set<String> ids = getStrings(WIDGETS_IDS_KEY, null);
            String id_as_string = Integer.toString(id);
            if (ids != null) {
                for (String value : ids) {
                    if (value.equals(id_as_string)) {
                        result = new WidgetSettings(id);
                        break;
                    }
                }
            }
            return result;
        }
        
        public static WidgetSettings create(int id, String type, boolean hide_label) {
            WidgetSettings result = null;
            // Id 0 is refused: the method returns null and writes nothing. For other ids, the id
            // is added to the set if it is absent, and the type and flag are written either way,
            // so calling again for a registered id overwrites its settings.
            if (id != 0) {
                Set<String> ids = getStrings(WIDGETS_IDS_KEY, null);
                // The set returned by the preferences must not be modified in place
                ids = (ids == null) ? new HashSet<String>() : new HashSet<String>(ids);
                String id_as_string = Integer.toString(id);
                if (! ids.contains(id_as_string)) {
                    ids.add(id_as_string);
                    putStrings(WIDGETS_IDS_KEY, ids);
                }
                result = new WidgetSettings(id, type, hide_label);
            }
            return result;
        }
        
        public static void delete(int id) {
            Set<String> ids = getStrings(WIDGETS_IDS_KEY, null);
            String id_as_string = Integer.toString(id);
            if (ids != null) {
                // Copied before removal for the same reason as in create; removing an id that is
                // absent leaves the set unchanged but still rewrites it.
                ids = new HashSet<String>(ids);
                ids.remove(id_as_string);
                putStrings(WIDGETS_IDS_KEY, ids);
            }
            // The per-widget keys are removed even when the id was never registered.
            removeKey(String.format("%s-%d", TYPE_KEY, id));
            removeKey(String.format("%s-%d", HIDE_LABEL_KEY, id));
        }
        
        /**
         * True when any registered widget stores exactly this type; it reads the stored strings,
         * not instances. A null type throws NullPointerException once at least one id is
         * registered, because equals is called on it.
         */
        public static boolean exists(String type) {
            boolean result = false;
            Set<String> ids = getStrings(WIDGETS_IDS_KEY, null);
            if (ids != null) {
                for (String id : ids) {
                    if (type.equals(getString(String.format("%s-%s", TYPE_KEY, id), null))) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Version number of the stored data. initialize runs upgrade when the stored number is lower
     * and then writes this one.
     */
    private static final String VERSION_KEY = "version";
    private static final float VERSION_VALUE = 2.1f;
    
    /**
     * Shared by getPreferences and by shouldVibrate. It is null until initialize, so any earlier
     * preference access passes null to PreferenceManager.
     */
    private static Context iContext = null;
    
    private static Context getContext() {
        return iContext;
    }
    
    /**
     * Returns an editor holding the removals needed to bring data from the given version up to
     * VERSION_VALUE, or null when no step applies. It never commits and leaves that to initialize,
     * which is why the commit lint warning is suppressed. Steps run in ascending order: from 1.5
     * both run, from 2.0 only the second runs, and from 2.1 neither runs.
     */
    @SuppressLint("CommitPrefEdits")
    private static SharedPreferences.Editor upgrade(SharedPreferences preferences, float version) {
        SharedPreferences.Editor editor = null;
        if (version < 2.0f) {
            if (editor == null) editor = preferences.edit();
            // Removals are only queued in the editor until commit, so they do not disturb
            // iteration over the keys from getAll. Each key ending in -repeats-count is removed,
            // which covers all three NotificationSettings repeat-count keys, so those counts fall
            // back to the resource defaults.
            for (String k : preferences.getAll().keySet()) {
                if (k.endsWith("-repeats-count")) editor.remove(k);
            }
        }
        if (version < 2.1f) {
            if (editor == null) editor = preferences.edit();
            editor.remove("cookies-consent-obtained");
        }
        return editor;
    }
    
    /**
     * Fills every resource-based default and option array from the stored context. initialize
     * calls this on each run, so the values follow the current resources. Boolean.parseBoolean
     * yields false for any text other than "true" in any case. Long.parseLong and Integer.parseInt
     * throw NumberFormatException on non-numeric resources.
     */
    private static void initializeConstants() {
        Context context = getContext();
        
        ENABLE_DONT_DISTURB_PERIODS_DEFAULT = Boolean.parseBoolean(context.getString(R.string.enable_dont_disturb_periods_default));
        DONT_DISTURB_PERIOD_START_DEFAULT = Long.parseLong(context.getString(R.string.dont_disturb_period_start_default));
        DONT_DISTURB_PERIOD_END_DEFAULT = Long.parseLong(context.getString(R.string.dont_disturb_period_end_default));
        
        VIBRATION_TYPES_VALUES   = new String[] {
                VIBRATION_TYPE_ALWAYS_VIBRATE, VIBRATION_TYPE_NO_VIBRATE, VIBRATION_TYPE_USE_SYSTEM_SETTINGS
        };
        VIBRATION_TYPES_DESCRIPTIONS = new String[] {
                context.getString(R.string.always_vibrate), context.getString(R.string.no_vibrate), context.getString(R.string.use_system_settings)
        };
        
        VIBRATION_PATTERN_VALUES = context.getResources().getStringArray(R.array.vibration_pattern_values);
        VIBRATION_PATTERN_DESCRIPTIONS = context.getResources().getStringArray(R.array.vibration_patterns);
        VIBRATION_PATTERN_VALUES_SEPARATOR = context.getString(R.string.vibration_pattern_values_separator);
        
        // Only the order matters here, because each index must match the description list below.
        LED_COLOR_VALUES   = new String[] {
                NO_LED, "0000FF", "00FFFF", "FF00FF", "FF0000", "00FF00", "FFFF00", "FFFFFF", "000000"
        };
        LED_COLOR_DESCRIPTIONS   = new String[] {
                context.getString(R.string.led_color_noled), context.getString(R.string.led_color_blue),
                context.getString(R.string.led_color_light_blue), context.getString(R.string.led_color_purple),
                context.getString(R.string.led_color_red), context.getString(R.string.led_color_green),
                context.getString(R.string.led_color_yellow),  context.getString(R.string.led_color_white),
                context.getString(R.string.led_color_gray)
        };
        
        NotificationSettings.ENABLE_MISSED_CALLS_NOTIFICATIONS_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.missed_calls_enable_notifications_default));
        NotificationSettings.MISSED_CALLS_NOTIFICATION_SOUND_DEFAULT = null;
        NotificationSettings.MISSED_CALLS_NOTIFICATION_VIBRATION_DEFAULT =
            context.getString(R.string.missed_calls_notification_vibration_default);
        NotificationSettings.MISSED_CALLS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT =
            context.getString(R.string.missed_calls_notification_vibration_pattern_default);
        NotificationSettings.MISSED_CALLS_NOTIFICATION_LED_COLOR_DEFAULT =
            context.getString(R.string.missed_calls_notification_led_color_default);
        NotificationSettings.MISSED_CALLS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.missed_calls_notification_dont_notify_original_event_default));
        NotificationSettings.MISSED_CALLS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT =
            Long.parseLong(context.getString(R.string.missed_calls_notification_repeats_interval_default));
        NotificationSettings.MISSED_CALLS_NOTIFICATION_REPEATS_COUNT_DEFAULT =
            Integer.parseInt(context.getString(R.string.missed_calls_notification_repeats_count_default));
            
        NotificationSettings.ENABLE_SMS_NOTIFICATIONS_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.sms_enable_notifications_default));
        NotificationSettings.SMS_NOTIFICATION_SOUND_DEFAULT = null;
        NotificationSettings.SMS_NOTIFICATION_VIBRATION_DEFAULT = context.getString(R.string.sms_notification_vibration_default);
        NotificationSettings.SMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT = context.getString(R.string.sms_notification_vibration_pattern_default);
        NotificationSettings.SMS_NOTIFICATION_LED_COLOR_DEFAULT = context.getString(R.string.sms_notification_led_color_default);
        NotificationSettings.SMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.sms_notification_dont_notify_original_event_default));
        NotificationSettings.SMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT =
            Long.parseLong(context.getString(R.string.sms_notification_repeats_interval_default));
        NotificationSettings.SMS_NOTIFICATION_REPEATS_COUNT_DEFAULT =
            Integer.parseInt(context.getString(R.string.sms_notification_repeats_count_default));
            
        NotificationSettings.ENABLE_MMS_NOTIFICATIONS_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.mms_enable_notifications_default));
        NotificationSettings.MMS_NOTIFICATION_SOUND_DEFAULT = null;
        NotificationSettings.MMS_NOTIFICATION_VIBRATION_DEFAULT = context.getString(R.string.mms_notification_vibration_default);
        NotificationSettings.MMS_NOTIFICATION_VIBRATION_PATTERN_DEFAULT = context.getString(R.string.mms_notification_vibration_pattern_default);
        NotificationSettings.MMS_NOTIFICATION_LED_COLOR_DEFAULT = context.getString(R.string.mms_notification_led_color_default);
        NotificationSettings.MMS_NOTIFICATION_DONT_NOTIFY_ORIGINAL_EVENT_DEFAULT =
            Boolean.parseBoolean(context.getString(R.string.mms_notification_dont_notify_original_event_default));
        NotificationSettings.MMS_NOTIFICATION_REPEATS_INTERVAL_DEFAULT =
            Long.parseLong(context.getString(R.string.mms_notification_repeats_interval_default));
        NotificationSettings.MMS_NOTIFICATION_REPEATS_COUNT_DEFAULT =
            Integer.parseInt(context.getString(R.string.mms_notification_repeats_count_default));
    }
    
    /**
     * Must run before any other member here that touches preferences or defaults. The context is
     * stored first because getPreferences and initializeConstants both read it.
     */
    public static void initialize(Context context) {
        iContext = context;

        SharedPreferences preferences = getPreferences();
        initializeConstants();

        // Exact float comparison works because the same 2.1f literal is both written and read
        // back. A missing version reads as 0 and runs every upgrade step. A stored version above
        // the current one skips upgrade and is simply overwritten.
        if (preferences.getFloat(VERSION_KEY, 0f) != VERSION_VALUE) {
            SharedPreferences.Editor editor = null;
            if (preferences.getFloat(VERSION_KEY, 0f) < VERSION_VALUE) editor = upgrade(preferences, preferences.getFloat(VERSION_KEY, 0f));
            if (editor == null) editor = preferences.edit();
            editor.putFloat(VERSION_KEY, VERSION_VALUE);
            // The upgrade removals and the new version number are written together in this single
            // synchronous commit.
            editor.commit();
        }
    }
    
    public static SharedPreferences getPreferences() {
        // Looked up on each call rather than cached, always from the stored context.
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }
    
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    } 
    
    /**
     * Read-once value: the key is removed right after reading, so a second call returns defValue.
     * The other getOneTime methods work the same way for their types.
     */
    public static boolean getOneTimeBoolean(String key, boolean defValue) {
        boolean result = getBoolean(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    } 
    
    public static void putBoolean(String key, boolean value) {
        // Each put method opens its own editor and commits synchronously, so a run of puts means
        // one write per call.
        getPreferences().edit().putBoolean(key, value).commit();
    }
    
    public static int getInteger(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
    
    public static int getOneTimeInteger(String key, int defValue) {
        int result = getInteger(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    }
    
    public static void putInteger(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }
    
    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }
    
    public static long getOneTimeLong(String key, long defValue) {
        long result = getLong(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    }
    
    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }
    
    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
    
    public static String getOneTimeString(String key, String defValue) {
        String result = getString(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    }
    
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
    
    /**
     * A null defValue lets callers tell a key that was never written from an empty set.
     */
    public static Set<String> getStrings(String key, Set<String> defValue) {
        return getPreferences().getStringSet(key, defValue);
    }
    
    public static Set<String> getOneTimeStrings(String key, Set<String> defValue) {
        Set<String> result = getStrings(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    }
    
    /**
     * The given set replaces the stored one as a whole; WidgetSettings always passes a fresh
     * HashSet.
     */
    public static void putStrings(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).commit();
    }
    
    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }
    
    public static float getOneTimeFloat(String key, float defValue) {
        float result = getFloat(key, defValue);
        getPreferences().edit().remove(key).commit();
        return result;
    } 
    
    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }
    
    public static boolean hasKey(String key) {
        return getPreferences().contains(key);
    }
    
    public static void removeKey(String key) {
        getPreferences().edit().remove(key).commit();
    }
    
    /**
     * Returns the stored version as text, such as "2.1" from Float.toString, or the current
     * VERSION_VALUE when none is stored; the lookup goes through the context given to initialize.
     */
    public static String getPreferencesVersion(Context context) {
        return Float.toString(getPreferences().getFloat(VERSION_KEY, VERSION_VALUE));
    }
}
