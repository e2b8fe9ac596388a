package com.cyvetro.lumi.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Hashtable;

/**
 * <Singleton Pattern>
 *
 * MusicPlayerController
 *
 *
 */
public class ExternalMusicPlayer {
    /**
     * One shared instance keeps the player map, the current path and the saved pause position
     * across callers.
     */
    private static ExternalMusicPlayer instance = null;

    protected ExternalMusicPlayer() {
    }

    public static ExternalMusicPlayer getInstance() {
        if (instance == null) {
            instance = new ExternalMusicPlayer();
        }
        return instance;
    }

    private Context activityContext;
    /**
     * Must be called before playMusic, which uses both the context and the audio manager set here.
     * The application's context is kept, so the shared instance holds no activity.
     */
    public void setActivityContext(Context context) {
        activityContext = context.getApplicationContext();
        audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioManager audioManager = null;
    private Hashtable<String, MediaPlayer> audioMap = new Hashtable<String, MediaPlayer>();

    private String musicPath;
    private int pauseTime;

    public interface MusicPlayerListener {
        void onCompletion();
    }

    private MusicPlayerListener musicPlayerListener;

    // play mp3 files
    public void playMusic(String musicPath) {

        // stop the previous playing music
        if (!musicPath.equals(this.musicPath)) {
            this.stopMusic();
            this.musicPath = musicPath;
        }
        // A path that already has a player is neither restarted nor changed, so calling again with
        // the current path does nothing. Use resumeMusic after a pause.
        MediaPlayer mPlayer = audioMap.get(musicPath);
        if (mPlayer == null) {
            // create returns null when the URI cannot be opened or prepared. Nothing is then
            // stored or played.
            mPlayer = MediaPlayer.create(activityContext, Uri.parse(musicPath));
            if (mPlayer != null) {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setLooping(false);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        if (musicPlayerListener != null) {
                            musicPlayerListener.onCompletion();
                        }
                    }

                });
                // Stored under its path so that stop, pause and resume can find it through
                // musicPath.
                audioMap.put(musicPath, mPlayer);
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mPlayer.setVolume(vol, vol);
                mPlayer.start();
            }
        }
    }

    // stop mp3 files
    public void stopMusic() {
        if ((audioMap != null) && (musicPath != null)) {
            MediaPlayer mPlayer = audioMap.get(musicPath);
            if (mPlayer != null) {
                // The player is released and dropped from the map, so the next playMusic builds a
                // fresh one. musicPath stays set.
                mPlayer.stop();
                mPlayer.release();
                audioMap.remove(musicPath);
            }
        }
    }

    // pause mp3 files
    public void pauseMusic() {
        if ((audioMap != null) && (musicPath != null)) {
            MediaPlayer mPlayer = audioMap.get(musicPath);
            if (mPlayer != null) {
                mPlayer.pause();
                // The position in milliseconds is kept for resumeMusic to seek back to.
                pauseTime = mPlayer.getCurrentPosition();
            }
        }
    }

    // resume mp3 files
    public void resumeMusic() {
        if ((audioMap != null) && (musicPath != null)) {
            MediaPlayer mPlayer = audioMap.get(musicPath);
            if (mPlayer != null) {
                mPlayer.seekTo(pauseTime);
                mPlayer.start();
            }
        }
    }

    // the duration of song
    public int getDuration(String musicPath) {
        // Returns whole seconds, unlike getDuration(), which returns milliseconds. For example,
        // 185400 ms gives 3 minutes and 5 seconds, which returns 185. Any fraction of a second is
        // dropped. Long.parseLong throws if the file has no duration entry; the retriever is
        // released all the same.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(musicPath);
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long dur = Long.parseLong(duration);
            long second = (dur % 60000) / 1000;
            long minutes = dur / 60000;
            return (int) (minutes * 60 + second);
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                // Since API 29 release may throw; that failure is ignored.
            }
        }
    }

    // the duration of song
    public int getDuration() {
        int duration = 0;
        if ((audioMap != null) && (musicPath != null)) {
            MediaPlayer mPlayer = audioMap.get(musicPath);
            if (mPlayer != null) {
                // Milliseconds. 0 when nothing has been played or the player was stopped.
                duration = mPlayer.getDuration();
            }
        }
        return duration;
    }

    // the currently playing time of song
    public int getCurrentTime() {
        int currentTime = 0;
        if ((audioMap != null) && (musicPath != null)) {
            MediaPlayer mPlayer = audioMap.get(musicPath);
            if (mPlayer != null) {
                currentTime = mPlayer.getCurrentPosition();
            }
        }
        return currentTime;
    }

    public void setMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        this.musicPlayerListener = musicPlayerListener;
    }

}
