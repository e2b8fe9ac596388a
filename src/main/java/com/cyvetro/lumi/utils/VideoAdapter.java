/*
 * Fills a grid with video items, each a map holding a date, a duration and a file path under the
 * KEY_ constants. getView inflates or recycles a row, sets the date and duration text, and builds
 * a thumbnail from the path. The same list is handed to ArrayAdapter and kept here, and getView
 * and getCount read this reference directly.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.lumi.R;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<HashMap<String, String>> {
	public static final String KEY_DATE = "KEY_DATE";
    public static final String KEY_DURATION = "KEY_DURATION";
	public static final String KEY_PATH = "KEY_PATH";

	private List<HashMap<String, String>> videoList;

    public VideoAdapter(Context context, List<HashMap<String, String>> data) {
        super(context, R.layout.video_grid_item_view, data);

        videoList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated with no parent, so the root's layout parameters come from the list view
            // rather than from the layout file.
            v = View.inflate(getContext(), R.layout.video_grid_item_view, null);

            ViewHolder holder = new ViewHolder();
            holder.imgVideo = (ImageView)v.findViewById(R.id.img_video);
            holder.tvDate = (TextView)v.findViewById(R.id.tv_date);
            holder.tvDuration = (TextView)v.findViewById(R.id.tv_duration);

            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)v.getTag();

        // A map missing a key gives null for that value, which then reaches setText or the
        // thumbnail call.
        HashMap<String, String> videoMap = videoList.get(position);
        String date = videoMap.get(KEY_DATE);
        String duration = videoMap.get(KEY_DURATION);
        String path = videoMap.get(KEY_PATH);

        holder.tvDate.setText(date);
        holder.tvDuration.setText(duration);

        // The thumbnail is decoded from the file on every bind, on the calling thread, with no
        // cache; for an unreadable file the image view gets a null bitmap.
        Bitmap bmpThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        holder.imgVideo.setImageBitmap(bmpThumbnail);

        return v;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (videoList != null) ? videoList.size() : 0;
    }

    class ViewHolder {
    	ImageView imgVideo;
        TextView tvDate;
        TextView tvDuration;
	}
}
