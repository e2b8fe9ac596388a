/*
 * Shows a settings screen with a back button and four tutorial buttons. Each tutorial button locks
 * all five buttons and opens a TutorialFragment in the overlay container, set to the chosen mode
 * and marked as opened from settings. That tutorial reports back through exitTutorial, which
 * unlocks the buttons again. Back replaces the content container with a new SettingsFragment.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class GeneralTutorialFragment extends BaseViewFragment implements View.OnClickListener, TutorialFragment.TutorialFragmentListener {
	
	private DimmableButton btnBack = null;
	private DimmableButton btnFlightTutorial = null;
	private DimmableButton btnClipMode = null;
    private DimmableButton btnLumiToTheBeat = null;
	private DimmableButton btnChoreography = null;
	
	public GeneralTutorialFragment() {
		super.setLayoutId(R.layout.fragment_general_tutorial);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		
		// With no container nothing is inflated, and the button fields stay null.
		if(container == null) {
			
			return null;
		}
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
		btnFlightTutorial = (DimmableButton)view.findViewById(R.id.btn_flight_tutorial);
		btnClipMode = (DimmableButton)view.findViewById(R.id.btn_clip_mode);
        btnLumiToTheBeat = (DimmableButton)view.findViewById(R.id.btn_lumi_to_the_beat);
		btnChoreography = (DimmableButton)view.findViewById(R.id.btn_choreography);
		btnBack.setOnClickListener(this);
		btnFlightTutorial.setOnClickListener(this);
		btnClipMode.setOnClickListener(this);
        btnLumiToTheBeat.setOnClickListener(this);
		btnChoreography.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
			case R.id.btn_back:
				// A fresh SettingsFragment is built on each press.
				FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), new SettingsFragment(), R.id.view_id_content, false);
				break;

			case R.id.btn_flight_tutorial:
				showTutorial(TutorialFragment.TUTORIAL_MODE.FLIGHT);
				break;

			case R.id.btn_clip_mode:
				showTutorial(TutorialFragment.TUTORIAL_MODE.CLIP_MODE);
				break;

			case R.id.btn_lumi_to_the_beat:
				showTutorial(TutorialFragment.TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE);
				break;

			case R.id.btn_choreography:
				showTutorial(TutorialFragment.TUTORIAL_MODE.CHOREOGRAPHY);
				break;
		}
	}
	
	@Override
	public void exitTutorial() {

		setViewTouchable(true);
	}
	
	private void showTutorial(TutorialFragment.TUTORIAL_MODE tutorialMode) {

		// Buttons are locked before the tutorial is added, so a second tap cannot open another
		// tutorial while one is shown.
		setViewTouchable(false);
		TutorialFragment tutorialFragment = new TutorialFragment();
		// SHOW_FROM.SETTING tells the tutorial where it was opened from; the mode picks which
		// tutorial it shows.
		tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.SETTING, tutorialMode);
		tutorialFragment.setTutorialFragmentListener(this);
		// The tutorial goes into R.id.view_id_overlay, not the content container; exitTutorial is
		// the only path in this class that unlocks the buttons afterwards.
		FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_overlay, false);
	}
	
	/**
	 * Covers all five buttons, back included, so nothing on this screen responds while a tutorial
	 * is open.
	 */
	public void setViewTouchable(boolean isTouchable) {

		btnBack.setEnabled(isTouchable);
		btnFlightTutorial.setEnabled(isTouchable);
		btnClipMode.setEnabled(isTouchable);
		btnLumiToTheBeat.setEnabled(isTouchable);
		btnChoreography.setEnabled(isTouchable);
	}
}
