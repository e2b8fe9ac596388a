/*
 * Holds three tricks that Gson reads from the keys lumitothebeat_trick_01_1,
 * lumitothebeat_trick_01_2 and lumitothebeat_trick_01_3, each typed as an empty inner subclass of
 * StuntAction. A key missing from the JSON leaves its field null, and the accessors read or
 * replace fields without checks.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

public class LumiToTheBeat {

	public lumitothebeat_trick_01_1 getLumitothebeat_trick_01_1() {
		return lumitothebeat_trick_01_1;
	}

	public void setLumitothebeat_trick_01_1(lumitothebeat_trick_01_1 lumitothebeat_trick_01_1) {
		this.lumitothebeat_trick_01_1 = lumitothebeat_trick_01_1;
	}

	public lumitothebeat_trick_01_2 getLumitothebeat_trick_01_2() {
		return lumitothebeat_trick_01_2;
	}

	public void setLumitothebeat_trick_01_2(lumitothebeat_trick_01_2 lumitothebeat_trick_01_2) {
		this.lumitothebeat_trick_01_2 = lumitothebeat_trick_01_2;
	}

	public lumitothebeat_trick_01_3 getLumitothebeat_trick_01_3() {
		return lumitothebeat_trick_01_3;
	}

	public void setLumitothebeat_trick_01_3(lumitothebeat_trick_01_3 lumitothebeat_trick_01_3) {
		this.lumitothebeat_trick_01_3 = lumitothebeat_trick_01_3;
	}

	public class lumitothebeat_trick_01_1 extends StuntAction {

	}

	public class lumitothebeat_trick_01_2 extends StuntAction {

	}

	public class lumitothebeat_trick_01_3 extends StuntAction {

	}
	
	/**
	 * The suffix has two parts, _01 and then _1 to _3, and Gson needs the JSON key to match it
	 * character for character.
	 */
	@SerializedName("lumitothebeat_trick_01_1")
	public lumitothebeat_trick_01_1 lumitothebeat_trick_01_1;

	@SerializedName("lumitothebeat_trick_01_2")
	public lumitothebeat_trick_01_2 lumitothebeat_trick_01_2;

	@SerializedName("lumitothebeat_trick_01_3")
	public lumitothebeat_trick_01_3 lumitothebeat_trick_01_3;
}
