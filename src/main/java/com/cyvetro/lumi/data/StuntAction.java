/*
 * Describes one trick as Gson reads it: metadata strings plus an ordered list of Sequence steps.
 * The trick containers in this package declare empty subclasses of it, so every trick shares these
 * fields. Sequence holds the per-step values data1 to data3, a duration, an ActionColdDown time
 * and an action name.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StuntAction {

	/**
	 * Keeps the order of the JSON array. It is null if the Sequence key is absent and empty if the
	 * array is empty.
	 */
	@SerializedName("Sequence")
	public List<Sequence> sequenceList;

	@SerializedName("ButtonImage")
	public String buttonImage;

	/**
	 * Stored as text, so callers must parse it themselves if they need a flag.
	 */
	@SerializedName("unpullable")
	public String unpullable;

	@SerializedName("Soundeffect")
	public String soundeffect;

	@SerializedName("TrickName")
	public String trickName;

	@SerializedName("TrickId")
	public String trickId;

	/**
	 * These two floats carry no SerializedName, so under Gson's default naming they match the JSON
	 * keys actionLength and totalActionDuration exactly. If those keys are absent, both stay 0.
	 */
	public float actionLength;
	public float totalActionDuration;

	public List<Sequence> getSequenceList() {
		return sequenceList;
	}

	public void setSequenceList(List<Sequence> sequenceList) {
		this.sequenceList = sequenceList;
	}

	public String getButtonImage() {
		return buttonImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	public String getUnpullable() {
		return unpullable;
	}

	public void setUnpullable(String unpullable) {
		this.unpullable = unpullable;
	}

	public String getSoundeffect() {
		return soundeffect;
	}

	public void setSoundeffect(String soundeffect) {
		this.soundeffect = soundeffect;
	}

	public String getTrickName() {
		return trickName;
	}

	public void setTrickName(String trickName) {
		this.trickName = trickName;
	}

	public String getTrickId() {
		return trickId;
	}

	public void setTrickId(String trickId) {
		this.trickId = trickId;
	}

	public float getActionLength() {
		return actionLength;
	}

	public void setActionLength(float actionLength) {
		this.actionLength = actionLength;
	}

	public float getTotalActionDuration() {
		return totalActionDuration;
	}

	public void setTotalActionDuration(float totalActionDuration) {
		this.totalActionDuration = totalActionDuration;
	}

	// 一堆信息内部类
	public class Sequence {

		/**
		 * Sequence is a non-static inner class, so creating one outside Gson needs an enclosing
		 * StuntAction instance, as in action.new Sequence().
		 */
		public int getData1() {
			return data1;
		}

		public void setData1(int data1) {
			this.data1 = data1;
		}

		public int getData2() {
			return data2;
		}

		public void setData2(int data2) {
			this.data2 = data2;
		}

		public int getData3() {
			return data3;
		}

		public void setData3(int data3) {
			this.data3 = data3;
		}

		public float getActionDuration() {
			return actionDuration;
		}

		public void setActionDuration(float actionDuration) {
			this.actionDuration = actionDuration;
		}

		public float getActionColdDown() {
			return actionColdDown;
		}

		public void setActionColdDown(float actionColdDown) {
			this.actionColdDown = actionColdDown;
		}

		public String getActionName() {
			return actionName;
		}

		public void setActionName(String actionName) {
			this.actionName = actionName;
		}

		@SerializedName("data1")
		public int data1;

		@SerializedName("data2")
		public int data2;

		@SerializedName("data3")
		public int data3;

		@SerializedName("ActionDuration")
		public float actionDuration;

		@SerializedName("ActionColdDown")
		public float actionColdDown;

		@SerializedName("ActionName")
		public String actionName;
	}

}
