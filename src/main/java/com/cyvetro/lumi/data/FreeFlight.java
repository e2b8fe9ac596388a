/*
 * Holds up to eight free-flight tricks read from JSON by Gson, one field per key from
 * freeflight_trick_01 to freeflight_trick_08. Each field has its own empty inner class that
 * extends StuntAction, so every trick carries the same sequence list, button image, sound, name
 * and id fields and differs only by type. Gson fills a field only when its key is present, and a
 * missing key leaves that field null, so callers must check each getter result before using it.
 * The getters and setters just read and replace the field, with no copying or checks.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class FreeFlight {

	/**
	 * Returns null when the source JSON had no freeflight_trick_01 key or the setter was given
	 * null.
	 */
	public freeflight_trick_01 getFreeflight_trick_01() {
		return freeflight_trick_01;
	}

	public void setFreeflight_trick_01(freeflight_trick_01 freeflight_trick_01) {
		this.freeflight_trick_01 = freeflight_trick_01;
	}

	public freeflight_trick_02 getFreeflight_trick_02() {
		return freeflight_trick_02;
	}

	public void setFreeflight_trick_02(freeflight_trick_02 freeflight_trick_02) {
		this.freeflight_trick_02 = freeflight_trick_02;
	}

	public freeflight_trick_03 getFreeflight_trick_03() {
		return freeflight_trick_03;
	}

	public void setFreeflight_trick_03(freeflight_trick_03 freeflight_trick_03) {
		this.freeflight_trick_03 = freeflight_trick_03;
	}

	public freeflight_trick_04 getFreeflight_trick_04() {
		return freeflight_trick_04;
	}

	public void setFreeflight_trick_04(freeflight_trick_04 freeflight_trick_04) {
		this.freeflight_trick_04 = freeflight_trick_04;
	}

	public freeflight_trick_05 getFreeflight_trick_05() {
		return freeflight_trick_05;
	}

	public void setFreeflight_trick_05(freeflight_trick_05 freeflight_trick_05) {
		this.freeflight_trick_05 = freeflight_trick_05;
	}

	public freeflight_trick_06 getFreeflight_trick_06() {
		return freeflight_trick_06;
	}

	public void setFreeflight_trick_06(freeflight_trick_06 freeflight_trick_06) {
		this.freeflight_trick_06 = freeflight_trick_06;
	}

	public freeflight_trick_07 getFreeflight_trick_07() {
		return freeflight_trick_07;
	}

	public void setFreeflight_trick_07(freeflight_trick_07 freeflight_trick_07) {
		this.freeflight_trick_07 = freeflight_trick_07;
	}

	public freeflight_trick_08 getFreeflight_trick_08() {
		return freeflight_trick_08;
	}

	public void setFreeflight_trick_08(freeflight_trick_08 freeflight_trick_08) {
		this.freeflight_trick_08 = freeflight_trick_08;
	}

	/**
	 * Adds no members, so Gson fills only the fields this type inherits from StuntAction.
	 */
	public class freeflight_trick_01 extends StuntAction {

	}

	public class freeflight_trick_02 extends StuntAction {

	}

	public class freeflight_trick_03 extends StuntAction {

	}

	public class freeflight_trick_04 extends StuntAction {

	}

	public class freeflight_trick_05 extends StuntAction {

	}

	public class freeflight_trick_06 extends StuntAction {

	}

	public class freeflight_trick_07 extends StuntAction {

	}

	public class freeflight_trick_08 extends StuntAction {

	}

	/**
	 * The annotation value must match the JSON key exactly, including the two-digit suffix. Gson
	 * ignores a key spelled any other way, and the field stays null.
	 */
	@SerializedName("freeflight_trick_01")
	public freeflight_trick_01 freeflight_trick_01;

	@SerializedName("freeflight_trick_02")
	public freeflight_trick_02 freeflight_trick_02;

	@SerializedName("freeflight_trick_03")
	public freeflight_trick_03 freeflight_trick_03;

	@SerializedName("freeflight_trick_04")
	public freeflight_trick_04 freeflight_trick_04;
	
	@SerializedName("freeflight_trick_05")
	public freeflight_trick_05 freeflight_trick_05;
	
	@SerializedName("freeflight_trick_06")
	public freeflight_trick_06 freeflight_trick_06;
	
	@SerializedName("freeflight_trick_07")
	public freeflight_trick_07 freeflight_trick_07;
	
	@SerializedName("freeflight_trick_08")
	public freeflight_trick_08 freeflight_trick_08;
}
