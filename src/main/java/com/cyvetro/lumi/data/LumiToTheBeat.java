package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class LumiToTheBeat {

	/**
	 * Despite its name, this accessor pair reads and writes lumitothebeat_trick_01_1. Likewise,
	 * the _02 and _03 pairs map to _01_2 and _01_3.
	 */
	public lumitothebeat_trick_01_1 getDance_trick_led_01() {
		return lumitothebeat_trick_01_1;
	}

	public void setDance_trick_led_01(lumitothebeat_trick_01_1 lumitothebeat_trick_01_1) {
		this.lumitothebeat_trick_01_1 = lumitothebeat_trick_01_1;
	}

	public lumitothebeat_trick_01_2 getDance_trick_led_02() {
		return lumitothebeat_trick_01_2;
	}

	public void setDance_trick_led_02(lumitothebeat_trick_01_2 lumitothebeat_trick_01_2) {
		this.lumitothebeat_trick_01_2 = lumitothebeat_trick_01_2;
	}

	public lumitothebeat_trick_01_3 getDance_trick_led_03() {
		return lumitothebeat_trick_01_3;
	}

	public void setDance_trick_led_03(lumitothebeat_trick_01_3 lumitothebeat_trick_01_3) {
		this.lumitothebeat_trick_01_3 = lumitothebeat_trick_01_3;
	}

	public class lumitothebeat_trick_01_1 extends StuntAction {

	}

	public class lumitothebeat_trick_01_2 extends StuntAction {

	}

	public class lumitothebeat_trick_01_3 extends StuntAction {

	}
	
	/**
	 * JSON keys come only from these annotations. The accessor names have no effect on parsing.
	 */
	@SerializedName("lumitothebeat_trick_01_1")
	public lumitothebeat_trick_01_1 lumitothebeat_trick_01_1;

	@SerializedName("lumitothebeat_trick_01_2")
	public lumitothebeat_trick_01_2 lumitothebeat_trick_01_2;

	@SerializedName("lumitothebeat_trick_01_3")
	public lumitothebeat_trick_01_3 lumitothebeat_trick_01_3;
}
