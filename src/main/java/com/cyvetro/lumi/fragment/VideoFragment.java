/*
 * Plays one video file whose path is given by setParameters, which has to be called before the
 * view is created, because onCreateView passes the path to the VideoView and starts it. The play
 * button flips isPlaying, and updatePlayButton brings the button image and the player into line
 * with it. The prepared and completion listeners also set that flag, so the button follows the
 * player. stopPosition is shared state: pausing and onPause record it, onPrepared seeks back to
 * it, and completion resets it to 0. The back button and a confirmed delete both show a new
 * library fragment in view_id_content.
 */
package com.cyvetro.lumi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

import java.io.File;

/**
 * Fragment of video player, play and delete video
 */
public class VideoFragment extends LumiRobotBaseFragment implements View.OnClickListener {

    private VideoView videoView;
    private DimmableButton btnBack, btnPlay, btnTrash;
    private String path;
    /**
     * Playback position in milliseconds that the next prepare seeks to; 0 means the start.
     */
    private int stopPosition;
    /**
     * Wanted play state, set by the play button and by both listeners; updatePlayButton makes the
     * player follow it.
     */
    private boolean isPlaying;

    public VideoFragment() {
        super.setLayoutId(R.layout.fragment_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = null;
        // Without a container there is nothing to attach to, so no view is built and none of the
        // view fields are set.
        if (container == null) {
            return null;
        } else {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        videoView = (VideoView)contentView.findViewById(R.id.video_view);
        btnBack = (DimmableButton)contentView.findViewById(R.id.btn_back);
        btnPlay = (DimmableButton)contentView.findViewById(R.id.btn_play);
        btnTrash = (DimmableButton)contentView.findViewById(R.id.btn_trash);

        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnTrash.setOnClickListener(this);

        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onCompletionListener);
        stopPosition = 0;
        // path is only read here, so setParameters must have stored it before the fragment is
        // shown.
        videoView.setVideoPath(path);
        // start may come before the player is ready; once prepared, the listener seeks to
        // stopPosition, which is 0 here, and shows the pause image.
        videoView.start();
        videoView.requestFocus();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new VideoLibraryFragment(),
                        R.id.view_id_content,false);
                break;
            case R.id.btn_play:
                // Flips the wanted state: for example, a click while playing sets false, so
                // updatePlayButton shows the play image and pauses.
                isPlaying = isPlaying ? false : true;
                updatePlayButton();
                break;
            case R.id.btn_trash:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.videolibrary_delete_msg));
                builder.setPositiveButton(getString(R.string.videolibrary_delete_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Playback is stopped before the file is deleted, and the new library
                        // fragment lists the folder again without it.
                        videoView.stopPlayback();
                        File fDelete = new File(path);
                        fDelete.delete();
                        FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                                new VideoLibraryFragment(), R.id.view_id_content, false);
                    }
                });
                // Cancel only closes the dialog, and the video stays as it was.
                builder.setNegativeButton(getString(R.string.videolibrary_cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // suspend releases the player and resume reopens it, which fires onPrepared again and
        // seeks back to stopPosition, saved here first.
        stopPosition = videoView.getCurrentPosition();
        videoView.suspend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the player when the fragment goes away.
        videoView.stopPlayback();
    }

    /**
     * Stores the file path for onCreateView; call it right after construction.
     */
    public void setParameters(String videoPath) {
        path = videoPath;
    }

    /**
     * Starting or pausing is skipped when the player is already in that state, so repeated calls
     * are harmless.
     */
    private void updatePlayButton() {
        if(isPlaying) {
            btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
            if(!videoView.isPlaying()) {
                videoView.start();
            }
        } else {
            btnPlay.setBackgroundResource(R.drawable.btn_video_play);
            // The pause point is kept so that a later prepare, after suspend and resume, seeks
            // back to it.
            stopPosition = videoView.getCurrentPosition();
            if(videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Runs every time the player is prepared, at first load and after each resume: the video
     * counts as playing, jumps to stopPosition and shows the pause image.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            isPlaying = true;
            mp.seekTo(stopPosition);
            updatePlayButton();
        }
    };

    /**
     * At the end, the flag turns false and the position goes back to 0, so the next play click
     * starts from the beginning.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
            stopPosition = 0;
            mp.seekTo(stopPosition);
            updatePlayButton();
        }
    };
}
