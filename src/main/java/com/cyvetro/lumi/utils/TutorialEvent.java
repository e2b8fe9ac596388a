/*
 * Carries a single integer event type, set once and only read afterwards.
 */
package com.cyvetro.lumi.utils;

public class TutorialEvent {
	private int eventType;
	
	public TutorialEvent(int eventType) {
		super();
		this.eventType = eventType;
	}
	
	public int getEventType() {
		return eventType;
	}
}
