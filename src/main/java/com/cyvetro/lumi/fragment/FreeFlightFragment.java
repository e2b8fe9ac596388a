/*
 * Runs the free-flight control screen for a connected LumiRobot, turning touches on a transparent
 * surface into drive, spin, altitude and thrust values. Touch handlers on the UI thread write
 * these values into shared fields, and a 100 ms JoystickTimerTask on a background Timer thread
 * reads them and sends one command set per tick. Robot callbacks and EventBus tutorial events post
 * their UI work through a Handler, while onPause and onResume stop and restart the timer. Changing
 * flight mode first lands the craft, then swaps colours, visible controls and the beacon, altitude
 * and follow-me settings.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.FreeFlight;
import com.cyvetro.lumi.joystick.LumiJoystick;
import com.cyvetro.lumi.joystick.ManualJoystick;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiButton;
import com.cyvetro.lumi.utils.LumiPlayer;
import com.cyvetro.lumi.utils.TutorialEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, touch, overlay-exit, LumiButton and ManualJoystick listener, and as the
 * robot's callback target. The parent class supplies flightMode, quadcopterStatus, isMovementLock
 * and btnRecord.
 */
public class FreeFlightFragment extends LumiActionFragment implements View.OnClickListener, View.OnTouchListener, FreeFlightStuntFragment.FreeFlightStuntFragmentListener, TutorialFragment.TutorialFragmentListener, TutorialMenuFragment.TutorialMenuFragmentListener, LumiButton.LUMIButtonDelegate, ManualJoystick.ManualJoystickListener {
    /**
     * Spin state of a held side button. lumiButtonPressed sets it, lumiButtonReleased clears it,
     * and the timer turns it into a spin on each tick.
     */
    private static enum SPIN_STATUS {LEFT, RIGHT, STOP}
    private SPIN_STATUS spinStatus;

    private Handler handler;

    private RelativeLayout layoutBg;
    private DimmableButton btnMenu;
    private DimmableButton btnTakeOff;
    private DimmableButton btnWallDetection;
    private LumiButton btnUp;
    private LumiButton btnDown;
    private LumiButton btnLeft;
    private LumiButton btnRight;
    private DimmableButton btnForceLand;
    private DimmableButton btnTrickMenu;
    private DimmableButton btnTrickFlip;
    private LinearLayout layoutModebar;
    private Button btnModebarClip;
    private Button btnModebarEz;
    private Button btnModebarAdv;
    private Button btnModebarRc;

    private TextView tvStatus;
    private TextView tvManualValue;

    private TextView tvPos1;
    private TextView tvPos2;
    private TextView tvPos3;
    private TextView tvPos4;

    private RelativeLayout layoutControlBox;

    private LumiRobot lumiRobot;
    private FreeFlight freeFlight;

    protected Timer joystickTimer;
    protected SurfaceView touchArea;
    protected LumiJoystick lumiJoystick;
    private ManualJoystick manualJoystick;
    /**
     * Drive vector from the right-hand joystick. The UI thread writes it on move and zeroes it on
     * release, and the timer thread reads it.
     */
    protected float[] movementVector = {0, 0};
    /**
     * Per-tick copy of movementVector, taken at the start of each timer run so that one tick sends
     * one consistent pair.
     */
    protected float[] sendVector = {0, 0};
    /**
     * Last left-hand joystick vector: x feeds the yaw through sliderHorMovement and y feeds the
     * thrust through sliderValueChanged.
     */
    protected float[] manualVector = {0, 0};
    /**
     * Guards against a second Timer: onCreateView starts one before the first onResume, and
     * onResume starts another only when this flag is false.
     */
    protected boolean isJoystickTimerRunning = false;

    /**
     * Makes the beacon re-enable in lumiDidReceiveBeaconMode happen at most once for this fragment
     * instance, because nothing here resets it.
     */
    private boolean isTriedBeacon = false;
    /**
     * Decides whether takeoff turns follow-me on. Only the CLIP branch of changeFlightMode sets it
     * to true.
     */
    private boolean isActivatedFollowMeMode = false;

    private boolean isStandby = true;
    /**
     * Thrust in the 0 to 100 scale produced by sliderValueChanged. The timer sends the current
     * value, then copies the target into it, so a change reaches the robot one tick later.
     */
    private int currentFullManualThrust, targetFullManualThrust;
    /**
     * Height seen when commands were last resent. The timer compares it with the robot's Z and
     * sends an extra lumiDrive when they differ.
     */
    private int lastX, lastY, lastZ;
    /**
     * Whether drive controls may be enabled at all. setViewTouchable lets them on only when this
     * is also true.
     */
    private boolean isDrivable = true;

    private boolean isWallDetectionOn;
    private TextView tvTargetCoordinate;
    private int currentLEDColor = LumiCommandValues.kRevAirWhite;

    /**
     * Yaw sent with lumiFreeflightCommands. Held side buttons set it to plus or minus 2000, the
     * manual joystick sets it to 0 or a value between 1000 and 2000 in size, and a release sets it
     * back to 0.
     */
    private int lumiYAW;
    private boolean isShownClipTutorial = false;
    private TutorialFragment.TUTORIAL_MODE tutorialMode;

    /**
     * Alpha used for drive buttons and joysticks while driving is disabled.
     */
    private final float DIM_LEVEL = 0.2f;

