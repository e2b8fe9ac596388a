/*
 * Drives a robot calibration screen. Tapping calibrate hides the button, starts a one-second timer
 * that cycles hint messages, and asks the robot to calibrate while disabling back. The timer
 * thread only posts rUpdateMessage to the main-thread handler. When the robot reports,
 * lumiDidCalibrate records the result and posts rCalibrated, which re-enables back, stops the
 * timer, shows pass or fail and writes today's date into the robot's user data. Back removes the
 * overlay in forced mode, set through setParameters before the view is made, and otherwise returns
 * to settings.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CalibrationFragment extends LumiRobotBaseFragment implements View.OnClickListener{
	private LumiRobot lumiRobot;
	private TextView tvMessage;
	private DimmableButton btnCalibrate;
	private DimmableButton btnBack;
	private Handler handler;
	/**
	 * Read in onCreateView and by the back button, so setParameters must be called before the
	 * fragment's view is created.
	 */
	private boolean isForceCalibrate;
	private boolean isPass;
	private Timer calibrateTimer;
	/**
	 * Starting at 2 makes the first tick show message4, after which the index cycles 0, 1, 2,
	 * showing message2, message3, message4.
	 */
	private int currentTaskIndex = 2;
	private ImageView calibrateImage;
	private TextView completeLabel;
	
	public CalibrationFragment() {
        setLayoutId(R.layout.fragment_calibration);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }
		
		// In forced mode the app is marked as showing a dialog until back clears it.
		LumiApplication.getInstance().setShowingDialog(isForceCalibrate);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		handler = new Handler();
		lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
		if (lumiRobot != null)
        {
        	lumiRobot.setCallbackInterface(this);
        }
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		btnCalibrate = (DimmableButton) view.findViewById(R.id.btn_calibrate);
		btnBack = (DimmableButton) view.findViewById(R.id.btn_back);
		calibrateImage = (ImageView) view.findViewById(R.id.calibrate_image);
		completeLabel = (TextView) view.findViewById(R.id.magicTextViewComplete);
		btnCalibrate.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCalibrate.setVisibility(View.VISIBLE);
		completeLabel.setVisibility(View.INVISIBLE);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the hints when the screen leaves; a result arriving later still goes through
		// rCalibrated.
		cancelTimer();
	}
	
	public void setParameters(boolean isForceCalibrate) {
		this.isForceCalibrate = isForceCalibrate;
	}
	
	private final Runnable rCalibrated = new Runnable() {
		
		@Override
		public void run() {
			btnBack.setEnabled(true);
			// Stopping the timer first nulls calibrateTimer and drops queued hints, so the final
			// text set by updateMessage stays on screen.
			cancelTimer();
			updateMessage();
			setCalibratedDate();
		}
	};
	
	private final Runnable rUpdateMessage = new Runnable() {
		
		@Override
		public void run() {
			// A tick posted as the timer was cancelled would replace the result.
			if (calibrateTimer == null)
				return;
			switch (currentTaskIndex) {
			case 0:
				tvMessage.setText(getResources().getString(R.string.settingcalibrate_message2));
				break;
			case 1:
				tvMessage.setText(getResources().getString(R.string.settingcalibrate_message3));
				break;
			case 2:
				tvMessage.setText(getResources().getString(R.string.settingcalibrate_message4));
				break;

			default:
				break;
			}
			// Advanced here, on the main thread, after the hint for the current index is shown.
			if(currentTaskIndex>=2)
				currentTaskIndex=0;
			else
				currentTaskIndex++;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_calibrate:
			btnCalibrate.setVisibility(View.INVISIBLE);
			// The timer starts before the request is sent; without a robot nothing is sent, back
			// stays enabled and hints keep cycling until pause or a result.
			calibrateImage.setImageResource(R.drawable.popup_calibration_in_progress);
			initCalibrateTimer();
			lumiCalibrate();
			break;
			
		case R.id.btn_back:
			if(isForceCalibrate)
			{
				// Clears the flag set in onCreateView before the overlay is removed.
				LumiApplication.getInstance().setShowingDialog(false);
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
			}
			else
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new SettingsFragment(), R.id.view_id_content, false);
			break;

		default:
			break;
		}
	}
	
	private void lumiCalibrate() {
		if (lumiRobot != null) 
		{
			lumiRobot.lumiCalibrate();
			// Disabled only once a request has gone out; rCalibrated enables it again.
			btnBack.setEnabled(false);
		}
		
	}
	
	private void updateMessage() {
		if (isPass) 
		{
			tvMessage.setText(getResources().getString(R.string.settingcalibrate_message5));
			calibrateImage.setImageResource(R.drawable.popup_calibration_complete);
			completeLabel.setVisibility(View.VISIBLE);
		}
		else 
		{
			tvMessage.setText(getResources().getString(R.string.settingcalibrate_message1));
			calibrateImage.setImageResource(R.drawable.popup_calibration);
			completeLabel.setVisibility(View.INVISIBLE);
		}
	}
	private void setCalibratedDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Stored as years since 2000, so a year of 2000+n is written as n.
		int year = calendar.get(Calendar.YEAR) - 2000;
		// Calendar.MONTH is zero-based; the month is stored 1-based, as LumiRobotBaseFragment reads it.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (lumiRobot != null) 
		{
			// store the calibration date on the robot
			lumiRobot.lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeYear.getValue(), year);
			lumiRobot.lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeMonth.getValue(), month);
			lumiRobot.lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeDay.getValue(), day);
		}
	}
	
	private void initCalibrateTimer() {	    		
    	calibrateTimer = new Timer();
    	// First tick runs at once, then every 1000 ms on the Timer's own thread, which is why the
    	// task only posts to the handler.
    	calibrateTimer.scheduleAtFixedRate(new CalibrateTimerTask(), 0, 1000);
    }
    
    private void cancelTimer() {
    	if(calibrateTimer != null)
    	{
	    	calibrateTimer.cancel();
	    	calibrateTimer.purge();
	    	// Setting the field to null is what tells rUpdateMessage to ignore a tick that was
	    	// already queued.
	    	calibrateTimer = null;
    	}
    	// A hint the timer has already posted would otherwise replace the result.
    	handler.removeCallbacks(rUpdateMessage);
    }
    
    @Override
    public void lumiDidCalibrate(LumiRobot sender, boolean success) {
    	// Set before the post so rCalibrated, on the main thread, reads this result.
    	this.isPass = success;
    	handler.post(rCalibrated);
    }
    
    public class CalibrateTimerTask extends TimerTask
	{
		@Override
		public void run() {	
			handler.post(rUpdateMessage);
		}		    		
	}
    
}
