/*
 * Shows song names in a list by inflating one row layout per item and reusing its text view
 * through a tag-held holder. Rows, the count and each item come from the adapter's own song list,
 * not from the ArrayAdapter's internal list, which the constructor leaves empty. setData swaps in
 * a new list and does not itself tell the list view to refresh.
 */
package com.cyvetro.lumi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvetro.lumi.R;

import java.util.ArrayList;
import java.util.List;

public class LumiMusicAdapter extends ArrayAdapter<String> {
	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvSongName;
	}

	private Context context;
	private int layoutResourceId;
	private List<String> songList;

	/**
	 * The super constructor gets no items, so getCount and getItem below must supply all data from
	 * songList.
	 */
	public LumiMusicAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.songList = new ArrayList<String>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because it is cast to one to get the inflater; any
			// other Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.tvSongName = (TextView) row.findViewById(R.id.tv_song_name);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Positions beyond the list leave the row's previous text in place rather than failing.
		if (songList.size() > position) {
			holder.tvSongName.setText(getItem(position));
		}

		return row;
	}

	@Override
	public int getCount() {
		return (songList != null) ? songList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return (songList != null) ? songList.get(position) : "";
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so views already shown
	 * change only on a later refresh.
	 */
	public void setData(List<String> songList) {
		this.songList = songList;
	}
}
