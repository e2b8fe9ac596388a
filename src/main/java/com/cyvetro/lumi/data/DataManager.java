/*
 * Lazily created singleton holding the app's data, which load must fill before any getter is used;
 * until then the getters return null or 0. load first derives the timeline's pixels per second
 * from the screen density. It then parses the JSON files and collects the actions that are present
 * into read-only lists in a fixed order. Finally it stamps every action with its total duration
 * and bar length. Free-flight actions get lengths too, but no list of them is kept, so they are
 * reached through getFreeFlight.
 */
package com.cyvetro.lumi.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the app's data, parsed with Gson from assets/data: one JSON file per data class. The
 * action lists are built once, so an action's index in them stays the same while the app runs.
 */
public class DataManager {

	private static final String DATA_FOLDER = "data/";

	/**
	 * Timeline pixels per second at density 1. The timeline steps by a tenth of a second, so the
	 * width is kept a multiple of 10, from 10 to 90.
	 */
	private static final int ONE_SECOND_DP = 40;
	private static final int MAX_ONE_SECOND_WIDTH = 90;

	/**
	 * Created on the first getInstance call; the constructor is protected, so other code gets the
	 * object only through getInstance.
	 */
	private static DataManager instance = null;

	private boolean isLoaded = false;
	private Trick trick;
	private Led led;
	private LumiToTheBeat lumiToTheBeat;
	private FreeFlight freeFlight;
	private Tutorial tutorial;

	private List<StuntAction> trickActionList;
	private List<StuntAction> ledActionList;
	private List<StuntAction> lumiToTheBeatActionList;

	/**
	 * Both widths are set by load and stay 0 before it.
	 */
	private int oneSecondWidth;
	private int minBarWidth;

	protected DataManager() {
	}

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Parses the data files. The data does not change while the app runs, so only the first call
	 * does the work.
	 */
	public void load(Context context) {
		if (isLoaded) {
			return;
		}

		// The density-scaled width is rounded to a multiple of 10, then clamped to 10..90. Density
		// 1.5 gives round(6) * 10 = 60, and minBarWidth becomes 30. Density 2.625 gives
		// round(10.5) * 10 = 110, clamped to 90.
		int width = Math.round(context.getResources().getDisplayMetrics().density * ONE_SECOND_DP / 10f) * 10;
		oneSecondWidth = Math.max(10, Math.min(MAX_ONE_SECOND_WIDTH, width));
		// Half a second, so that a bar of one repetition can always shrink back to one second.
		minBarWidth = oneSecondWidth / 2;

		Gson gson = new Gson();
		// A missing or unreadable file throws IllegalStateException out of load before isLoaded is
		// set, so a later call tries the whole load again.
		trick = read(context, gson, "trick.json", Trick.class);
		led = read(context, gson, "led.json", Led.class);
		lumiToTheBeat = read(context, gson, "lumitothebeat.json", LumiToTheBeat.class);
		freeFlight = read(context, gson, "freeflight.json", FreeFlight.class);
		tutorial = read(context, gson, "tutorial.json", Tutorial.class);

		// This order fixes each action's index in getTrickStuntIndex; inserting an action in the
		// middle shifts the index of every action after it.
		trickActionList = listOf(trick.getDance_trick_01(), trick.getDance_trick_02(), trick.getDance_trick_03(),
				trick.getDance_trick_04(), trick.getDance_trick_05(), trick.getDance_trick_06(), trick.getDance_trick_07(),
				trick.getDance_trick_10(), trick.getDance_trick_11(), trick.getDance_trick_12(), trick.getDance_trick_13(),
				trick.getDance_trick_14(), trick.getDance_trick_15(), trick.getDance_trick_16(), trick.getDance_trick_17(),
				trick.getDance_trick_18(), trick.getDance_trick_19(), trick.getDance_trick_20(), trick.getDance_trick_21(),
				trick.getDance_trick_22(), trick.getDance_trick_23(), trick.getDance_trick_24(), trick.getDance_trick_25());
		ledActionList = listOf(led.getDance_trick_led_01(), led.getDance_trick_led_02(), led.getDance_trick_led_03(),
				led.getDance_trick_led_04(), led.getDance_trick_led_05(), led.getDance_trick_led_06(), led.getDance_trick_led_07(),
				led.getDance_trick_led_8(), led.getDance_trick_led_9(), led.getDance_trick_led_10(), led.getDance_trick_led_11());
		lumiToTheBeatActionList = listOf(lumiToTheBeat.getLumitothebeat_trick_01_1(), lumiToTheBeat.getLumitothebeat_trick_01_2(),
				lumiToTheBeat.getLumitothebeat_trick_01_3());
		List<StuntAction> freeFlightActionList = listOf(freeFlight.getFreeflight_trick_01(), freeFlight.getFreeflight_trick_02(),
				freeFlight.getFreeflight_trick_03(), freeFlight.getFreeflight_trick_04(), freeFlight.getFreeflight_trick_05(),
				freeFlight.getFreeflight_trick_06(), freeFlight.getFreeflight_trick_07(), freeFlight.getFreeflight_trick_08());

		// Lengths use oneSecondWidth, so they must be computed after it is set above.
		computeLengths(trickActionList);
		computeLengths(ledActionList);
		computeLengths(lumiToTheBeatActionList);
		computeLengths(freeFlightActionList);

		isLoaded = true;
	}

