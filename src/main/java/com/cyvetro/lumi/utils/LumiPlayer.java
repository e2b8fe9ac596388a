/*
 * Keeps one process-wide LumiRobot reference through a lazily created singleton, so screens can
 * share the robot being played with. The reference stays null until setPlayerLumi is called.
 */
package com.cyvetro.lumi.utils;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;

public class LumiPlayer {

	private static LumiPlayer instance = null;
	private LumiRobot playerLumi = null;

	public static LumiPlayer getInstance() {
		if (instance == null) {
			instance = new LumiPlayer();
		}

		return instance;
	}

	public void setPlayerLumi(LumiRobot lumi) {
		playerLumi = lumi;

	}

	public LumiRobot getPlayerLumi() {
		return playerLumi;
	}
}
