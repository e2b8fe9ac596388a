/*
 * Static helpers keep app settings in one private SharedPreferences file named by PREFERENCE_KEY:
 * typed getters and setters for boolean, int, string, float, and a string map stored as JSON
 * through Gson, plus locale load and save through LocaleLoader. Every setter uses commit, which
 * writes synchronously before returning, and each getter falls back to a fixed default (false, 0,
 * empty string, 1.0f) unless a default is passed. The class also holds app-wide flags and scale
 * values, a lazily chosen IR transmit id, and the intent filter for the battery broadcast action.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Settings {
	private static final Logger logger = Logger.getLogger(Settings.class.toString());

	public static final boolean IS_ENABLE_BOOTLOADER = false;
	public static boolean IS_HIGH_END_DEVICE = true;
	public static APP_STORE appStoreType = APP_STORE.GOOGLE_PLAY;
	public static final boolean IS_ENABLE_GRAPHICSQUALTITYSETTING = true;
	public static final boolean IS_EXPIRY_DATE_EXIST = false;
	public static final String expiryDateString = "04/04/2014";
	public static final DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	public static final String BROADCAST_BATTERY = "com.cyvetro.lumi.battery";

	/**
	 * -1 marks the id as not yet generated; see getMyIRTransmitId.
	 */
	private static int myIRTransmitId = -1;

	public static final float MIN_AUTO_SCALE_RATIO_THREHOLD = 0.1f; // 10%
	public static float developmentScaleRatio = 4.054686f;

	public static final float DEFAULT_SCALE_RATIO = 1.0f;
	public static float scaleRatio = DEFAULT_SCALE_RATIO;
	public static float density = 1;

	public static boolean isSetFlurryActivated = false;
	public static String FlurryProductActivation = "MipProductActivation";
	public static String FlurryUARTActivation = "MipHackerUartUsed";

	public static final String SETTINGS_HIGHEST_SCORE = "SETTINGS_HIGHEST_SCORE";
	public static final String SETTINGS_FIRST_LAUNCH = "SETTINGS_FIRST_LAUNCH";
	private static final String SETTINGS_LOCALE = "SETTINGS_LOCALE";
	public static final	String	SETTINGS_DRIVE_SPEED	=	"DRIVESPEED";
	public static final	String	SETTINGS_TURN_SPEED		=	"TURNSPEED";

	public static enum APP_STORE {
		GOOGLE_PLAY,
		AMAZON,
		OTHERS,
	};

	static private final boolean IS_DEBUG = false;
	static public boolean isDebug() {
		return IS_DEBUG;
	}

	/**
	 * Matches the build manufacturer against a fixed name ignoring case; a null manufacturer gives
	 * false.
	 */
	public static boolean isAmazonDevice() {
		String manufacturer = Build.MANUFACTURER;

		return manufacturer != null && manufacturer.equalsIgnoreCase("Amazon");
	}

	/**
	 * Loads the current selected locale from preference
	 *
	 * @param context
	 *            The application context instance
	 */
	public static void loadLocale(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// With no saved alias the English alias is used, and the alias is mapped back to a locale
		// before LocaleLoader applies it.
		LocaleLoader.getInstance().setLocale(
		        LocaleLoader.Locales.getLocale(pref.getString(SETTINGS_LOCALE, LocaleLoader.Locales.EN.alias)));

		logger.log(Level.INFO, String.format("loadLocale - %s", LocaleLoader.getInstance().getAlias()));
	}

	/**
	 * Saves current selected locale into preference
	 *
	 * @param context
	 *            The application context instance
	 */
	public static void saveLocale(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SETTINGS_LOCALE, LocaleLoader.getInstance().getAlias());
		editor.commit();

		logger.log(Level.INFO, String.format("saveLocale - %s", LocaleLoader.getInstance().getAlias()));
	}

	/**
	 * Gets the randomly generated id for Lumi IR remote
	 *
	 * @return The randomly generated id as phone id
	 */
	public static int getMyIRTransmitId() {
		// Generated once per process and kept only in memory, so a new id is picked on each app
		// start. abs of a random int, taken modulo 255, gives 0 to 254; for example 1000 gives
		// 1000 % 255 = 235.
		if (myIRTransmitId == -1) {
			Random rand = new Random(System.currentTimeMillis());
			myIRTransmitId = Math.abs(rand.nextInt()) % 255;
		}

		return myIRTransmitId;
	}

	// / <summary>
	// / Helper method to save a boolean setting
	// / </summary>
	// / <param name="context">
	// / A Context of the application package implementing access to the
	// / Preference store
	// / </param>
	// / <param name="key">
	// / The name of the setting to modify
	// / </param>
	// / <param name="value">
	// / The new value for the setting
	// / </param>
	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}

	// / <summary>
	// / Helper method used to query whether or not a boolean setting option
	// / has been set
	// / </summary>
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// An unset key reads as false.
		return pref.getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	// / <summary>
	// / Helper method to save a Integer setting
	// / </summary>
	public static void setInteger(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInteger(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// An unset key reads as 0.
		return pref.getInt(key, 0);
	}

	// / <summary>
	// / Helper method to save a string setting
	// / </summary>
	public static void setString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// An unset key reads as an empty string, not null.
		return pref.getString(key, "");
	}

	public static void setFloat(Context context, String key, float value) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putFloat(key, value);
		editor.commit();
	}

	public static float getFloat(Context context, String key) {
		// The default is 1.0f, so LumiConfig.loadSpeed gets 1.0 for a drive or turn speed that was
		// never saved.
		return getFloat(context, key, 1.0f);
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return pref.getFloat(key, defaultValue);
	}

	/**
	 * Stores the map as a JSON string under the key, so it must be read back with getHashmap
	 * rather than getString parsing.
	 */
	public static void setHashmap(Context context, String key, HashMap<String, String> table) {
		Gson gson = new Gson();
		String hashmapString = gson.toJson(table);

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, hashmapString);
		editor.commit();
	}

	public static HashMap<String, String> getHashmap(Context context, String key) {
		Gson gson = new Gson();
		// An absent key yields an empty string, which is handed to Gson as the JSON text.
		String hashmapString = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(key, "");

		// The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
		// runtime, so Gson builds that exact map type.
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		HashMap<String, String> hashmap = gson.fromJson(hashmapString, type);

		return hashmap;
	}

	/**
	 * Matches only the app's own battery action string, for receivers of that broadcast.
	 */
	public static IntentFilter getBatteryIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Settings.BROADCAST_BATTERY);

		return intentFilter;
	}

	private static final String PREFERENCE_KEY = "RMS";
}
