/*
 * Plays raw audio resources by id through one shared instance, caching one MediaPlayer per id in a
 * map keyed by the id's decimal string. setActivityContext must run first, because playMusic reads
 * both the context and the audio manager it sets. The id of the last played track is kept in
 * musicId, and stop, pause, resume, getDuration and getCurrentTime act on the map entry for that
 * id; with no cached player they do nothing or return 0. The listener, when set, is called
 * whenever a cached player finishes.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Hashtable;

/**
 * <Singleton Pattern>
 *
 * MusicPlayerController
 *
 *
 */
public class InternalMusicPlayer {
    private static InternalMusicPlayer instance = null;

    protected InternalMusicPlayer() {
    }

    public static InternalMusicPlayer getInstance() {
        if (instance == null) {
            instance = new InternalMusicPlayer();
        }
        return instance;
    }

    private Context activityContext;
    public void setActivityContext(Context context) {
        activityContext = context;
        audioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioManager audioManager = null;
    private Hashtable<String, MediaPlayer> audioMap = new Hashtable<String, MediaPlayer>();

    /**
     * Starts at 0, so before any playMusic call the control methods look up the key "0".
     */
    private int musicId;
    private int pauseTime;

    public interface MusicPlayerListener {
        void onCompletion();
    }

    private MusicPlayerListener musicPlayerListener;

    // play mp3 files
    public void playMusic(int musicId) {

        // stop the previous playing music
        if (this.musicId != musicId) {
            // Switching to another id first stops and releases the previous track's player;
            // replaying the same id keeps its cached player.
            this.stopMusic();
            this.musicId = musicId;
        }
        // Example: id 42 is stored and looked up under the key "42".
        MediaPlayer mPlayer = audioMap.get("" + musicId);
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(activityContext, musicId);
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
            audioMap.put("" + musicId, mPlayer);
        }
        // Volume and start run on every call, including for a reused player, so playing a paused
        // id again continues from its current position.
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mPlayer.setVolume(vol, vol);
        mPlayer.start();
    }

    // stop mp3 files
    public void stopMusic() {
        if (audioMap != null) {
            MediaPlayer mPlayer = audioMap.get("" + musicId);
            if (mPlayer != null) {
                mPlayer.stop();
                // The player is released and removed from the map, so the next playMusic for this
                // id builds a fresh one from the beginning.
                mPlayer.release();
                audioMap.remove("" + musicId);
            }
        }
    }

    // pause mp3 files
    public void pauseMusic() {
        if (audioMap != null) {
            MediaPlayer mPlayer = audioMap.get("" + musicId);
            if (mPlayer != null) {
                mPlayer.pause();
                // The position, in milliseconds, is saved for resumeMusic to seek back to.
                pauseTime = mPlayer.getCurrentPosition();
            }
        }
    }

    // resume mp3 files
    public void resumeMusic() {
        if (audioMap != null) {
            MediaPlayer mPlayer = audioMap.get("" + musicId);
            if (mPlayer != null) {
                // Seeking before start resumes where pauseMusic left off; without a prior pause,
                // pauseTime holds 0 or whatever pauseMusic last stored.
                mPlayer.seekTo(pauseTime);
                mPlayer.start();
            }
        }
    }

    // the duration of song
    public int getDuration() {
        int duration = 0;
        if (audioMap != null) {
            MediaPlayer mPlayer = audioMap.get("" + musicId);
            if (mPlayer != null) {
                // Milliseconds, as reported by the cached player.
                duration = mPlayer.getDuration();
            }
        }
        return duration;
    }

    // the currently playing time of song
    public int getCurrentTime() {
        int currentTime = 0;
        if (audioMap != null) {
            MediaPlayer mPlayer = audioMap.get("" + musicId);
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
