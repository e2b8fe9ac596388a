/*
 * Runs a rhythm game on the Lumi flying robot: the player presses the coloured button that matches
 * the colour the robot lights, and a growing hit streak unlocks stunts. Before play, an unlock
 * sequence lights red, yellow, green and blue in turn, and four correct presses in that order call
 * beginPlay, which takes off, counts down and then starts the song, the dance loop and a 100 ms
 * player timer. Each tick is handed to the main thread through the handler. There it updates the
 * remaining time and, once the previous colour's random wait has expired, lights a new colour.
 * Whenever play ends, the menu opens or the view goes away, terminateAllTimer and stopAllSound
 * tear down the timers, the handler loop and the shared music player singletons together.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.ExternalMusicPlayer;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.InternalMusicPlayer;
import com.cyvetro.lumi.utils.LumiColorButton;
import com.cyvetro.lumi.utils.Settings;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.SimpleAudioPlayer;
import com.cyvetro.lumi.utils.StrengthEvent;
import com.cyvetro.lumi.utils.TutorialEvent;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LumiToTheBeatFragment extends LumiActionFragment implements View.OnClickListener, InternalMusicPlayer.MusicPlayerListener, ExternalMusicPlayer.MusicPlayerListener, LumiToTheBeatMenuFragment.LumiToTheBeatMenuFragmentListener, EndGameFragment.EndGameFragmentListener, LumiColorButton.LumiColorButtonListener, TutorialFragment.TutorialFragmentListener {

    /**
     * Posted by PlayerTimerTask every 100 ms; the null check drops ticks that were already queued
     * on the handler when terminateAllTimer cancelled and cleared playerTimer.
     */
    private final Runnable rSongPlaying = new Runnable() {
        @Override
        public void run() {
            if (playerTimer != null) {
                songPlaying();
            }
        }
    };

    /**
     * Shared so both tutorial event types post the same instance after 500 ms.
     */
    private final Runnable rShowTutorial = new Runnable() {
        @Override
        public void run() {
            showTutorial();
        }
    };

    /**
     * Re-posted by danceMove itself and removed in terminateAllTimer, which is what ends the dance
     * loop.
     */
    private final Runnable rDanceMove = new Runnable() {
        @Override
        public void run() {
            danceMove();
        }
    };

    /**
     * Must be set through setParameters before onCreateView, which reads isLumiMusic and, for
     * external tracks, asks the player for this path's duration.
     */
    private String musicPath;
    private boolean isLumiMusic;
    /**
     * Chosen from the tutorial event type and read by showTutorial when the delayed runnable
     * fires.
     */
    private TutorialFragment.TUTORIAL_MODE tutorialMode;

    private Handler handler;

    /**
     * Set by a robot error other than a sonar step; it keeps the countdown from starting the game,
     * and beginPlay clears it.
     */
    private boolean crash;
    /**
     * Stunts played in list order by danceMove; how many are eligible grows with the hit streak.
     */
    private List<StuntAction> lumiToTheBeatActionList;
    private TextView tvStartUp;
    private TextView tvHitRecord;
    private TextView tvTimeRemain;
    private DimmableButton btnMenu;
    private DimmableButton btnForceLand;
    private LumiColorButton btnRed;
    private LumiColorButton btnYellow;
    private LumiColorButton btnGreen;
    private LumiColorButton btnBlue;
    private LinearLayout layoutColorButtons;
    private SignalStrengthView imgPod;

    /**
     * RED to BLUE line up with indexes 0 to 3 of CURRENT_LED_LIST and with the switch in
     * fireLEDBegin. IDLE means no colour is lit and is never drawn, since random draws give 0 to 3
     * and the unlock sequence stops at index 3.
     */
    private enum CURRENT_LED {
        RED, YELLOW, GREEN, BLUE, IDLE
    }
    private CURRENT_LED[] CURRENT_LED_LIST = new CURRENT_LED[] {
            CURRENT_LED.RED,
            CURRENT_LED.YELLOW,
            CURRENT_LED.GREEN,
            CURRENT_LED.BLUE,
            CURRENT_LED.IDLE
    };

    private boolean isGameStarted;
    /**
     * Current streak of correct hits during the song. A wrong press or an unanswered colour resets
     * it to 0, and it is the value shown on the end screen.
     */
    private int hitNumber;
    /**
     * Next index of the unlock sequence; after the fourth colour is lit it is 4, and the next
     * correct press begins play.
     */
    private int unlockHit;
    private CURRENT_LED currentLED;
    /**
     * Robot colour constant for currentLED, reused when flashing the robot on a correct hit.
     */
    private int currentLEDColor;
    /**
     * Roughly the seconds since the current colour was lit: fireLEDBegin resets it and each 100 ms
     * tick adds 0.1, so it stays 0 outside the song.
     */
    private float hitReaction;
    /**
     * Armed each time a colour is lit during the song and cleared by any button press; if it is
     * still set when the next colour fires, the streak is lost.
     */
    private boolean missHit;
    /**
     * Once set in the last fifth of a song, every press counts as correct and the light interval
     * is fixed at one second; only beginPlay clears it.
     */
    private boolean turboMode;
    /**
     * Drives songPlaying; terminateAllTimer cancels it and sets it back to null.
     */
    private Timer playerTimer;
    private Timer danceMoveTimer;
    /**
     * In milliseconds, used only to show the full time while no song is running.
     */
    private int songLength;
    /**
     * Stored best score, read in beginPlay and compared at the end of the song.
     */
    private int highestScore;
    /**
     * Wait for the lit colour; while it is non-null, songPlaying lights nothing new.
     * UnlockLEDTimerTask clears it from the timer thread.
     */
    private Timer unlockLED;

    /**
     * Position in lumiToTheBeatActionList of the next stunt.
     */
    private int danceMoveIndex;

    /**
     * Seconds left in the pre-game countdown; the chain keeps running only while isCountDownReady
     * stays true.
     */
    private int countDownTime;
    private boolean isCountDownReady;

    public LumiToTheBeatFragment() {
        super.setLayoutId(R.layout.fragment_lumi_to_the_beat);
    }

    /**
     * Returns null without a container, so nothing is set up. Otherwise it wires the views,
     * registers with the matching music player so the song's end reaches onCompletion, and lights
     * the first colour of the unlock sequence.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container == null) {
            return null;
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        handler = new Handler();

        // get dance actions
        lumiToTheBeatActionList = DataManager.getInstance().getLumiToTheBeatActionList();

        // get views
        tvStartUp = (TextView) rootView.findViewById(R.id.tv_start_up);
        tvHitRecord = (TextView) rootView.findViewById(R.id.tv_hit_record);
        tvTimeRemain =  (TextView) rootView.findViewById(R.id.tv_time_remain);

        btnMenu = (DimmableButton)rootView.findViewById(R.id.btn_menu);
        btnForceLand = (DimmableButton)rootView.findViewById(R.id.btn_force_land);
        btnRed = (LumiColorButton) rootView.findViewById(R.id.btn_lb_red);
        btnYellow = (LumiColorButton) rootView.findViewById(R.id.btn_lb_yellow);
        btnGreen = (LumiColorButton) rootView.findViewById(R.id.btn_lb_green);
        btnBlue = (LumiColorButton) rootView.findViewById(R.id.btn_lb_blue);
        layoutColorButtons = (LinearLayout) rootView.findViewById(R.id.layout_color_buttons);
        imgPod = (SignalStrengthView) rootView.findViewById(R.id.img_pod);

        btnMenu.setOnClickListener(this);
        btnForceLand.setOnClickListener(this);
        btnRed.setOnClickListener(this);
        btnYellow.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        btnBlue.setOnClickListener(this);
        // Only the red button reports its size, and gotSize uses that to size the whole row.
        btnRed.setLumiColorButtonListener(this);

        if (isLumiMusic) {
            InternalMusicPlayer.getInstance().setMusicPlayerListener(this);
        } else {
            ExternalMusicPlayer.getInstance().setMusicPlayerListener(this);
        }
        // Built-in tracks are treated as 32000 ms long. External tracks take their length from the
        // player, which gives whole seconds.
        songLength = isLumiMusic ? 32000: ExternalMusicPlayer.getInstance().getDuration(musicPath) * 1000;

        tvHitRecord.setText("");
        tvStartUp.setText(getResources().getString(R.string.lumitothebeat_gamestart_msg));

        revAirSetFollowMeActivated(false);
        revAirSetCurrentBeaconMode(true);
        // Lights red and sets unlockHit to 1, ready for the first unlock press.
        unLocktoPlay();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without this, the handler's dance loop and the timers would keep running after the view
        // is gone.
        if (getFragmentActivity() != null) {
            lumiLand();
            stopAllSound();
            terminateAllTimer();
        }
        // The players outlive this screen, so it stops hearing their songs end.
        InternalMusicPlayer.getInstance().setMusicPlayerListener(null);
        ExternalMusicPlayer.getInstance().setMusicPlayerListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Music is stopped, not paused, so leaving the screen loses the song position; event
        // delivery stops until onResume registers again.
        stopAllSound();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume () {
        super.onResume () ;

        // Pairs with the unregister in onPause, so tutorial and strength events arrive only while
        // the screen is resumed.
        EventBus.getDefault().register(this);

        initRegularTimer(LumiRobotBaseFragment.REGULAR_TIMER_MODE.OTHER);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // Opening the menu freezes the game: touches off, music paused so resumeSound can
                // continue it, timers gone and the robot landed. exitMenu or the restart paths
                // undo this.
                setViewTouchable(false);

                pauseAllSound();
                terminateAllTimer();
                lumiLand();

                LumiToTheBeatMenuFragment lumiToTheBeatMenuFragment = new LumiToTheBeatMenuFragment();
                lumiToTheBeatMenuFragment.setLumiToTheBeatMenuFragmentListener(this);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager (), lumiToTheBeatMenuFragment, R.id.view_id_overlay, false);
                break;
            case R.id.btn_force_land:
                forceLandAction();
                break;
            // The colour buttons all go through hitButton, which handles both the unlock sequence
            // and scoring.
            case R.id.btn_lb_red:
                hitButton(CURRENT_LED.RED);
                break;
            case R.id.btn_lb_yellow:
                hitButton(CURRENT_LED.YELLOW);
                break;
            case R.id.btn_lb_green:
                hitButton(CURRENT_LED.GREEN);
                break;
            case R.id.btn_lb_blue:
                hitButton(CURRENT_LED.BLUE);
                break;
        }
    }

    @Override
    public void setViewTouchable(boolean isTouchable, boolean isBlockFirstPageOnly) {

    }

    /**
     * Sizes the row to one button plus a margin above and below; for example, a 120 px button with
     * a 10 px margin gives a 140 px row.
     */
    @Override
    public void gotSize (int size) {
        int margin = getResources().getDimensionPixelSize (R.dimen.lumi_color_button_margin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutColorButtons.getLayoutParams();
        params.height = 2 * margin + size;
        layoutColorButtons.setLayoutParams(params);
    }

    /**
     * Called by the music player when the song ends, which ends the game.
     */
    @Override
    public void onCompletion(){
        audioPlayerDidFinishPlaying();
    }

    /**
     * Lands and resets to the pre-game state rather than restarting play straight away.
     */
    @Override
    public void restartByMenu () {
        landAction();
        setViewTouchable(true);
    }

    /**
     * isGameStarted becomes true only when the countdown finishes, which can happen while the menu
     * is open. In that case resumeGame replaces the timer that game started. A menu opened during
     * the unlock phase just re-enables the buttons.
     */
    @Override
    public void exitMenu () {
        if (isGameStarted) {
            lumiTakeOff();
            droneBacktoCenter();

            resumeGame();
        }
        setViewTouchable(true);
    }

    @Override
    public void replay () {
        landAction();
        setViewTouchable(true);
    }

    /**
     * Must be called before the view is created, because onCreateView picks the music player and
     * computes songLength from these values.
     */
    public void setParameters(String path, boolean isLumiMusic) {
        musicPath = path;
        this.isLumiMusic = isLumiMusic;
    }

    private void setViewTouchable (boolean isTouchable) {
        btnMenu.setEnabled(isTouchable);
        btnForceLand.setEnabled(isTouchable);
        btnRed.setEnabled(isTouchable);
        btnYellow.setEnabled(isTouchable);
        btnGreen.setEnabled(isTouchable);
        btnBlue.setEnabled(isTouchable);
    }

    /**
     * Built-in tracks are looked up as raw resources by file name without extension, so
     * "track.mp3" becomes raw/track. External tracks are played from the path. Does nothing once
     * detached.
     */
    private void playMusic () {
        if(getActivity() != null) {
            if (isLumiMusic) {
                int id = getResources().getIdentifier("raw/" + musicPath.replace(".wav", "").replace(".mp3", ""), null, getActivity().getPackageName());
                InternalMusicPlayer.getInstance().playMusic(id);
            } else {
                ExternalMusicPlayer.getInstance().playMusic(musicPath);
            }
        }
    }

    /**
     * Sound effects from SimpleAudioPlayer are stopped in every case; for the song, only the
     * player that matches isLumiMusic is touched.
     */
    private void stopAllSound() {
        SimpleAudioPlayer.getInstance().stopMusic(true);

        if (isLumiMusic) {
            InternalMusicPlayer.getInstance().stopMusic();
        } else {
            ExternalMusicPlayer.getInstance().stopMusic();
        }
    }

    /**
     * Like stopAllSound, but keeps the song position so resumeSound can continue from it.
     */
    private void pauseAllSound() {
        SimpleAudioPlayer.getInstance().stopMusic(true);

        if (isLumiMusic) {
            InternalMusicPlayer.getInstance().pauseMusic();
        } else {
            ExternalMusicPlayer.getInstance().pauseMusic();
        }
    }

    /**
     * Resumes only a song whose position is past 0, so a song that never started or was stopped
     * stays silent.
     */
    private void resumeSound() {
        if (isLumiMusic) {
            if (InternalMusicPlayer.getInstance().getCurrentTime() > 0) {
                InternalMusicPlayer.getInstance().resumeMusic();
            }
        } else {
            if (ExternalMusicPlayer.getInstance().getCurrentTime() > 0) {
                ExternalMusicPlayer.getInstance().resumeMusic();
            }

        }
    }

    /**
     * Returns to the waiting state: timers off, game not started, and the unlock sequence
     * restarted at red.
     */
    private void unLocktoPlay () {
        terminateAllTimer();
        tvStartUp.setText(getResources().getString(R.string.lumitothebeat_gamestart_msg));
        unlockHit = 0;
        isGameStarted = false;
        fireLEDBegin(true);
    }

    /**
     * Called on the press that completes the unlock sequence. Resets the score state and takes off
     * half a second later. It then runs restart, which lights red again, before counting down from
     * 5.
     */
    private void beginPlay () {
        hitNumber = 0;
        hitReaction = 0;
        missHit = false;
        crash = false;
        turboMode = false;
        terminateAllTimer();

        // Read now, so the end screen compares against the score stored before this game.
        highestScore = Settings.getInteger(getActivity(), Settings.SETTINGS_HIGHEST_SCORE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lumiTakeOff();
                droneBacktoCenter();
                tvTimeRemain.setText(String.format("-%s", stringFromTimeInterval(songLength)));
            }
        }, 500);

        restart();

        // Set before the first countdown step, so unlock presses during the countdown cannot call
        // beginPlay again.
        isCountDownReady = true;
        countDownTime = 5;
        countDownForStartGame();
    }

    /**
     * Shows 5 down to 1, then the start message at 0, one step per second, and starts the game on
     * the step after, about six seconds after beginPlay. Clearing isCountDownReady or detaching
     * stops the chain at its next step.
     */
    private void countDownForStartGame() {
        if(isCountDownReady == true && getActivity() != null) {
            if (countDownTime >= 0) {
                tvStartUp.setText(countDownTime > 0?String.valueOf(countDownTime):getResources().getString(R.string.lumitothebeat_start_msg));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDownTime--;
                        countDownForStartGame();
                    }
                }, 1000);
            }
            else {
                tvStartUp.setText("");

                // A robot error during the countdown lands the robot and blocks the start.
                if (crash == false) {
                    startGame();
                }
            }
        }
    }

    /**
     * Clears the song and the lit colour, relights red through unLocktoPlay, then blanks both
     * labels that unLocktoPlay may have filled.
     */
    private void restart () {
        stopAllSound();

        currentLED = CURRENT_LED.IDLE;
        unLocktoPlay ();

        tvStartUp.setText("");
        tvHitRecord.setText("");
    }

    private void landAction () {
        lumiLand();
        terminateAction();
    }

    private void forceLandAction () {
        lumiForceLand();
        terminateAction();
    }

    /**
     * Returns the screen to its pre-game state, and clearing isCountDownReady stops a countdown
     * that is still running. Neither the lit colour nor the unlock sequence is relit here.
     */
    private void terminateAction () {
        stopAllSound();
        terminateAllTimer();
        unlockHit = 0;
        isGameStarted = false;
        isCountDownReady = false;
        tvHitRecord.setText("");
        tvStartUp.setText(getResources().getString(R.string.lumitothebeat_gamestart_msg));
        tvTimeRemain.setText(String.format("-%s", stringFromTimeInterval(songLength)));
    }

    /**
     * Starts the song, the dance loop from the first stunt, and the 100 ms tick; the first tick
     * runs at once.
     */
    private void startGame () {
        isGameStarted = true;

        playMusic();

        danceMoveIndex = 0;
        danceMove();

        playerTimer = new Timer();
        playerTimer.scheduleAtFixedRate(new PlayerTimerTask(), 0, 100);
    }

    /**
     * Only the song and the tick are restarted here.
     */
    private void resumeGame () {
        resumeSound();

        // The game may have started behind the menu, with a timer of its own.
        if (playerTimer != null) {
            playerTimer.cancel ();
        }
        playerTimer = new Timer();
        playerTimer.scheduleAtFixedRate(new PlayerTimerTask(), 0, 100);
    }

    /**
     * The number of stunts available is hitNumber / 10, capped at the list size; for example, 25
     * hits allow stunts 0 and 1. Each call plays the next available stunt and returns the robot to
     * centre when it ends. After the last one it resets the index and waits a round. It always
     * re-posts itself after (long)(duration + 1) seconds, truncated: 1 s when idle, 3 s for a 2.3
     * s stunt.
     */
    private void danceMove () {
        double trickDuration = 0.5;

        int tmpTrickIndexMax = hitNumber/10;

        if (hitNumber/10 > lumiToTheBeatActionList.size ()) {
            tmpTrickIndexMax = lumiToTheBeatActionList.size ();
        }

        // With fewer than 10 hits no stunt plays, and the loop just checks again a second later.
        if (tmpTrickIndexMax == 0) {
        }
        else {
            if (danceMoveIndex < tmpTrickIndexMax) {
                StuntAction stuntAction = lumiToTheBeatActionList.get (danceMoveIndex);
                trickDuration = stuntAction.getTotalActionDuration();
                performStunt (stuntAction);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        droneBacktoCenter ();
                    }
                }, (long)(trickDuration * 1000));

                danceMoveIndex = danceMoveIndex + 1;
            }
            else {
                danceMoveIndex = 0;
            }
        }

        handler.postDelayed(rDanceMove, (long)(trickDuration + 1) * 1000);
    }

    /**
     * Converts milliseconds to m:s, or to h:m:s from an hour on, without zero padding; for
     * example, 32000 gives "0:32" and 65000 gives "1:5".
     */
    private String stringFromTimeInterval(long interval) {
        int totalSeconds = (int) (interval / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours == 0) {
            return String.format("%d:%d", minutes, seconds);
        } else {
            return String.format("%d:%d:%d", hours, minutes, seconds);
        }
    }

    /**
     * hitButton and fireLEDBegin treat a position of 0 as the unlock phase and anything else as
     * play.
     */
    private int getCurrentTime () {
        return isLumiMusic ? InternalMusicPlayer.getInstance().getCurrentTime() : ExternalMusicPlayer.getInstance().getCurrentTime();
    }

    private int getDuration() {
        return isLumiMusic ? InternalMusicPlayer.getInstance().getDuration() : ExternalMusicPlayer.getInstance().getDuration();
    }

    /**
     * Runs on the main thread every 100 ms while playerTimer is set. It ages hitReaction,
     * refreshes the remaining time, may switch on turbo, and lights a new colour once the previous
     * one's wait has expired.
     */
    private void songPlaying () {
        hitReaction = (float)(hitReaction + 0.1);

        long theTimeInterval = getDuration() - getCurrentTime();
        tvTimeRemain.setText(String.format("-%s", stringFromTimeInterval(theTimeInterval)));

        // turbo mode at last 20%
        if (getCurrentTime() > (0.8 * getDuration()) && hitNumber > 60) {
            turboMode = true;
            tvStartUp.setText("Turbo !!!");
        }

        // unlockLED is null before the first colour and after each wait expires. While the song
        // position is still 0, fireLEDBegin sets no wait, so a new colour is drawn on every tick
        // until the song is running.
        if (unlockLED == null) {
            fireLED ();
        }
    }

    /**
     * Runs on the timer thread; it is synchronized with terminateAllTimer so the two never clear
     * the field at once.
     */
    private synchronized void unlockLED () {
        // terminateAllTimer may have cleared it on the main thread already.
        if (unlockLED != null) {
            unlockLED.cancel ();
            unlockLED = null;
        }
    }

    private void fireLED () {
        fireLEDBegin(false);
    }

    /**
     * With begin true, lights the next unlock colour in order; otherwise it lights a random colour
     * different from the one lit. During the song it also arms the wait before the next colour and
     * applies the miss penalty.
     */
    private void fireLEDBegin (boolean begin) {
        hitReaction = 0;

        // Math.random() * 4 truncates to 0 to 3, so IDLE is never drawn.
        int ledIndex = (int)(Math.random () * 4);
        if (begin) {
            ledIndex = unlockHit;
            unlockHit = unlockHit + 1;
        }

        // Draws again until the colour differs from the one currently lit, so no colour is lit
        // twice in a row during play unless it was hit (a hit leaves none lit).
        if (CURRENT_LED_LIST[ledIndex] == currentLED && begin == false) {
            fireLED ();
        }
        else {
            if (getCurrentTime () == 0) {
            }
            else {
                // The wait shrinks as the streak grows: 2 - hits/60 seconds, floored at 1.
                float tmpTimeLimit = 2 - (float)hitNumber / 60;
                if (tmpTimeLimit < 1) {
                    tmpTimeLimit = 1;
                }

                if (turboMode) {
                    tmpTimeLimit = 1;
                }

                // The window is [limit - 0.5, limit] but never below 1 s. For example, 0 hits
                // gives 1.5 to 2 s, 30 hits gives 1 to 1.5 s, and from 60 hits, or in turbo, it is
                // exactly 1 s.
                float tmpLimitMin = (tmpTimeLimit - 0.5) > 1?(tmpTimeLimit - 0.5f):1;
                if (tmpLimitMin <= 1) {
                    tmpLimitMin = 1;
                }
                float tmpLimitMax = tmpTimeLimit;
                Random rand = new Random ();
                float tmpInterval = rand.nextFloat() * (tmpLimitMax-tmpLimitMin)+tmpLimitMin;

                Log.d("", String.format("c %f", tmpInterval));

                // The repeating schedule acts as a single delay, because the first run cancels the
                // timer.
                int intervalMs = (int)(1000 * tmpInterval);
                unlockLED = new Timer();
                unlockLED.scheduleAtFixedRate(new UnlockLEDTimerTask(), intervalMs, intervalMs);

                // If missHit is still set, the previous colour got no press before this one fired,
                // so the streak is lost.
                if (missHit) {
                    hitNumber = 0;
                    tvHitRecord.setText("");
                    tvStartUp.setText(getResources().getString(R.string.lumitothebeat_hitmissed_msg));
                    playMusic ("when_wrong.wav");
                    droneBacktoCenter();
                }
                // Armed for this colour; any press clears it.
                missHit = true;
            }

            // The robot LED and the button images are switched together, so only the chosen colour
            // shows as lit.
            currentLED = CURRENT_LED_LIST[ledIndex];

            btnRed.setBackgroundResource(R.drawable.btn_lb_red_off);
            btnYellow.setBackgroundResource(R.drawable.btn_lb_yellow_off);
            btnGreen.setBackgroundResource(R.drawable.btn_lb_green_off);
            btnBlue.setBackgroundResource(R.drawable.btn_lb_blue_off);
            switch (ledIndex) {
                case 0:
                    currentLEDColor = LumiCommandValues.kRevAirRed;
                    revAirSetLEDColor (currentLEDColor);
                    btnRed.setBackgroundResource(R.drawable.btn_lb_red_on);
                    break;
                case 1:
                    currentLEDColor = LumiCommandValues.kRevAirYellow;
                    revAirSetLEDColor (currentLEDColor);
                    btnYellow.setBackgroundResource(R.drawable.btn_lb_yellow_on);
                    break;
                case 2:
                    currentLEDColor = LumiCommandValues.kRevAirGreen;
                    revAirSetLEDColor (currentLEDColor);
                    btnGreen.setBackgroundResource(R.drawable.btn_lb_green_on);
                    break;
                case 3:
                    currentLEDColor = LumiCommandValues.kRevAirBlue;
                    revAirSetLEDColor (currentLEDColor);
                    btnBlue.setBackgroundResource(R.drawable.btn_lb_blue_on);
                    break;
            }
        }
    }

    /**
     * Judges a press against the lit colour. Outside the song, a correct press advances the unlock
     * sequence or starts play; during the song it adds to the streak. Any press, right or wrong,
     * clears missHit.
     */
    private void hitButton (CURRENT_LED hitLed) {
        missHit = false;

        btnRed.setBackgroundResource(R.drawable.btn_lb_red_off);
        btnYellow.setBackgroundResource(R.drawable.btn_lb_yellow_off);
        btnGreen.setBackgroundResource(R.drawable.btn_lb_green_off);
        btnBlue.setBackgroundResource(R.drawable.btn_lb_blue_off);
        // In turbo any button counts as right, even when nothing is lit.
        if (hitLed != currentLED && !turboMode) {
            playMusic ("when_wrong.wav");
            hitNumber = 0;
            tvHitRecord.setText("");
            tvStartUp.setText(getResources().getString(R.string.lumitothebeat_hitwrong_msg));
            droneBacktoCenter();

            // A wrong press during the unlock phase restarts the sequence at red.
            if (getCurrentTime () == 0) {
                unLocktoPlay ();
            }
        }
        else {
            playMusic ("when_right.wav");

            revAirFlashLEDColor (currentLEDColor, 100, 100, 5);

            // Reaction bands, in seconds since the colour was lit: up to 0.5, under 1, and slower.
            // Outside the song hitReaction stays 0, so the first message shows.
            if (hitReaction <= 0.5) {
                tvStartUp.setText(getResources().getString(R.string.lumitothebeat_hitright_msg1));
            }
            else if (hitReaction > 0.5 && hitReaction < 1){
                tvStartUp.setText(getResources().getString(R.string.lumitothebeat_hitright_msg2));
            }
            else {
                tvStartUp.setText(getResources().getString(R.string.lumitothebeat_hitright_msg3));
            }

            // Hits are counted only while music plays. Unlock presses only advance the sequence;
            // once it is complete during the countdown, further presses start nothing.
            if (getCurrentTime () != 0) {
                unlockHit = 0;
                hitNumber = hitNumber + 1;
                tvHitRecord.setText(String.format("%d HITS",hitNumber));
                // The colour is hit, so none is lit until the next one fires.
                currentLED = CURRENT_LED.IDLE;
            }
            else if (unlockHit < 4) {
                fireLEDBegin (true);
            }
            else if (!isCountDownReady) {
                beginPlay ();
            }

            // Every tenth hit re-centres the robot with the higher value from droneBacktoCenter;
            // at 0 hits, as in the unlock phase, it re-centres on every correct press.
            if (hitNumber%10 == 0) {
                droneBacktoCenter ();
            }
        }
    }

    /**
     * Ends the game when the song completes. The end screen gets the streak as it stands at the
     * end and whether it beats the stored best.
     */
    private void audioPlayerDidFinishPlaying () {
        setViewTouchable(false);
        stopAllSound();
        terminateAllTimer();
        unlockHit = 0;
        isGameStarted = false;
        lumiLand();

        EndGameFragment gameFragment = new EndGameFragment();
        gameFragment.setParameters(hitNumber, hitNumber > highestScore);
        gameFragment.setEndGameFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), gameFragment, R.id.view_id_overlay, false);
    }

    /**
     * Cancels the timers and the dance loop; one-off runnables for takeoff, re-centring and
     * countdown steps stay queued. Synchronized because unlockLED can clear the same field from
     * the timer thread.
     */
    private synchronized void terminateAllTimer () {
        if (unlockLED != null) {
            unlockLED.cancel ();
            unlockLED = null;
        }

        if (playerTimer != null) {
            playerTimer.cancel ();
            playerTimer = null;
        }

        if (danceMoveTimer != null) {
            danceMoveTimer.cancel ();
            danceMoveTimer = null;
        }

        handler.removeCallbacks(rDanceMove);
    }

    /**
     * The third argument grows with the streak and caps at 120: 0 hits gives 60, 25 gives 85, and
     * 60 or more gives 120.
     */
    private void droneBacktoCenter () {
        lumiAssignPosition (0, 0, (hitNumber+60) <= 120?(hitNumber+60):120);
    }

    /**
     * Sonar step errors are ignored; any other error lands the robot, resets the game and keeps a
     * pending countdown from starting it.
     */
    @Override
    public void lumiDidReceiveNotifyError(LumiRobot lumi, int errType){
        super.lumiDidReceiveNotifyError(lumi, errType);

        switch (errType) {
            case LumiCommandValues.kRevAirSonarStep:
                break;
            default:
                landAction();
                crash = true;
                break;
        }
    }

    /**
     * Opens the tutorial overlay for the mode chosen by the last tutorial event, with the buttons
     * disabled until exitTutorial.
     */
    private void showTutorial() {
        setViewTouchable(false);

        TutorialFragment fragment = new TutorialFragment();
        fragment.setParameters(TutorialFragment.SHOW_FROM.FREE_FLIGHT, tutorialMode);
        fragment.setTutorialFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_overlay, false);
    }

    @Override
    public void exitTutorial() {
        setViewTouchable(true);
    }

    /**
     * Event types 0 and 1 pick the tutorial mode; other types are ignored.
     */
    @Subscribe
    public void onEvent(TutorialEvent tutorialEvent) {
        switch (tutorialEvent.getEventType()) {
            case 0:
                tutorialMode = TutorialFragment.TUTORIAL_MODE.BEACON_TIMEOUT;
                handler.postDelayed(rShowTutorial, 500);
                break;
            case 1:
                tutorialMode = TutorialFragment.TUTORIAL_MODE.SONAR_TIMEOUT;
                handler.postDelayed(rShowTutorial, 500);
                break;
        }
    }

    /**
     * Type 0 recolours the pod icon from the event's ARGB components; other types are ignored.
     */
    @Subscribe
    public void onEvent(StrengthEvent strengthEvent) {
        switch (strengthEvent.getEventType()) {
            case 0:
                if (imgPod != null) {
                    imgPod.setSignalStrength(Color.argb(strengthEvent.getAlpha(), strengthEvent.getRed(), strengthEvent.getGreen(), strengthEvent.getBlue()));
                }
                break;
        }
    }


    /**
     * Runs on the timer thread after the colour's wait and clears unlockLED, which lets the next
     * tick light a new colour.
     */
    public class UnlockLEDTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            unlockLED ();
        }
    }

    /**
     * Runs on the timer thread and hands each tick to the main thread, where the views can be
     * changed.
     */
    public class PlayerTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.post(rSongPlaying);
        }
    }
}
