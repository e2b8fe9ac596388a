/*
 * Turns the action views on a drop layout into a stave string and stores it in the trick or LED
 * column of the row with a matching beatname, through the app's content provider; it also reads
 * those columns back. Each view becomes one pipe-separated record, and the records are joined by
 * commas. A lazily created shared instance serves all callers.
 */
package com.cyvetro.lumi.draganddrop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.RelativeLayout;

import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.database.LumiContentProvider;

public class StaveManager {
	public static StaveManager instance;
	
	public static StaveManager getInstance() {
		if (instance == null)
			instance = new StaveManager();
		return instance;
	}
	
	/**
	 * Clears the column before building, so a null or empty layout leaves an empty string instead
	 * of the old stave. Every child must be an ActionView.
	 */
	public void updateTrickStave(Context context, RelativeLayout layoutDrop, String beatname) {
		updateDatabase(context, beatname, "", true);
		if (layoutDrop == null || layoutDrop.getChildCount() <= 0)
			return;
		
		String strStave = "";
		for (int i = 0; i < layoutDrop.getChildCount(); i++) {
			if (i > 0)
				strStave += ",";
			final ActionView view = (ActionView) layoutDrop.getChildAt(i);
			strStave += getTrickStave(view);
		}
		updateDatabase(context, beatname, strStave, true);
	}
	
	public void updateLedStave(Context context, RelativeLayout layoutDrop, String beatname) {
		updateDatabase(context, beatname, "", false);
		if (layoutDrop == null || layoutDrop.getChildCount() <= 0)
			return;
		
		String strStave = "";
		for (int i = 0; i < layoutDrop.getChildCount(); i++) {
			if (i > 0)
				strStave += ",";
			final ActionView view = (ActionView) layoutDrop.getChildAt(i);	
			strStave += getLedStave(view);
		}
		updateDatabase(context, beatname, strStave, false);
	}
	
	public void clearAllStave(Context context, String beatname) {
		updateDatabase(context, beatname, "", true);
		updateDatabase(context, beatname, "", false);
	}
	
	/**
	 * Produces index|actionTimes|position|left|right|keyNumber|tag, where right is the start
	 * margin plus the view width. The tag must be a String whose text after its last underscore is
	 * a number: a_12 yields 12, and a tag with no underscore is parsed whole.
	 */
	public String getTrickStave(ActionView actionView) {
		StuntAction stuntAction = actionView.getStuntAction();
		int index = DataManager.getInstance().getTrickStuntIndex(stuntAction);
		int actionTimes = actionView.getActionTimes();
		int position = actionView.getPosition();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
		int left = layoutParams.getMarginStart();
		int right = left + actionView.getViewWidth();
		String strKey = (String) actionView.getTag();
		int keyNumber = Integer.valueOf(strKey.substring(strKey.lastIndexOf("_") + 1, strKey.length()));
		String strStuntData = String.valueOf(index) + "|" + String.valueOf(actionTimes) + "|" + String.valueOf(position) + "|" + 
				String.valueOf(left) + "|" + String.valueOf(right) + "|" + String.valueOf(keyNumber) + "|" + strKey;
		return strStuntData;
	}
	
	/**
	 * Same record layout as getTrickStave, except that the index comes from DataManager's LED
	 * lookup.
	 */
	public String getLedStave(ActionView actionView) {
		StuntAction stuntAction = actionView.getStuntAction();
		int index = DataManager.getInstance().getLedStuntIndex(stuntAction);
		int actionTimes = actionView.getActionTimes();
		int position = actionView.getPosition();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
		int left = layoutParams.getMarginStart();
		int right = left + actionView.getViewWidth();
		String strKey = (String) actionView.getTag();
		int keyNumber = Integer.valueOf(strKey.substring(strKey.lastIndexOf("_") + 1, strKey.length()));
		String strStuntData = String.valueOf(index) + "|" + String.valueOf(actionTimes) + "|" + String.valueOf(position) + "|" + 
				String.valueOf(left) + "|" + String.valueOf(right)  + "|" + String.valueOf(keyNumber) + "|" + strKey;
		return strStuntData;
	}
	
	/**
	 * A null or empty beatname turns every write into a no-op; otherwise, each row matching the
	 * beatname gets this one column replaced.
	 */
	private void updateDatabase(Context context, String beatname, String stave, boolean isTrick) {
		if (beatname == null || beatname.length() <= 0)
			return;
		ContentValues values = new ContentValues();	
		if (isTrick)
			values.put("trickstave", stave);
		else
			values.put("ledstave", stave);
		context.getContentResolver().update(LumiContentProvider.CONTENT_URI, values, "beatname=?", new String[]{ beatname });
	}
	
	/**
	 * Returns an empty string when the cursor is null or has no rows; only the first matching row
	 * is read, and the cursor is closed either way.
	 */
	public String retrieveTrickStave(Context context, String beatname) {
		String trickStave = "";
		String columns[] = new String[]{"trickstave"}; 
		Cursor cursor = context.getContentResolver().query(LumiContentProvider.CONTENT_URI, columns, "beatname=?", new String[] { beatname }, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				trickStave = cursor.getString(cursor.getColumnIndexOrThrow("trickstave"));
			cursor.close();
		}
		return trickStave;
	}
	
	/**
	 * Mirrors retrieveTrickStave for the ledstave column.
	 */
	public String retrieveLedStave(Context context, String beatname) {
		String ledStave = "";
		String columns[] = new String[]{"ledstave"}; 
		Cursor cursor = context.getContentResolver().query(LumiContentProvider.CONTENT_URI, columns, "beatname=?", new String[] { beatname }, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				ledStave = cursor.getString(cursor.getColumnIndexOrThrow("ledstave"));
			cursor.close();
		}
		return ledStave;
	}
}
