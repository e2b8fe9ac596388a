/*
 * Holds eleven LED dance tricks deserialized by Gson, one field per JSON key from
 * dance_trick_led_01 to dance_trick_led_11. Each trick type is an empty inner class extending
 * StuntAction, so all of them share its sequence list and metadata fields. Keys absent from the
 * JSON leave their field null, and the accessors neither copy nor validate what they return or
 * store.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class Led {

	public dance_trick_led_01 getDance_trick_led_01() {
		return dance_trick_led_01;
	}

	public void setDance_trick_led_01(dance_trick_led_01 dance_trick_led_01) {
		this.dance_trick_led_01 = dance_trick_led_01;
	}

	public dance_trick_led_02 getDance_trick_led_02() {
		return dance_trick_led_02;
	}

	public void setDance_trick_led_02(dance_trick_led_02 dance_trick_led_02) {
		this.dance_trick_led_02 = dance_trick_led_02;
	}

	public dance_trick_led_03 getDance_trick_led_03() {
		return dance_trick_led_03;
	}

	public void setDance_trick_led_03(dance_trick_led_03 dance_trick_led_03) {
		this.dance_trick_led_03 = dance_trick_led_03;
	}

	public dance_trick_led_04 getDance_trick_led_04() {
		return dance_trick_led_04;
	}

	public void setDance_trick_led_04(dance_trick_led_04 dance_trick_led_04) {
		this.dance_trick_led_04 = dance_trick_led_04;
	}

	public dance_trick_led_05 getDance_trick_led_05() {
		return dance_trick_led_05;
	}

	public void setDance_trick_led_05(dance_trick_led_05 dance_trick_led_05) {
		this.dance_trick_led_05 = dance_trick_led_05;
	}

	public dance_trick_led_06 getDance_trick_led_06() {
		return dance_trick_led_06;
	}

	public void setDance_trick_led_06(dance_trick_led_06 dance_trick_led_06) {
		this.dance_trick_led_06 = dance_trick_led_06;
	}

	public dance_trick_led_07 getDance_trick_led_07() {
		return dance_trick_led_07;
	}

	public void setDance_trick_led_07(dance_trick_led_07 dance_trick_led_07) {
		this.dance_trick_led_07 = dance_trick_led_07;
	}

	/**
	 * From eight on, the accessor, type and key drop the leading zero, so the name is
	 * dance_trick_led_8 and not dance_trick_led_08.
	 */
	public dance_trick_led_8 getDance_trick_led_8() {
		return dance_trick_led_8;
	}

	public void setDance_trick_led_8(dance_trick_led_8 dance_trick_led_8) {
		this.dance_trick_led_8 = dance_trick_led_8;
	}

	public dance_trick_led_9 getDance_trick_led_9() {
		return dance_trick_led_9;
	}

	public void setDance_trick_led_9(dance_trick_led_9 dance_trick_led_9) {
		this.dance_trick_led_9 = dance_trick_led_9;
	}

	public dance_trick_led_10 getDance_trick_led_10() {
		return dance_trick_led_10;
	}

	public void setDance_trick_led_10(dance_trick_led_10 dance_trick_led_10) {
		this.dance_trick_led_10 = dance_trick_led_10;
	}

	public dance_trick_led_11 getDance_trick_led_11() {
		return dance_trick_led_11;
	}

	public void setDance_trick_led_11(dance_trick_led_11 dance_trick_led_11) {
		this.dance_trick_led_11 = dance_trick_led_11;
	}

	/**
	 * Adds no members, so every value Gson reads for this key lands in the fields inherited from
	 * StuntAction.
	 */
	public class dance_trick_led_01 extends StuntAction {

	}

	public class dance_trick_led_02 extends StuntAction {

	}

	public class dance_trick_led_03 extends StuntAction {

	}

	public class dance_trick_led_04 extends StuntAction {

	}

	public class dance_trick_led_05 extends StuntAction {

	}

	public class dance_trick_led_06 extends StuntAction {

	}

	public class dance_trick_led_07 extends StuntAction {

	}

	/**
	 * Named without a zero pad, like dance_trick_led_9; dance_trick_led_10 and dance_trick_led_11
	 * need none.
	 */
	public class dance_trick_led_8 extends StuntAction {

	}

	public class dance_trick_led_9 extends StuntAction {

	}

	public class dance_trick_led_10 extends StuntAction {

	}

	public class dance_trick_led_11 extends StuntAction {

	}
	
	/**
	 * Gson matches this name exactly against the JSON key, so the input must spell it with the
	 * same suffix. For example, a key dance_trick_led_1 would not fill this field, and the field
	 * would remain null.
	 */
	@SerializedName("dance_trick_led_01")
	public dance_trick_led_01 dance_trick_led_01;

	@SerializedName("dance_trick_led_02")
	public dance_trick_led_02 dance_trick_led_02;

	@SerializedName("dance_trick_led_03")
	public dance_trick_led_03 dance_trick_led_03;

	@SerializedName("dance_trick_led_04")
	public dance_trick_led_04 dance_trick_led_04;
	
	@SerializedName("dance_trick_led_05")
	public dance_trick_led_05 dance_trick_led_05;
	
	@SerializedName("dance_trick_led_06")
	public dance_trick_led_06 dance_trick_led_06;
	
	@SerializedName("dance_trick_led_07")
	public dance_trick_led_07 dance_trick_led_07;
	
	/**
	 * The serialized name here is dance_trick_led_8. JSON that uses dance_trick_led_08 leaves this
	 * field null, because Gson skips keys that have no matching name.
	 */
	@SerializedName("dance_trick_led_8")
	public dance_trick_led_8 dance_trick_led_8;
	
	@SerializedName("dance_trick_led_9")
	public dance_trick_led_9 dance_trick_led_9;
	
	@SerializedName("dance_trick_led_10")
	public dance_trick_led_10 dance_trick_led_10;
	
	/**
	 * Last of the eleven keys. Adding a twelfth trick takes a new inner class and a field with its
	 * own serialized name, plus a getter and setter for callers that use accessors.
	 */
	@SerializedName("dance_trick_led_11")
	public dance_trick_led_11 dance_trick_led_11;
	
}
