/*
 * Shows an overlay menu with two tutorial buttons, a button back to the main menu and a close
 * button. Opening a tutorial disables all four buttons and adds a TutorialFragment with this
 * fragment as its listener; exitTutorial enables them again. showFrom, set through setParameters
 * before display, decides which overlay containers the tutorial goes into and which are cleared on
 * close.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.fragment.TutorialFragment.SHOW_FROM;
import com.cyvetro.lumi.fragment.TutorialFragment.TUTORIAL_MODE;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class TutorialMenuFragment extends LumiRobotBaseFragment implements View.OnClickListener, TutorialFragment.TutorialFragmentListener {
	private DimmableButton btnBeacon;
	private DimmableButton btnFollowMe;
	private DimmableButton btnMenu;
	private DimmableButton btnClose;
	
	private TutorialMenuFragmentListener tutorialMenuFragmentListener;
	private SHOW_FROM showFrom;
	
	public TutorialMenuFragment() {
		super.setLayoutId(R.layout.fragment_tutorial_menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {return null;}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		
		btnBeacon = (DimmableButton)view.findViewById(R.id.btn_beacon);
		btnFollowMe = (DimmableButton)view.findViewById(R.id.btn_follow_me);
		btnMenu = (DimmableButton)view.findViewById(R.id.btn_menu);
		btnClose = (DimmableButton)view.findViewById(R.id.btn_close);
		
		btnBeacon.setOnClickListener(this);
		btnFollowMe.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// For the stunt menu the sub-overlay is cleared as well, and then the main overlay is
			// removed before the content area is replaced with a new MainMenuFragment.
			case R.id.btn_menu:
				if (showFrom == SHOW_FROM.FREE_FLIGHT_STUNT_MENU) {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
				}
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
				break;
			case R.id.btn_close:
				// For the stunt menu this menu sits in view_id_sub_overlay; otherwise it is
				// removed from view_id_overlay.
				if (showFrom == SHOW_FROM.FREE_FLIGHT_STUNT_MENU) {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
				} else {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				}
				if (tutorialMenuFragmentListener != null) tutorialMenuFragmentListener.exitTutorialMenu();
				break;
			// btn_beacon opens the FLIGHT tutorial and btn_follow_me opens the CLIP_MODE one.
			case R.id.btn_beacon:
				showTutorial(TUTORIAL_MODE.FLIGHT);
				break;
			case R.id.btn_follow_me:
				showTutorial(TUTORIAL_MODE.CLIP_MODE);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void exitTutorial() {
		setViewTouchable(true);
	}

	/**
	 * The buttons are disabled first so nothing on this menu can be pressed while the tutorial is
	 * open. The tutorial receives this menu's showFrom, so its own close clears the same container
	 * it is added to here.
	 */
	private void showTutorial(TUTORIAL_MODE tutorialMode) {
		setViewTouchable(false);
		
		TutorialFragment tutorialFragment = new TutorialFragment();
		tutorialFragment.setParameters(showFrom, tutorialMode);
		tutorialFragment.setTutorialFragmentListener(this);
		if (showFrom == SHOW_FROM.FREE_FLIGHT_STUNT_MENU) {
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_sub_overlay2, false);
		} else {
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_sub_overlay, false);
		}
	}
	
	public void setParameters(SHOW_FROM _showFrom) {
		showFrom = _showFrom;
	}
	
	/**
	 * The buttons are assigned in onCreateView, so call this only once the view exists.
	 */
	public void setViewTouchable(boolean isTouchable) {
		btnBeacon.setEnabled(isTouchable);
		btnFollowMe.setEnabled(isTouchable);
		btnMenu.setEnabled(isTouchable);
		btnClose.setEnabled(isTouchable);
	}
	
	public void setTutorialMenuFragmentListener(TutorialMenuFragmentListener listener) {
		this.tutorialMenuFragmentListener = listener;
	}

	public static interface TutorialMenuFragmentListener {
		public void exitTutorialMenu();
	}
}