    public FreeFlightFragment() {
        this.spinStatus = SPIN_STATUS.STOP;

        super.setLayoutId(R.layout.fragment_free_flight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view, timer or robot setup is
        // created.
        if (container == null)
            return null;

        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.handler = new Handler();

        // Registers this fragment for the robot's callbacks. If no player Lumi exists, every robot
        // call below is skipped through the null checks.
        this.lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
        if (this.lumiRobot != null) {
            this.lumiRobot.setCallbackInterface(this);
        }
        this.freeFlight = DataManager.getInstance().getFreeFlight();

        this.layoutBg = (RelativeLayout)view.findViewById(R.id.layout_bg);
        this.btnMenu = (DimmableButton) view.findViewById(R.id.btn_menu);
        this.btnTakeOff = (DimmableButton)view.findViewById(R.id.btn_takeoff);
        this.btnWallDetection = (DimmableButton)view.findViewById(R.id.btn_wall_detection);
        this.btnUp = (LumiButton)view.findViewById(R.id.btn_drive_up);
        this.btnDown = (LumiButton)view.findViewById(R.id.btn_drive_down);
        this.btnLeft = (LumiButton)view.findViewById(R.id.btn_drive_left);
        this.btnRight = (LumiButton)view.findViewById(R.id.btn_drive_right);
        this.btnForceLand = (DimmableButton)view.findViewById(R.id.btn_force_land);
        this.btnTrickMenu = (DimmableButton)view.findViewById(R.id.btn_trick_menu);
        this.btnTrickFlip = (DimmableButton)view.findViewById(R.id.btn_trick_flip);
        this.btnModebarClip = (Button)view.findViewById(R.id.btn_modebar_clip);
        this.btnModebarEz = (Button)view.findViewById(R.id.btn_modebar_ez);
        this.btnModebarAdv = (Button)view.findViewById(R.id.btn_modebar_adv);
        this.btnModebarRc = (Button)view.findViewById(R.id.btn_modebar_rc);

        this.tvStatus = (TextView)view.findViewById(R.id.tv_status);
        this.tvManualValue = (TextView)view.findViewById(R.id.tv_manual_value);

        this.tvPos1 = (TextView) view.findViewById(R.id.tv_pos_1);
        this.tvPos2 = (TextView) view.findViewById(R.id.tv_pos_2);
        this.tvPos3 = (TextView) view.findViewById(R.id.tv_pos_3);
        this.tvPos4 = (TextView) view.findViewById(R.id.tv_pos_4);

        this.layoutControlBox = (RelativeLayout)view.findViewById(R.id.layout_control_box);
        this.layoutModebar = (LinearLayout)view.findViewById(R.id.layout_modebar);

        btnMenu.setOnClickListener(this);
        btnTakeOff.setOnClickListener(this);
        btnWallDetection.setOnClickListener(this);
        btnForceLand.setOnClickListener(this);
        btnTrickMenu.setOnClickListener(this);
        btnTrickFlip.setOnClickListener(this);
        btnModebarClip.setOnClickListener(this);
        btnModebarEz.setOnClickListener(this);
        btnModebarAdv.setOnClickListener(this);
        btnModebarRc.setOnClickListener(this);

        this.btnLeft.loadLeftButton();
        this.btnRight.loadRightButton();
        this.btnUp.loadUpButton();
        this.btnDown.loadDownButton();

        this.btnLeft.SetLumiButtonDelegate(this);
        this.btnRight.SetLumiButtonDelegate(this);
        this.btnUp.SetLumiButtonDelegate(this);
        this.btnDown.SetLumiButtonDelegate(this);

        // The surface sits above the other views with a transparent format, so it receives all
        // touches and onTouch spreads them to the buttons and joysticks by hand.
        this.touchArea = (SurfaceView)view.findViewById(R.id.view_id_touch_area);
        this.touchArea.setZOrderOnTop(true);
        this.touchArea.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.touchArea.setOnTouchListener(this);

        this.lumiJoystick = (LumiJoystick)view.findViewById(R.id.layoutjoystick);
        this.lumiJoystick.UpdateView();
        this.manualJoystick = (ManualJoystick)view.findViewById(R.id.manual_joystick);
        this.manualJoystick.UpdateView();

        if (this.lumiRobot != null) {
            this.lumiRobot.initLumiCoordinate();
        }
        this.tutorialMode = TutorialFragment.TUTORIAL_MODE.FLIGHT;
        // The flight tutorial opens half a second after the view is built. onDestroyView removes
        // this callback if the user leaves first.
        this.handler.postDelayed(this.rShowTutorial, 500);

        // Starts sending joystick state immediately and every 100 ms afterwards, which is ten
        // command sets a second.
        this.joystickTimer = new Timer();
        this.joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(), 0, 100);
        this.isJoystickTimerRunning = true;

        // Both requests go through runOnUiThread and are skipped while the fragment has no
        // activity.
        this.lumiSetBeaconMode(true);
        this.lumiSetAltitudeMode(true);

        // Drive controls stay disabled and dimmed until takeoff in MANUAL mode or the first sonar
        // callback turns them on.
        this.setDrivable(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A tutorial still waiting to show would open over the screen the user went to.
        this.handler.removeCallbacks(this.rShowTutorial);

        // With no activity left, the method returns before landing, so the timer is cancelled only
        // when the activity is still present.
        if (this.getFragmentActivity() == null)
            return;

        this.lumiLand();
        if (this.joystickTimer != null) {
            this.joystickTimer.cancel();
            this.joystickTimer.purge();
            this.joystickTimer = null;
        }

        this.isJoystickTimerRunning = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tutorial events are received only between onResume and onPause.
        EventBus.getDefault().unregister(this);

        // The timer is cancelled and dropped so that nothing is sent to the robot while paused.
        // onResume builds a new one because a cancelled Timer cannot be scheduled again.
        if (joystickTimer != null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }

        isJoystickTimerRunning = false;

        pauseDriveViewFragment();
        this.lumiDeactiveFollowMeMode();

        revAirSetLEDColor(LumiCommandValues.kRevAirWhite);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // The flag check keeps the first onResume from starting a second timer next to the one
        // onCreateView started.
        if (!this.isJoystickTimerRunning) {
            this.joystickTimer = new Timer();
            this.joystickTimer.scheduleAtFixedRate(new JoystickTimerTask(), 0, 100);
            this.isJoystickTimerRunning = true;
        }

        initRegularTimer(REGULAR_TIMER_MODE.FREE_FLIGHT);

        revAirSetLEDColor(LumiCommandValues.kRevAirWhite);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                this.setViewTouchable(false);
                TutorialMenuFragment tutorialMenuFragment = new TutorialMenuFragment();
                tutorialMenuFragment.setParameters(TutorialFragment.SHOW_FROM.FREE_FLIGHT_MENU);
                tutorialMenuFragment.setTutorialMenuFragmentListener(this);
                FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), tutorialMenuFragment, R.id.view_id_overlay, false);
                break;
            case R.id.btn_takeoff:
                // The same button toggles: from LANDED it takes off, and from any other status,
                // FLYING or crash, it lands.
                if (this.quadcopterStatus == QUADCOPTER_STATUS.LANDED) {
                    this.lumiTakeOff();
                    if (this.flightMode == FLIGHT_MODE.MANUAL) {
                        this.setDrivable(true);
                    }
                    // Follow-me is set again on each takeoff, so it is on only after CLIP mode has
                    // been chosen.
                    if (this.isActivatedFollowMeMode)
                        this.lumiActiveFollowMeMode();
                    else
                        this.lumiDeactiveFollowMeMode();

                    // Records the height at takeoff, so the timer's Z comparison starts from the
                    // current value.
                    if (this.lumiRobot != null) {
                        lastZ = this.lumiRobot.getLumiZ();
                    }
                }
                else {
                    this.lumiLand();
                    if (this.flightMode == FLIGHT_MODE.MANUAL) {
                        this.setDrivable(false);
                    }
                }
                break;
            case R.id.btn_wall_detection:
                if (this.lumiRobot != null) {
                    this.lumiRobot.lumiSetWallDetectionMode(!this.isWallDetectionOn);
                    // The free-flight poll asks only for the status, so the new mode is read
                    // back here for the button and the next toggle.
                    this.lumiRobot.lumiGetWallDetectionMode();
                }
                break;
            case R.id.btn_force_land:
                this.lumiForceLand();
                break;
            case R.id.btn_trick_menu:
                this.setViewTouchable(false);
                FreeFlightStuntFragment freeFlightStuntFragment = new FreeFlightStuntFragment();
                freeFlightStuntFragment.setFreeFlightStuntFragmentListener(this);
                FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), freeFlightStuntFragment, R.id.view_id_overlay, false);
                break;
            case R.id.btn_trick_flip:
                // Plays the first entry of the trick list with a parameter of 1. An empty list
                // would throw here.
                this.performStunt(DataManager.getInstance().getTrickActionList().get(0), 1);
                break;
            // Each mode button goes through changeFlightMode, which ignores a press on the mode
            // already active.
            case R.id.btn_modebar_clip:
                this.changeFlightMode(FLIGHT_MODE.CLIP);
                break;
            case R.id.btn_modebar_ez:
                this.changeFlightMode(FLIGHT_MODE.EASY);
                break;
            case R.id.btn_modebar_adv:
                this.changeFlightMode(FLIGHT_MODE.ADVANCED);
                break;
            case R.id.btn_modebar_rc:
                this.changeFlightMode(FLIGHT_MODE.MANUAL);
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewTouchable(boolean isTouchable, boolean isBlockFirstPageOnly) {
        this.setViewTouchable(isTouchable);
    }

    /**
     * Used to block input while an overlay is open. Drive controls are enabled only when both
     * isTouchable and isDrivable are true, while menu, takeoff, wall and force-land follow
     * isTouchable alone.
     */
    public void setViewTouchable(boolean isTouchable) {
        this.btnMenu.setEnabled(isTouchable);
        this.btnTakeOff.setEnabled(isTouchable);
        this.btnWallDetection.setEnabled(isTouchable);
        this.btnForceLand.setEnabled(isTouchable);

        this.btnRecord.setEnabled(isTouchable);
        this.touchArea.setEnabled(this.isDrivable ? isTouchable : false);
        this.btnUp.setEnabled(this.isDrivable ? isTouchable : false);
        this.btnDown.setEnabled(this.isDrivable ? isTouchable : false);
        this.btnLeft.setEnabled(this.isDrivable ? isTouchable : false);
        this.btnRight.setEnabled(this.isDrivable ? isTouchable : false);

        this.btnTrickMenu.setEnabled(this.isDrivable ? isTouchable : false);
        // Gives the same result as the lines above: false when not drivable, otherwise
        // isTouchable.
        this.btnTrickFlip.setEnabled(!this.isDrivable ? false : isTouchable);
    }

    /**
     * Enables or disables drive controls directly and dims them to DIM_LEVEL, without taking the
     * overlay state into account.
     */
    public void setDrivable(boolean isDrivable) {
        this.isDrivable = isDrivable;

        this.touchArea.setEnabled(isDrivable);
        this.btnTrickMenu.setEnabled(isDrivable);
        this.btnTrickFlip.setEnabled(isDrivable);
        this.btnUp.setEnabled(isDrivable);
        this.btnDown.setEnabled(isDrivable);
        this.btnLeft.setEnabled(isDrivable);
        this.btnRight.setEnabled(isDrivable);

        this.btnUp.setAlpha(isDrivable ? 1.0f : DIM_LEVEL);
        this.btnDown.setAlpha(isDrivable ? 1.0f : DIM_LEVEL);
        this.btnLeft.setAlpha(isDrivable ? 1.0f : DIM_LEVEL);
        this.btnRight.setAlpha(isDrivable ? 1.0f : DIM_LEVEL);

        this.manualJoystick.setAlpha(isDrivable ? 1.0f : DIM_LEVEL);
        this.lumiJoystick.setAlpha((isDrivable) ? 1.0f : DIM_LEVEL);

        // The joystick's outer ring is shown only while driving is allowed.
        this.lumiJoystick.showOuterRing(isDrivable);
    }

    private void showTutorial() {
        this.setViewTouchable(false);

        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.FREE_FLIGHT, this.tutorialMode);
        tutorialFragment.setTutorialFragmentListener(this);
        FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_overlay, false);
    }

    /**
     * Sends the beacon request from the UI thread. It reads lumiRobot when the runnable runs, not
     * when it is posted.
     */
    private void lumiSetBeaconMode(final boolean turnOn) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lumiRobot != null)
                        lumiRobot.lumiSetBeaconMode(turnOn);
                }
            });
        }
    }

    private void lumiSetAltitudeMode(final boolean turnOn) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lumiRobot != null)
                        lumiRobot.lumiSetAltitudeMode(turnOn);
                }
            });
        }
    }

    /**
     * Acts only while FLYING. It sends the step up, then sets and reads back the position so the
     * new coordinates come in through the callbacks.
     */
    private void driveUp() {
        if (this.lumiRobot == null)
            return;

        if (this.quadcopterStatus != QUADCOPTER_STATUS.FLYING)
            return;

        this.lumiRobot.driveUp();
        this.lumiRobot.lumiSetPosition();
        this.lumiRobot.lumiGetPosition();
    }

    private void driveDown() {
        if (this.lumiRobot == null)
            return;

        if (this.quadcopterStatus != QUADCOPTER_STATUS.FLYING)
            return;

        this.lumiRobot.driveDown();
        this.lumiRobot.lumiSetPosition();
        this.lumiRobot.lumiGetPosition();
    }

    /**
     * Called from the timer thread on every tick while the left button is held. In EASY mode it
     * sends a speed spin and a position request each time, about ten a second.
     */
    private void spinLeft() {
        if (this.lumiRobot == null)
            return;

        if (this.quadcopterStatus != QUADCOPTER_STATUS.FLYING)
            return;

        if (this.flightMode == FLIGHT_MODE.EASY) {
            this.lumiRobot.lumiSpinBySpeed(true);
            this.lumiRobot.lumiGetPosition();
        } else {
            // Other modes send 2000 as yaw through lumiFreeflightCommands. In CLIP the timer sends
            // only lumiDrive, which takes no yaw, and the side buttons are hidden there.
            lumiYAW = 2000;
        }
    }

    private void spinRight() {
        if (this.lumiRobot == null)
            return;

        if (this.quadcopterStatus != QUADCOPTER_STATUS.FLYING)
            return;

        if (this.flightMode == FLIGHT_MODE.EASY) {
            this.lumiRobot.lumiSpinBySpeed(false);
            this.lumiRobot.lumiGetPosition();
        } else {
            lumiYAW = -2000;
        }
    }

    private void lumiActiveFollowMeMode() {
        if (this.lumiRobot != null)
            this.lumiRobot.lumiActivateFollowMeMode();
    }
    private void lumiDeactiveFollowMeMode() {
        if (this.lumiRobot != null)
            this.lumiRobot.lumiDeactivateFollowMeMode();
    }


    // Callbacks from EventBus and LumiRobot --->>>
    @Subscribe
    public void onEvent(TutorialEvent tutorialEvent) {
        // Type 0 shows the beacon-timeout tutorial and type 1 the sonar-timeout one, each after
        // 500 ms. Any other type is ignored.
        switch (tutorialEvent.getEventType()) {
            case 0:
                this.tutorialMode = TutorialFragment.TUTORIAL_MODE.BEACON_TIMEOUT;
                this.handler.postDelayed(this.rShowTutorial, 500);
                break;
            case 1:
                this.tutorialMode = TutorialFragment.TUTORIAL_MODE.SONAR_TIMEOUT;
                this.handler.postDelayed(this.rShowTutorial, 500);
                break;
        }
    }

    @Override
    public void lumiDeviceDisconnected(LumiRobot lumi) {
        Log.i("lumiDeviceDisconnected", "Lumi disconnect: " + lumi.getName());
        // Only the robot this screen drives sends the user back to scanning. A disconnect from any
        // other robot is just logged.
        if (lumi == this.lumiRobot) {
            this.backToScanFragment();
        }
    }

    @Override
    public void lumiDidReceiveBeaconMode(LumiRobot lumi, boolean isOn) {
        // If the robot reports the beacon as off, it is turned on again, but only the first time.
        if (!isOn && !this.isTriedBeacon) {
            this.isTriedBeacon = true;
            this.lumiSetBeaconMode(true);
        }
    }

    @Override
    public void lumiDidReceiveAltitudeMode(LumiRobot lumi, boolean isOn) {
    }

    @Override
    public void lumiDidReceivePosition(LumiRobot lumi, final int x, final int y, final int z) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Only the height is stored on the robot object. The x and y values passed in are
                // not used here.
                if (lumiRobot != null) {
                    lumiRobot.setLumiZ(z);
                }
                }
            });
        }
    }

    @Override
    public void lumiDidReceiveQuadcopterStatus(LumiRobot lumi, int status) {
        super.lumiDidReceiveQuadcopterStatus(lumi, status);
        // The parent updates the status first. The button refresh is posted to the Handler built
        // in onCreateView, so it runs on the main thread.
        this.handler.post(this.rUpdateTakeOffLand);
    }

    @Override
    public void lumiDidReceiveWallDetectionModeResponse(LumiRobot lumi, boolean isWallDetectionOn) {
        // The stored state is what the next wall-detection click inverts, and the label refresh
        // runs on the main thread.
        this.isWallDetectionOn = isWallDetectionOn;
        this.handler.post(this.rUpdateWallDetection);
    }
    // <<<--- .

    // Callbacks from the overlay fragment listeners --->>>
    @Override
    public void exitOverlay() {
        // Re-enables input and makes this fragment the robot's callback target again, whatever
        // target was set while the overlay was open.
        this.setViewTouchable(true);
        if (this.lumiRobot != null) {
            this.lumiRobot.setCallbackInterface(this);
        }
    }

    @Override
    public void exitTutorial() {
        this.setViewTouchable(true);
        if (this.lumiRobot != null) {
            this.lumiRobot.setCallbackInterface(this);
        }
    }


    @Override
    public void exitTutorialMenu() {
        this.setViewTouchable(true);
        if (this.lumiRobot != null) {
            this.lumiRobot.setCallbackInterface(this);
        }
    }
    // <<<--- .

    @Override
    public void readPosition(int x, int y, int ptCenterX, int ptCenterY, int locationX, int locationY, int locationZeroedX, int locationZeroedY) {
        // Shows the raw touch coordinates reported by a joystick in the four position text views.
        this.tvPos1.setText(String.format("Event(%d,%d)", x, y));
        this.tvPos2.setText(String.format("ptCenter(%d,%d)", ptCenterX, ptCenterY));
        this.tvPos3.setText(String.format("location(%d,%d)", locationX, locationY));
        this.tvPos4.setText(String.format("locationZeroed(%d,%d)", locationZeroedX, locationZeroedY));
    }

    private void updateTakeoffLandButton() {
        if (this.quadcopterStatus == QUADCOPTER_STATUS.LANDED) {
            this.btnTakeOff.setBackgroundResource(R.drawable.btn_takeoff);
            this.tvStatus.setText("LANDED");
            // In MANUAL, the joystick is reset and its rest vector read back into yaw and thrust.
            // Altitude mode is also turned off.
            if (flightMode == FLIGHT_MODE.MANUAL) {
                manualJoystick.resetView();
                getCurrentManualPosition();
                lumiSetAltitudeMode(false);
            }
            this.setDrivable(false);

            // White is the colour onPause and onResume set too.
            currentLEDColor = LumiCommandValues.kRevAirWhite;
            revAirSetLEDColor(currentLEDColor);
        }
        else if (this.quadcopterStatus == QUADCOPTER_STATUS.FLYING) {
            this.btnTakeOff.setBackgroundResource(R.drawable.btn_land);
            this.tvStatus.setText("FLYING");
            // Each flight mode has its own LED colour. Any mode not listed here, CLIP included,
            // gets green.
            if (flightMode == FLIGHT_MODE.EASY) {
                currentLEDColor = LumiCommandValues.kRevAirBlue;
            } else if (flightMode == FLIGHT_MODE.ADVANCED) {
                currentLEDColor = LumiCommandValues.kRevAirPurple;
            } else if (flightMode == FLIGHT_MODE.MANUAL) {
                currentLEDColor = LumiCommandValues.kRevAirRed;
            } else
                currentLEDColor = LumiCommandValues.kRevAirGreen;

            revAirSetLEDColor(currentLEDColor);
        }
        else {
            // Any status other than LANDED or FLYING shows CRASH and keeps the land picture on the
            // button.
            this.btnTakeOff.setBackgroundResource(R.drawable.btn_land);
            this.tvStatus.setText("CRASH");
        }
    }

    private void updateWallDetectionButton() {
        if (this.isWallDetectionOn) {
            this.btnWallDetection.setText("WallOn");
        }
        else {
            this.btnWallDetection.setText("WallOff");
        }
    }

    private void showCoordinate() {
        if (this.lumiRobot != null)
            this.tvTargetCoordinate.setText("(" + this.lumiRobot.getLumiX() + ", " + this.lumiRobot.getLumiY() + ", " + this.lumiRobot.getLumiZ() + ")");
    }

    /**
     * Each change of mode starts from the ground: the craft is landed, the manual joystick is
     * reset to its rest values, and driving is disabled until the next takeoff or sonar callback.
     */
    private void changeFlightMode(FLIGHT_MODE mode) {
        if (mode == this.flightMode)
            return;

        this.lumiLand();
        manualJoystick.resetView();
        getCurrentManualPosition();
        this.setDrivable(false);

        if (mode == FLIGHT_MODE.ADVANCED) {
            this.flightMode = FLIGHT_MODE.ADVANCED;

            this.layoutBg.setBackgroundResource(R.drawable.bg_iphone_purple);
            this.layoutModebar.setBackgroundResource(R.drawable.btn_modebar_adv);
            this.btnTrickMenu.setVisibility(View.INVISIBLE);
            this.btnTrickFlip.setVisibility(View.VISIBLE);
            this.btnLeft.setVisibility(View.VISIBLE);
            this.btnRight.setVisibility(View.VISIBLE);
            this.layoutControlBox.setVisibility(View.VISIBLE);
            manualJoystick.setVisibility(View.GONE);

            this.spinStatus = SPIN_STATUS.STOP;
            this.isActivatedFollowMeMode = false;


            lumiYAW = 0;

            // ADVANCED turns the beacon off but keeps altitude mode on, and drives through
            // lumiFreeflightCommands with a fixed thrust.
            this.lumiSetBeaconMode(false);
            this.lumiSetAltitudeMode(true);
        }
        else if (mode == FLIGHT_MODE.MANUAL){
            this.flightMode = FLIGHT_MODE.MANUAL;

            this.layoutBg.setBackgroundResource(R.drawable.bg_iphone_red);
            this.layoutModebar.setBackgroundResource(R.drawable.btn_modebar_rc);
            this.btnTrickMenu.setVisibility(View.INVISIBLE);
            this.btnTrickFlip.setVisibility(View.VISIBLE);

            this.layoutControlBox.setVisibility(View.GONE);
            manualJoystick.setVisibility(View.VISIBLE);

            this.spinStatus = SPIN_STATUS.STOP;
            this.isActivatedFollowMeMode = false;

            lumiYAW = 0;
            // Both thrust values are zeroed, so the first MANUAL tick sends 0 until the joystick
            // supplies a new target. Altitude mode is left as it was.
            targetFullManualThrust = 0;
            currentFullManualThrust = 0;
            this.lumiSetBeaconMode(false);

        }
        else if (mode == FLIGHT_MODE.CLIP) {
            this.flightMode = FLIGHT_MODE.CLIP;

            this.layoutBg.setBackgroundResource(R.drawable.bg_iphone_green);
            this.layoutModebar.setBackgroundResource(R.drawable.btn_modebar_clip);
            this.btnTrickMenu.setVisibility(View.VISIBLE);
            this.btnTrickFlip.setVisibility(View.INVISIBLE);
            this.btnLeft.setVisibility(View.GONE);
            this.btnRight.setVisibility(View.GONE);
            this.layoutControlBox.setVisibility(View.VISIBLE);
            manualJoystick.setVisibility(View.GONE);

            this.spinStatus = SPIN_STATUS.STOP;
            // CLIP is the only mode that makes the next takeoff turn follow-me on. It also needs
            // the beacon and altitude modes.
            this.isActivatedFollowMeMode = true;
            this.lumiSetBeaconMode(true);
            this.lumiSetAltitudeMode(true);

            // The CLIP tutorial appears only the first time CLIP is chosen in this fragment
            // instance.
            if (!this.isShownClipTutorial) {
                this.isShownClipTutorial = true;
                this.tutorialMode = TutorialFragment.TUTORIAL_MODE.CLIP_MODE;
                this.handler.postDelayed(this.rShowTutorial, 500);
            }
        }
        else {
            // Any other requested mode ends up as EASY, with the left and right spin buttons
            // visible.
            this.flightMode = FLIGHT_MODE.EASY;

            this.layoutBg.setBackgroundResource(R.drawable.bg_iphone);
            this.layoutModebar.setBackgroundResource(R.drawable.btn_modebar_ez);
            this.btnTrickMenu.setVisibility(View.VISIBLE);
            this.btnTrickFlip.setVisibility(View.INVISIBLE);
            this.btnLeft.setVisibility(View.VISIBLE);
            this.btnRight.setVisibility(View.VISIBLE);
            this.layoutControlBox.setVisibility(View.VISIBLE);
            manualJoystick.setVisibility(View.GONE);

            this.spinStatus = SPIN_STATUS.STOP;
            this.isActivatedFollowMeMode = false;

            this.lumiSetBeaconMode(true);
            this.lumiSetAltitudeMode(true);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A lifted finger calls performClick, so the click path still runs even though this
        // listener takes the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }
        // While the surface is still being created, the event is taken without being handed on.
        if (this.touchArea.getHolder().isCreating()) {
            return true;
        }
        // The overlay surface is cleared on every event and posted again at the end. lockCanvas
        // may return null, so both steps check for it.
        Canvas canvas = this.touchArea.getHolder().lockCanvas();
        if(canvas!=null)
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (v == this.touchArea && this.touchArea.isEnabled()) {
            boolean isTouchHandled;
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The four drive buttons test the touch first. The joystick may take the touch
                    // only when none of them claimed it.
                    isTouchHandled = this.btnLeft.touchesBegan(event);
                    if (btnRight != null)
                        isTouchHandled |= btnRight.touchesBegan(event);
                    if (btnUp != null)
                        isTouchHandled |= btnUp.touchesBegan(event);
                    if (btnDown != null)
                        isTouchHandled |= btnDown.touchesBegan(event);

                    if(!isTouchHandled) {
                        Point pt = new Point();
                        pt.x = (int) event.getX(event.getActionIndex());
                        pt.y = (int) event.getY(event.getActionIndex());
                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        int rightMargin = this.getResources().getDimensionPixelSize(R.dimen.core_ring_right_margin);

                        // Only start tracking when the touch lands inside the joystick's core ring
                        boolean isPassX = false;
                        // With a 1920 by 1080 screen, a 100 px margin, a 400 px outer ring and a
                        // 200 px core ring, the centre is (1620, 540). A touch passes only if x is
                        // strictly between 1520 and 1720 and y between 440 and 640.
                        isPassX = pt.x > size.x - rightMargin - lumiJoystick.getOuterRingWidth() / 2 - lumiJoystick.getCoreRingWidth() / 2 && pt.x < size.x - rightMargin - lumiJoystick.getOuterRingWidth() / 2 + lumiJoystick.getCoreRingWidth() / 2;
                        boolean isPassY = pt.y > size.y / 2 - lumiJoystick.getCoreRingWidth() / 2 && pt.y < size.y / 2 + lumiJoystick.getCoreRingWidth() / 2;


                        // Only one finger is tracked at a time. The joystick is centred on the
                        // core ring's fixed point, not on where the finger landed.
                        if (isPassX && isPassY && !lumiJoystick.IsTouchToTrack()) {
                            lumiJoystick.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
                            Point ptCore = new Point();
                            ptCore.x = (size.x - rightMargin - this.lumiJoystick.getOuterRingWidth() / 2);
                            ptCore.y = (size.y / 2);
                            this.lumiJoystick.SetCenter(ptCore);
                            lumiJoystick.setupRingAnimations(true);
                        }
                    }

                    // The manual joystick decides on its own whether it takes the touch, after the
                    // drive-button result. Its centre is on the left side, half its outer ring
                    // plus the margin in from the edge.
                    isTouchHandled = this.manualJoystick.touchesBegan(event);
                    if (isTouchHandled) {
                        int rightMargin = this.getResources().getDimensionPixelSize(R.dimen.core_ring_right_margin);
                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        Point pt = new Point();
                        pt.x = (manualJoystick.getOuterRingWidth() / 2 + rightMargin);
                        pt.y = (size.y / 2);
                        this.manualJoystick.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
                        this.manualJoystick.SetCenter(pt);

                        // Updates the knob for the pointer at index 0 and reads its vector at
                        // once, so a touch immediately sets yaw and thrust.
                        this.manualJoystick.touchesMoved(event, 0);
                        getCurrentManualPosition();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    isTouchHandled = false;
                    isTouchHandled |= btnLeft.touchesEnded(event);
                    if (btnRight != null)
                        isTouchHandled |= btnRight.touchesEnded(event);
                    if (btnUp != null)
                        isTouchHandled |= btnUp.touchesEnded(event);
                    if (btnDown != null)
                        isTouchHandled |= btnDown.touchesEnded(event);
                    // Handled only when the lifted pointer is the one tracked. Zeroing
                    // movementVector makes the next timer tick send a stop, and the ring goes back
                    // to its fixed centre.
                    if(lumiJoystick.IsTouchToTrack(event, event.getPointerId(event.getActionIndex()))) {
                        this.lumiJoystick.touchesEnded(event);
                        this.lumiJoystick.SetTouchToTrack(null, -1);
                        movementVector[0] = 0;
                        movementVector[1] = 0;

                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        int rightMargin = this.getResources().getDimensionPixelSize(R.dimen.core_ring_right_margin);
                        Point ptCore = new Point();
                        ptCore.x = (size.x - rightMargin - this.lumiJoystick.getOuterRingWidth() / 2);
                        ptCore.y = size.y / 2;
                        this.lumiJoystick.SetCenter(ptCore);
                        lumiJoystick.setupRingAnimations(false);
                    }

                    // On release the knob goes to its end position. Yaw becomes 0 through
                    // sliderHorMovement(0), while thrust keeps the knob's final y value.
                    if(manualJoystick.IsTouchToTrack(event, event.getPointerId(event.getActionIndex()))) {
                        this.manualJoystick.touchesEnded(event);
                        this.manualJoystick.SetTouchToTrack(null, -1);
                        this.manualJoystick.SetCenterEnd();
                        manualVector[0] = manualJoystick.getJoystickVectorX() ;
                        manualVector[1] = manualJoystick.getJoystickVectorY() ;
                        sliderHorMovement(0f);
                        sliderValueChanged(manualVector[1]);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each pointer is handed to every control by index, so one finger can steer
                    // and another hold a button.
                    for(int i=0;i<event.getPointerCount();++i) {
                        isTouchHandled = false;
                        isTouchHandled |= btnLeft.touchesMoved(event, i);
                        if (btnRight != null)
                            isTouchHandled |= btnRight.touchesMoved(event, i);
                        if (btnUp != null)
                            isTouchHandled |= btnUp.touchesMoved(event, i);
                        if (btnDown != null)
                            isTouchHandled |= btnDown.touchesMoved(event, i);

                        if(lumiJoystick.IsTouchToTrack(event,event.getPointerId(i))) {
                            this.lumiJoystick.touchesMoved(event, i);
                            movementVector[0] = lumiJoystick.getJoystickVectorX();
                            movementVector[1] = lumiJoystick.getJoystickVectorY();
                        }

                        if(manualJoystick.IsTouchToTrack(event,event.getPointerId(i))) {
                            this.manualJoystick.touchesMoved(event, i);
                            getCurrentManualPosition();
                        }
                    }
                    break;
                    default:
                        break;
            }
        }

        // Posting the canvas releases the lock taken above. The event is always reported as
        // handled.
        if (canvas != null)
            this.touchArea.getHolder().unlockCanvasAndPost(canvas);
        return true;
    }


    // Periodically sends the current joystick state to Lumi
    public class JoystickTimerTask extends TimerTask
    {
        /**
         * Runs on the Timer's own thread, not the UI thread, and does nothing while no robot is
         * set.
         */
        @Override
        public void run() {
            if (lumiRobot != null) {
                sendVector[0] = movementVector[0];
                sendVector[1] = movementVector[1];

                // A held side button re-applies its spin on every tick until it is released. The
                // release is synchronized with this, so the yaw it clears is not set again.
                synchronized (FreeFlightFragment.this) {
                    if (spinStatus == SPIN_STATUS.LEFT)
                        spinLeft();
                    else if (spinStatus == SPIN_STATUS.RIGHT)
                        spinRight();
                }

                // Standby is cleared when any drive, strafe or yaw value is nonzero, and set again
                // at the end only when all three are zero.
                if (sendVector[0] != 0 || sendVector[1] != 0 || lumiYAW != 0)
                    isStandby = false;

                // EASY and CLIP send only the drive vector, so they send no yaw or thrust.
                if (flightMode == FLIGHT_MODE.EASY || flightMode == FLIGHT_MODE.CLIP) {
                    lumiRobot.lumiDrive(sendVector);
                } else {
                    if (flightMode == FLIGHT_MODE.MANUAL) {

                        // MANUAL sends the thrust from the previous tick and then takes the
                        // target. For example, moving the knob to y 0.5 sends the old value once,
                        // then 75.
                        lumiRobot.lumiFreeflightCommands(sendVector,currentFullManualThrust,lumiYAW);
                        currentFullManualThrust = targetFullManualThrust;
                    } else {
                        // ADVANCED sends a fixed thrust of 300 with the current yaw.
                        lumiRobot.lumiFreeflightCommands(sendVector, 300, lumiYAW);
                    }
                    // When the height has changed since the last record, the drive vector is sent
                    // a second time through lumiDrive and the position is recorded again.
                    if (lastZ != lumiRobot.getLumiZ()) {

                        lumiRobot.lumiDrive(sendVector);
                        lastX = lumiRobot.getLumiX();
                        lastY = lumiRobot.getLumiY();
                        lastZ = lumiRobot.getLumiZ();
                    }
                }

                if (sendVector[0] == 0 && sendVector[1] == 0 && lumiYAW == 0)
                    isStandby =  true;
            }
        }
    }

    /**
     * Wraps showTutorial so that the same instance can be posted with a delay and removed in
     * onDestroyView.
     */
    private final Runnable rShowTutorial = new Runnable() {
        @Override
        public void run() {
            showTutorial();
        }
    };

    private final Runnable rUpdateTakeOffLand = new Runnable() {
        @Override
        public void run() {
            updateTakeoffLandButton();
        }
    };

    private final Runnable rUpdateWallDetection = new Runnable() {
        @Override
        public void run() {
            updateWallDetectionButton();
        }
    };

    /**
     * Reads the manual joystick and turns x into yaw and y into target thrust. The timer sends
     * them on its next tick.
     */
    private void getCurrentManualPosition()
    {
        manualVector[0] = manualJoystick.getJoystickVectorX() ;
        manualVector[1] = manualJoystick.getJoystickVectorY() ;
        sliderHorMovement(manualVector[0]);
        sliderValueChanged(manualVector[1]);
    }

    /**
     * Maps y in thrust: -1 gives 0, 0 gives 50, 0.5 gives 75 and 1 gives 100. The cast cuts off
     * any fraction.
     */
    private void sliderValueChanged(float slideValue)
    {

        targetFullManualThrust = (int)((1 + slideValue) * 50);

    }

    /**
     * Any nonzero x starts at 1000 in size: 0.5 gives 1000 + 500 = 1500, -0.5 gives -1500, 0.01
     * gives 1010, and exactly 0 gives 0.
     */
    private void sliderHorMovement(float slideValue)
    {
        if (slideValue != 0.0f)
            lumiYAW = (( slideValue >0) ? 1:-1 )*1000+ (int) (slideValue * 1000);
        else
            lumiYAW = 0;
    }

    private final Runnable rShowManualVector = new Runnable() {
        @Override
        public void run() {

            tvPos4.setText(String.format("Thrust %d", currentFullManualThrust));

        }

    };

    @Override
    public void lumiButtonPressed(LumiButton sender) {
        // Up and down act only on release. Left and right start a spin that the timer repeats
        // until release.
        switch (sender.getId()) {
            case R.id.btn_drive_up:
                break;
            case R.id.btn_drive_down:
                break;
            case R.id.btn_drive_left:
                spinStatus = SPIN_STATUS.LEFT;
                break;
            case R.id.btn_drive_right:
                spinStatus = SPIN_STATUS.RIGHT;
                break;
        }
    }

    @Override
    public void lumiButtonHold(LumiButton sender) {
    }

    /**
     * Synchronized on the fragment together with the timer's spin block. Up and down each make one
     * step, skipped while isMovementLock is set, and left or right stop the spin and zero the yaw.
     */
    @Override
    public synchronized void lumiButtonReleased(LumiButton sender) {
        switch (sender.getId()) {
            case R.id.btn_drive_up:
                if (!this.isMovementLock)
                    driveUp();
                break;
            case R.id.btn_drive_down:
                if (!this.isMovementLock)
                    driveDown();
                break;
            case R.id.btn_drive_left:
                spinStatus = SPIN_STATUS.STOP;
                lumiYAW = 0;
                break;
            case R.id.btn_drive_right:
                spinStatus = SPIN_STATUS.STOP;
                lumiYAW = 0;
                break;
        }
    }

    @Override
    public void lumiButtonValueChanged(LumiButton sender) {

    }

    /**
     * Storing the new height keeps the timer from resending the drive for a change it has already
     * been told about.
     */
    @Override
    public void didNotifyModifiedZ(LumiRobot lumi, int value) {
        super.didNotifyModifiedZ(lumi, value);
        lastZ = value;
    }

    /**
     * The first sonar reading is what enables driving after the view opens, posted to the main
     * thread because setDrivable changes views.
     */
    @Override
    public void revAirDidNotifyFirstSonar(LumiRobot lumi) {
        super.revAirDidNotifyFirstSonar(lumi);

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                setDrivable(true);
            }
        });
    }
}
