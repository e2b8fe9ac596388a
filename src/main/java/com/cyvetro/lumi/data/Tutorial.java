/*
 * Holds four tutorial entries that Gson reads from the keys tutorial_followMe,
 * tutorial_choreography, tutorial_lumitothebeat and tutorial_flight. Each entry type is an empty
 * inner class extending TutorialItem, so its contents come from that class. Missing keys leave
 * their fields null, and the getters and setters pass references through unchanged.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class Tutorial {

	public tutorial_followMe getTutorial_followMe() {
		return tutorial_followMe;
	}

	public void setTutorial_followMe(tutorial_followMe tutorial_followMe) {
		this.tutorial_followMe = tutorial_followMe;
	}

	public tutorial_choreography getTutorial_choreography() {
		return tutorial_choreography;
	}

	public void setTutorial_choreography(tutorial_choreography tutorial_choreography) {
		this.tutorial_choreography = tutorial_choreography;
	}

	public tutorial_lumitothebeat getTutorial_lumitothebeat() {
		return tutorial_lumitothebeat;
	}

	public void setTutorial_lumitothebeat(tutorial_lumitothebeat tutorial_lumitothebeat) {
		this.tutorial_lumitothebeat = tutorial_lumitothebeat;
	}

	public tutorial_flight getTutorial_flight() {
		return tutorial_flight;
	}

	public void setTutorial_flight(tutorial_flight tutorial_flight) {
		this.tutorial_flight = tutorial_flight;
	}

	/**
	 * Declared first among the types but bound last among the fields. Order in the class does not
	 * affect how Gson matches keys.
	 */
	public class tutorial_flight extends TutorialItem {

	}

	public class tutorial_followMe extends TutorialItem {

	}

	public class tutorial_choreography extends TutorialItem {

	}

	public class tutorial_lumitothebeat extends TutorialItem {

	}

	/**
	 * Key matching is case-sensitive, so the input must write followMe with a capital M.
	 */
	@SerializedName("tutorial_followMe")
	public tutorial_followMe tutorial_followMe;

	@SerializedName("tutorial_choreography")
	public tutorial_choreography tutorial_choreography;

	@SerializedName("tutorial_lumitothebeat")
	public tutorial_lumitothebeat tutorial_lumitothebeat;

	@SerializedName("tutorial_flight")
	public tutorial_flight tutorial_flight;
}
