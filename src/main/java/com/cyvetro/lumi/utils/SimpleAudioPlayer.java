/*
 * Plays short sounds from res/raw, with one cached MediaPlayer per raw id so several can sound at
 * once. playMusic reuses or creates the player for an id and restarts it from the beginning.
 * stopMusic acts on every cached player, either rewinding them or releasing them and emptying the
 * cache. setActivityContext must run before the first playMusic creates a player.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Hashtable;

/**
 * <Singleton Pattern>
 *
 * Sound effect player for the short sounds in res/raw. Unlike InternalMusicPlayer, several effects
 * may sound at once: each raw id keeps its own player.
 *
 */
public class SimpleAudioPlayer {
    /**
     * Created lazily on the first getInstance and kept for the life of the process.
     */
    private static SimpleAudioPlayer instance = null;

    protected SimpleAudioPlayer() {
    }

    public static SimpleAudioPlayer getInstance() {
        if (instance == null) {
            instance = new SimpleAudioPlayer();
        }
        return instance;
    }

    private Context activityContext;
    public void setActivityContext(Context context) {
        activityContext = context;
    }

    /**
     * Player keys are the raw id written as decimal text, as in InternalMusicPlayer.
     */
    private Hashtable<String, MediaPlayer> audioMap = new Hashtable<String, MediaPlayer>();

    // play a sound effect from the start
    public void playMusic(int musicId, boolean isLoop) {
        // A second call with the same id restarts that id's single player rather than layering a
        // second copy.
        MediaPlayer mPlayer = audioMap.get("" + musicId);
        if (mPlayer == null) {
            // create returns null when the resource cannot be prepared; nothing plays then.
            mPlayer = MediaPlayer.create(activityContext, musicId);
            if (mPlayer == null) {
                return;
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioMap.put("" + musicId, mPlayer);
        } else {
            // A cached player may be paused, playing or finished; rewinding makes the sound always
            // start from the beginning.
            mPlayer.seekTo(0);
        }
        // Looping is set on every call, so a repeat call may switch a looping effect to one-shot.
        mPlayer.setLooping(isLoop);
        mPlayer.start();
    }

    // stop every sound effect; isRelease also frees the players, otherwise they rewind for reuse
    public void stopMusic(boolean isRelease) {
        for (MediaPlayer mPlayer : audioMap.values()) {
            if (isRelease) {
                mPlayer.stop();
                mPlayer.release();
            } else {
                mPlayer.pause();
                mPlayer.seekTo(0);
            }
        }
        if (isRelease) {
            // After a release the cache is emptied, so the next playMusic creates fresh players
            // instead of using released ones.
            audioMap.clear();
        }
    }

}
