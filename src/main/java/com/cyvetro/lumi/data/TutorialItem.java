/*
 * Gson data holder for one tutorial's pages; it has no logic beyond its getters.
 */
package com.cyvetro.lumi.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One tutorial: its pages, in the order they are shown. Gson fills it from a JSON object with a
 * "content" list.
 */
public class TutorialItem {

	/**
	 * Gson leaves this null when the JSON object has no "content" key.
	 */
	@SerializedName("content")
	public List<content> contentList;

	public List<content> getContentList() {
		return contentList;
	}

	/**
	 * One page. head and body are string resource names, image is a drawable name.
	 */
	public class content {

		/**
		 * Each of head, body and image stays null when its key is missing from the page's JSON
		 * object.
		 */
		@SerializedName("head")
		public String head;

		@SerializedName("body")
		public String body;

		@SerializedName("image")
		public String image;

		public String getHead() {
			return head;
		}

		public String getBody() {
			return body;
		}

		public String getImage() {
			return image;
		}
	}
}
