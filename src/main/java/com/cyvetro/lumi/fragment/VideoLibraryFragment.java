/*
 * Lists the files in the LumiVideo folder under the public Pictures directory as a grid of
 * thumbnails. onCreateView wires the back button and calls retrieveVideos, which builds one map of
 * date, duration and path strings per playable file and gives the list to VideoAdapter. A tap
 * passes the chosen path to a new VideoFragment. Grid positions are used directly as indices into
 * videoList, so the adapter and the click handler must share its order. The back button returns to
 * the main menu fragment.
 */
package com.cyvetro.lumi.fragment;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.VideoAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment of video library to display video thumbnails
 */
public class VideoLibraryFragment extends LumiRobotBaseFragment implements View.OnClickListener {

    private GridView gvVideo;
    private DimmableButton btnBack;
    /**
     * One row per grid cell; the item click reads the row at the clicked position.
     */
    private List<HashMap<String, String> > videoList;

    public VideoLibraryFragment() {
        super.setLayoutId(R.layout.fragment_video_library);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = null;
        // Without a container no view is built, and retrieveVideos is not called.
        if (container == null) {
            return null;
        } else {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        btnBack = (DimmableButton)contentView.findViewById(R.id.btn_back);
        gvVideo = (GridView)contentView.findViewById(R.id.gv_video);

        btnBack.setOnClickListener(this);
        // Runs each time the view is created, so returning from the player picks up deleted files.
        retrieveVideos();

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                // Back replaces this fragment with the main menu in the same container.
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(),
                        R.id.view_id_content,false);
                break;
        }
    }

    /**
     * Builds one map per file in Pictures/LumiVideo that has a duration, with KEY_DATE, KEY_DURATION
     * and KEY_PATH, the keys read by VideoAdapter and by the click handler below.
     */
    private void retrieveVideos() {
        // A fresh list on each call, so calling it again adds no duplicate rows.
        videoList = new ArrayList<HashMap<String, String> >();

        File fileVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LumiVideo");
        File[] fileVideoList = fileVideo.listFiles();
        // listFiles gives null when the folder is missing or can't be read; then no adapter is set
        // and the grid stays empty.
        if (fileVideoList != null) {
            for(int i = 0; i < fileVideoList.length; i++) {

                String path = fileVideoList[i].getAbsolutePath();
                // Shows the last-modified time as year/month/day hour:minute in the default time
                // zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String dateString = formatter.format(new Date(fileVideoList[i].lastModified()));

                // A new retriever for each file, released right after use whether or not it could
                // read the file.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String time = null;
                try {
                    retriever.setDataSource(this.getActivity(), Uri.fromFile(fileVideoList[i]));
                    // The duration comes back as a string of milliseconds, or null when the file
                    // has none.
                    time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                    // A file the retriever can't open has no duration either.
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    // Since API 29 release may throw; the duration has been read by then.
                }
                // A file without a duration is no video that can be played, so it is left out.
                if (time == null) {
                    continue;
                }
                long timeInMillisec = Long.parseLong(time);
                // Whole seconds, rounded down: 65432 ms gives 65.432, which is cut to 65.
                int seconds = (int) (timeInMillisec / 1000.0f);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("KEY_DATE", dateString);
                // Shown as the seconds with a trailing apostrophe, so 65 becomes 65'.
                map.put("KEY_DURATION", String.format("%d'", seconds));
                map.put("KEY_PATH", path);

                videoList.add(map);
            }

            // The adapter is built on videoList, and the click handler looks up that same list by
            // the clicked position.
            VideoAdapter videoAdapter = new VideoAdapter(getActivity(), videoList);
            gvVideo.setAdapter(videoAdapter);
            gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.d("", String.format("onItemClick position %d", position));
                    VideoFragment videoFragment = new VideoFragment();
                    // The path has to be set before the switch, because VideoFragment reads it
                    // when its view is created.
                    videoFragment.setParameters(videoList.get(position).get("KEY_PATH"));
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), videoFragment,
                            R.id.view_id_content, false);
                }
            });
        }
    }
}