	private <T> T read(Context context, Gson gson, String fileName, Class<T> dataClass) {
		// try-with-resources closes the asset stream even when Gson fails, and the text is decoded
		// as UTF-8.
		try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FOLDER + fileName), "UTF-8")) {
			return gson.fromJson(reader, dataClass);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + DATA_FOLDER + fileName, e);
		}
	}

	/**
	 * Keeps the given order and leaves out actions whose key was missing from the file.
	 */
	private List<StuntAction> listOf(StuntAction... actions) {
		List<StuntAction> list = new ArrayList<StuntAction>();
		for (StuntAction action : actions) {
			if (action != null) {
				list.add(action);
			}
		}
		// Read-only, so callers cannot reorder the list and change the indexes the getters report.
		return Collections.unmodifiableList(list);
	}

	/**
	 * totalActionDuration is the sum of every step's duration and cool-down, in seconds.
	 * actionLength is the bar width of one repetition in px, from the same int-truncated sum that
	 * ActionView.setStuntAction uses.
	 */
	private void computeLengths(List<StuntAction> actionList) {
		for (StuntAction action : actionList) {
			float totalDuration = 0;
			int duration = 0;
			// An action without a sequence list gets a duration of 0 and a bar length of 0.
			if (action.getSequenceList() != null) {
				for (StuntAction.Sequence sequence : action.getSequenceList()) {
					totalDuration += sequence.getActionDuration() + sequence.getActionColdDown();
					// Truncation applies after each addition. With two steps of 1.5 s plus a 0.5 s
					// cool-down, totalDuration is 4.0 but duration goes 1, then 2, so at 60 px per
					// second actionLength is 120.
					duration = (int) ((int) (duration + sequence.getActionDuration()) + sequence.getActionColdDown());
				}
			}
			action.setTotalActionDuration(totalDuration);
			action.setActionLength(oneSecondWidth * duration);
		}
	}

	public FreeFlight getFreeFlight() {
		return freeFlight;
	}

	public Tutorial getTutorial() {
		return tutorial;
	}

	public List<StuntAction> getTrickActionList() {
		return trickActionList;
	}

	public List<StuntAction> getLedActionList() {
		return ledActionList;
	}

	public List<StuntAction> getLumiToTheBeatActionList() {
		return lumiToTheBeatActionList;
	}

	/**
	 * Index of the action in getTrickActionList, matched by identity; -1 for an action not in it.
	 */
	public int getTrickStuntIndex(StuntAction stuntAction) {
		return trickActionList.indexOf(stuntAction);
	}

	/**
	 * Same lookup as getTrickStuntIndex, in the LED list; returns -1 for an action not in it.
	 */
	public int getLedStuntIndex(StuntAction stuntAction) {
		return ledActionList.indexOf(stuntAction);
	}

	public int getOneSecondWidth() {
		return oneSecondWidth;
	}

	public int getMinBarWidth() {
		return minBarWidth;
	}
}
