/*
 * Mutable holder for one tracking reading: a degree value, a strength and a signal direction from
 * LumiRobotConstant, each read and written through plain getters and setters with no range checks.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

public class LumiTrackingStatus {

	private int degree;
	private int strength;
	private LumiRobotConstant.lumiRobotTrackingSignalDirection signalDirection;

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public LumiRobotConstant.lumiRobotTrackingSignalDirection getSignalDirection() {
		return signalDirection;
	}

	public void setSignalDirection(LumiRobotConstant.lumiRobotTrackingSignalDirection signalDirection) {
		this.signalDirection = signalDirection;
	}
}
