/*
 * Groups the dance tricks that Gson reads from JSON, one field per key from dance_trick_01 to
 * dance_trick_07 and from dance_trick_10 to dance_trick_25, twenty-three in all. Numbers 08 and 09
 * have no field, so Gson skips those keys if they appear. Each trick type is an empty inner class
 * that extends StuntAction, which gives every field the same content shape under a distinct type.
 * Any key missing from the input leaves its field null, and the accessors pass references straight
 * through.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class Trick {

	/**
	 * Returns null unless the JSON held a dance_trick_01 object or the setter stored one.
	 */
	public dance_trick_01 getDance_trick_01() {
		return dance_trick_01;
	}

	public void setDance_trick_01(dance_trick_01 dance_trick_01) {
		this.dance_trick_01 = dance_trick_01;
	}

	public dance_trick_02 getDance_trick_02() {
		return dance_trick_02;
	}

	public void setDance_trick_02(dance_trick_02 dance_trick_02) {
		this.dance_trick_02 = dance_trick_02;
	}

	public dance_trick_03 getDance_trick_03() {
		return dance_trick_03;
	}

	public void setDance_trick_03(dance_trick_03 dance_trick_03) {
		this.dance_trick_03 = dance_trick_03;
	}

	public dance_trick_04 getDance_trick_04() {
		return dance_trick_04;
	}

	public void setDance_trick_04(dance_trick_04 dance_trick_04) {
		this.dance_trick_04 = dance_trick_04;
	}

	public dance_trick_05 getDance_trick_05() {
		return dance_trick_05;
	}

	public void setDance_trick_05(dance_trick_05 dance_trick_05) {
		this.dance_trick_05 = dance_trick_05;
	}

	public dance_trick_06 getDance_trick_06() {
		return dance_trick_06;
	}

	public void setDance_trick_06(dance_trick_06 dance_trick_06) {
		this.dance_trick_06 = dance_trick_06;
	}

	/**
	 * After this accessor the numbering jumps to dance_trick_10, and there is no getter, setter,
	 * type or field for 8 or 9.
	 */
	public dance_trick_07 getDance_trick_07() {
		return dance_trick_07;
	}

	public void setDance_trick_07(dance_trick_07 dance_trick_07) {
		this.dance_trick_07 = dance_trick_07;
	}

	/**
	 * Returns the trick stored under the JSON key dance_trick_10, or null when that key was
	 * absent.
	 */
	public dance_trick_10 getDance_trick_10() {
		return dance_trick_10;
	}

	public void setDance_trick_10(dance_trick_10 dance_trick_10) {
		this.dance_trick_10 = dance_trick_10;
	}

	public dance_trick_11 getDance_trick_11() {
		return dance_trick_11;
	}

	public void setDance_trick_11(dance_trick_11 dance_trick_11) {
		this.dance_trick_11 = dance_trick_11;
	}

	public dance_trick_12 getDance_trick_12() {
		return dance_trick_12;
	}

	public void setDance_trick_12(dance_trick_12 dance_trick_12) {
		this.dance_trick_12 = dance_trick_12;
	}

	/**
	 * Getters and setters from here on follow the same pattern: a plain read or write of the
	 * same-named field with no null check.
	 */
	public dance_trick_13 getDance_trick_13() {
		return dance_trick_13;
	}

	public void setDance_trick_13(dance_trick_13 dance_trick_13) {
		this.dance_trick_13 = dance_trick_13;
	}

	public dance_trick_14 getDance_trick_14() {
		return dance_trick_14;
	}

	public void setDance_trick_14(dance_trick_14 dance_trick_14) {
		this.dance_trick_14 = dance_trick_14;
	}

	public dance_trick_15 getDance_trick_15() {
		return dance_trick_15;
	}

	public void setDance_trick_15(dance_trick_15 dance_trick_15) {
		this.dance_trick_15 = dance_trick_15;
	}

	public dance_trick_16 getDance_trick_16() {
		return dance_trick_16;
	}

	public void setDance_trick_16(dance_trick_16 dance_trick_16) {
		this.dance_trick_16 = dance_trick_16;
	}

	public dance_trick_17 getDance_trick_17() {
		return dance_trick_17;
	}

	public void setDance_trick_17(dance_trick_17 dance_trick_17) {
		this.dance_trick_17 = dance_trick_17;
	}

	public dance_trick_18 getDance_trick_18() {
		return dance_trick_18;
	}

	public void setDance_trick_18(dance_trick_18 dance_trick_18) {
		this.dance_trick_18 = dance_trick_18;
	}

	public dance_trick_19 getDance_trick_19() {
		return dance_trick_19;
	}

	public void setDance_trick_19(dance_trick_19 dance_trick_19) {
		this.dance_trick_19 = dance_trick_19;
	}

	public dance_trick_20 getDance_trick_20() {
		return dance_trick_20;
	}

	public void setDance_trick_20(dance_trick_20 dance_trick_20) {
		this.dance_trick_20 = dance_trick_20;
	}

	public dance_trick_21 getDance_trick_21() {
		return dance_trick_21;
	}

	public void setDance_trick_21(dance_trick_21 dance_trick_21) {
		this.dance_trick_21 = dance_trick_21;
	}

	public dance_trick_22 getDance_trick_22() {
		return dance_trick_22;
	}

	public void setDance_trick_22(dance_trick_22 dance_trick_22) {
		this.dance_trick_22 = dance_trick_22;
	}

	public dance_trick_23 getDance_trick_23() {
		return dance_trick_23;
	}

	public void setDance_trick_23(dance_trick_23 dance_trick_23) {
		this.dance_trick_23 = dance_trick_23;
	}

	public dance_trick_24 getDance_trick_24() {
		return dance_trick_24;
	}

	public void setDance_trick_24(dance_trick_24 dance_trick_24) {
		this.dance_trick_24 = dance_trick_24;
	}

	public dance_trick_25 getDance_trick_25() {
		return dance_trick_25;
	}

	public void setDance_trick_25(dance_trick_25 dance_trick_25) {
		this.dance_trick_25 = dance_trick_25;
	}

	/**
	 * Adds no members, so the sequence list, image, sound, name, id and length values all come
	 * from StuntAction.
	 */
	public class dance_trick_01 extends StuntAction {

	}

	public class dance_trick_02 extends StuntAction {

	}

	public class dance_trick_03 extends StuntAction {

	}

	public class dance_trick_04 extends StuntAction {

	}

	public class dance_trick_05 extends StuntAction {

	}

	public class dance_trick_06 extends StuntAction {

	}

	public class dance_trick_07 extends StuntAction {
	}

	/**
	 * First type after the gap at 8 and 9, and it too only inherits the fields of StuntAction.
	 */
	public class dance_trick_10 extends StuntAction {

	}

	public class dance_trick_11 extends StuntAction {

	}

	public class dance_trick_12 extends StuntAction {

	}

	public class dance_trick_13 extends StuntAction {

	}

	public class dance_trick_14 extends StuntAction {

	}

	public class dance_trick_15 extends StuntAction {

	}

	public class dance_trick_16 extends StuntAction {

	}

	public class dance_trick_17 extends StuntAction {

	}

	public class dance_trick_18 extends StuntAction {

	}

	public class dance_trick_19 extends StuntAction {

	}

	public class dance_trick_20 extends StuntAction {

	}

	public class dance_trick_21 extends StuntAction {

	}

	public class dance_trick_22 extends StuntAction {

	}

	public class dance_trick_23 extends StuntAction {

	}

	public class dance_trick_24 extends StuntAction {

	}

	/**
	 * Highest trick number declared here. The matching field at the end is the last key Gson can
	 * fill in this class.
	 */
	public class dance_trick_25 extends StuntAction {

	}

	/**
	 * Each serialized name equals its field name, so the annotation changes nothing under Gson's
	 * default naming. It does keep the JSON key fixed if a different naming policy is configured.
	 */
	@SerializedName("dance_trick_01")
	public dance_trick_01 dance_trick_01;

	@SerializedName("dance_trick_02")
	public dance_trick_02 dance_trick_02;

	@SerializedName("dance_trick_03")
	public dance_trick_03 dance_trick_03;

	@SerializedName("dance_trick_04")
	public dance_trick_04 dance_trick_04;

	@SerializedName("dance_trick_05")
	public dance_trick_05 dance_trick_05;

	@SerializedName("dance_trick_06")
	public dance_trick_06 dance_trick_06;

	/**
	 * Last field before the gap, so a dance_trick_08 or dance_trick_09 key in the input has
	 * nowhere to go and is dropped.
	 */
	@SerializedName("dance_trick_07")
	public dance_trick_07 dance_trick_07;

	/**
	 * From here the fields have no blank lines between them, but each annotation still binds only
	 * the field directly under it.
	 */
	@SerializedName("dance_trick_10")
	public dance_trick_10 dance_trick_10;
	@SerializedName("dance_trick_11")
	public dance_trick_11 dance_trick_11;
	@SerializedName("dance_trick_12")
	public dance_trick_12 dance_trick_12;
	@SerializedName("dance_trick_13")
	public dance_trick_13 dance_trick_13;
	@SerializedName("dance_trick_14")
	public dance_trick_14 dance_trick_14;
	@SerializedName("dance_trick_15")
	public dance_trick_15 dance_trick_15;
	@SerializedName("dance_trick_16")
	public dance_trick_16 dance_trick_16;
	@SerializedName("dance_trick_17")
	public dance_trick_17 dance_trick_17;
	@SerializedName("dance_trick_18")
	public dance_trick_18 dance_trick_18;
	@SerializedName("dance_trick_19")
	public dance_trick_19 dance_trick_19;
	@SerializedName("dance_trick_20")
	public dance_trick_20 dance_trick_20;
	@SerializedName("dance_trick_21")
	public dance_trick_21 dance_trick_21;
	@SerializedName("dance_trick_22")
	public dance_trick_22 dance_trick_22;
	@SerializedName("dance_trick_23")
	public dance_trick_23 dance_trick_23;
	@SerializedName("dance_trick_24")
	public dance_trick_24 dance_trick_24;
	/**
	 * Last of the twenty-three keys. A new trick needs its own inner class and a field annotated
	 * with the exact JSON key, plus a getter and setter for callers that use accessors.
	 */
	@SerializedName("dance_trick_25")
	public dance_trick_25 dance_trick_25;
}
