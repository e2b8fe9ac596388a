/*
 * Shows the settings menu. Some buttons switch the content area to rename, calibration, tutorial,
 * language or the main menu, and the wall-detection and deactivate rows act on the connected robot
 * directly. A click never sets the wall-detection state itself. The robot's reply arrives in
 * lumiDidReceiveWallDetectionModeResponse, which stores the value and posts a refresh through
 * handler, so the label follows the state the robot confirms. After the view is built, a delayed
 * runnable measures the layout and spreads any spare screen height as margins below the buttons.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiPlayer;

public class SettingsFragment extends LumiRobotBaseFragment implements View.OnClickListener {
	/**
	 * Both runnables are created once, so the same instances can be posted and later removed with
	 * removeCallbacks.
	 */
	private final Runnable rUpdateWallDetection, rMeasureLayout;
	/**
	 * Holds the value last reported by the robot and stays false until the first response arrives.
	 */
	private boolean isWallDetectionOn;
	private RelativeLayout layoutWallDetection;
	private ScrollView svSetting;
	private LumiRobot lumiRobot;
	private MagicTextView tvWallDetection;
	private DimmableButton btnRename, btnCalibrate, btnTutorial, btnLanguage, btnDeactivate, btnBack;
	private Handler handler;
	
	public SettingsFragment() {
		rUpdateWallDetection = new Runnable() {
			@Override
			public void run() {
				updateWallDetectionButton();
			}
		};
		rMeasureLayout = new Runnable() {
			@Override
			public void run() {
				measureLayout();
			}
		};
		setLayoutId(R.layout.fragment_settings);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A no-argument Handler binds to the looper of the thread running onCreateView. Posted
		// runnables therefore touch the views on that same thread.
		handler = new Handler();
		lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
		svSetting = (ScrollView)view.findViewById(R.id.sv_setting);
		layoutWallDetection = (RelativeLayout)view.findViewById(R.id.layout_wall_detection);
		tvWallDetection = (MagicTextView)view.findViewById(R.id.tv_wall_detection);
		btnRename = (DimmableButton)view.findViewById(R.id.btn_rename);
		btnCalibrate = (DimmableButton)view.findViewById(R.id.btn_calibrate);
		btnTutorial = (DimmableButton)view.findViewById(R.id.btn_tutorial);
		btnLanguage = (DimmableButton)view.findViewById(R.id.btn_language);
		btnDeactivate = (DimmableButton)view.findViewById(R.id.btn_deactivate);
		btnBack = (DimmableButton)view.findViewById(R.id.btn_back);

		btnRename.setOnClickListener(this);
		btnCalibrate.setOnClickListener(this);
		btnTutorial.setOnClickListener(this);
		btnLanguage.setOnClickListener(this);
		btnDeactivate.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		layoutWallDetection.setOnClickListener(this);

		// The delay gives the first layout pass time to run, because getBottom reads 0 until the
		// views have been laid out.
		handler.postDelayed(rMeasureLayout, 100L);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initRegularTimer(REGULAR_TIMER_MODE.SETTING);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A screen left within the 100 ms has nothing left to measure.
		handler.removeCallbacks(rMeasureLayout);
	}
	
	//----------------------------------------------------------------------------------------------
	// implements OnClickListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Only the navigation cases assign this. The wall-detection and deactivate cases leave it
		// null and stay on this screen.
		BaseViewFragment fragment = null;
		
		switch (v.getId()) {
		case R.id.btn_rename:
			fragment = new RenameLumiFragment();
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		break;
		
		case R.id.btn_calibrate:
			fragment = new CalibrationFragment();
			((CalibrationFragment)fragment).setParameters(false);
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		break;

		case R.id.btn_tutorial:
			fragment = new GeneralTutorialFragment();
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		break;

		case R.id.btn_language:
			fragment = new LanguageFragment();
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		break;
		
		case R.id.btn_back:
			fragment = new MainMenuFragment();
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		break;
		
		case R.id.layout_wall_detection:
			if (lumiRobot != null) {
				// Requests the opposite of the last reported state without changing
				// isWallDetectionOn. Repeated taps before a response therefore all send the same
				// request, and the label changes only when the robot answers.
				lumiRobot.lumiSetWallDetectionMode(!isWallDetectionOn);
			}
		break;

		case R.id.btn_deactivate:
			if (lumiRobot != null) {
				// Nothing on screen changes after the reset, and without a robot the tap does
				// nothing.
				lumiRobot.resetProductActivationStatus();
			}
		break;
		}
	}
	
	// Spreads the remaining screen height evenly below the buttons when the list is shorter than the screen
	private void measureLayout() {
		int bottom = layoutWallDetection.getBottom();
		int full_height = LumiApplication.SCREEN_HEIGHT;
		
		// Margins are adjusted only when the last row ends above the screen's bottom edge. Taller
		// content keeps its layout margins and scrolls.
		if (bottom < full_height)
		{
			int button_height = getResources().getDimensionPixelSize(R.dimen.setting_button_height);
			int layout_top = svSetting.getTop();
			// The spare height is what remains after five button heights below the scroll view's
			// top, split into five. For example, 1920 minus 200 minus 5×240 leaves 520, which
			// gives 104 px.
			float margin_bottom_f = full_height - layout_top - button_height * 5;
				  margin_bottom_f /= 5.0f;
			// The cast truncates the fraction, so a few pixels of spare height can remain unused.
			rescaleLayout((int)margin_bottom_f);
		}
	}
	
	/**
	 * The same margin goes on the four navigation buttons from rename to language. The casts
	 * require those buttons to sit directly in a LinearLayout, or a ClassCastException is thrown.
	 */
	private void rescaleLayout(int margin_bottom)
	{
		LinearLayout.LayoutParams params;
		
		params = (LinearLayout.LayoutParams)btnRename.getLayoutParams();
		params.bottomMargin = margin_bottom;
		btnRename.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)btnCalibrate.getLayoutParams();
		params.bottomMargin = margin_bottom;
		btnCalibrate.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)btnTutorial.getLayoutParams();
		params.bottomMargin = margin_bottom;
		btnTutorial.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)btnLanguage.getLayoutParams();
		params.bottomMargin = margin_bottom;
		btnLanguage.setLayoutParams(params);
	}
	
	private void updateWallDetectionButton() {
		// A response can arrive after the fragment is detached, when getResources would throw.
		// Returning early avoids that.
		if (getActivity() == null)
			return;
		
		if (isWallDetectionOn) {
			layoutWallDetection.setBackgroundResource(R.drawable.round_corner_alpha_green_button);
			tvWallDetection.setText(getResources().getString(R.string.settingmainmenu_walldetect_btn_on));
		}
		else {
			layoutWallDetection.setBackgroundResource(R.drawable.round_corner_alpha_dark_gray_button);
			tvWallDetection.setText(getResources().getString(R.string.settingmainmenu_walldetect_btn_off));	
		}
	}
	
	@Override
	public void lumiDidReceiveWallDetectionModeResponse(LumiRobot lumi, boolean isWallDetectionOn) {
		// The value is stored before the refresh is posted, so the runnable reads the new state
		// when it runs on the handler's thread.
		this.isWallDetectionOn = isWallDetectionOn;
		handler.post(rUpdateWallDetection);
	}
}
