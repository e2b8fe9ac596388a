/*
 * Supplies song-name rows to a list view from its own list of strings, which setData replaces,
 * rather than from ArrayAdapter's internal storage. getCount and getItem read that list, and
 * getView inflates or reuses a row and writes the name into it.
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

public class ChoreographyAdapter extends ArrayAdapter<String>
{
    /**
     * getCount and getItem read this list instead of the base class storage, so the base class add
     * methods do not change what is shown.
     */
    private List<String> songList;
    private Context context;
    private int layoutResourceId;

    public ChoreographyAdapter(Context context, int layoutResourceId)
    {
        super(context, layoutResourceId);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        songList = new ArrayList<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            // The constructor's context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.tvSongName = (TextView)row.findViewById(R.id.tv_song_name);

            // Storing the holder on the row lets a recycled row skip the findViewById lookup.
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
        // A position past the end of the list leaves the recycled row's old text in place.
        if(songList.size() > position)
        {
            holder.tvSongName.setText(getItem(position));
        }

        return row;
    }

    class ViewHolder
    {
        TextView tvSongName;
    }

    @Override
    public String getItem(int position)
    {
        // After setData(null), getCount returns 0 and this returns an empty string.
        return songList != null ? songList.get(position) : "";
    }

    @Override
    public int getCount()
    {
        return songList != null ? songList.size() : 0;
    }

    public void setData(List<String> songs)
    {
        // Keeps the caller's list reference, so later changes to that list show on the next
        // getView; no observers are notified here.
        songList = songs;
    }
}
