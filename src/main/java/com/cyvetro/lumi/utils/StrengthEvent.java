/*
 * Carries an event type with red, green, blue and alpha values, stored as given with no range
 * checks, between parts of the app. Its fields are set once in the constructor and only read
 * afterwards.
 */
package com.cyvetro.lumi.utils;

public class StrengthEvent {
	
	private int eventType;
	
	private int red;
	private int green;
	private int blue;
	private int alpha;
	
	public StrengthEvent(int eventType, int red, int green, int blue, int alpha) {
		super();
		this.eventType = eventType;
		
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public int getEventType() {
		return eventType;
	}
	
	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int getAlpha() {
		return alpha;
	}

}
