/*
 * Shows a page of free-flight trick buttons and passes taps on to a listener. newInstance stores
 * the page index in the arguments, and onCreate reads it back. onCreateView inflates one of two
 * layouts: page 0 gets eight buttons and labels, and any other page gets only the eighth.
 * initStuntActionList then fills stuntActionList from the FreeFlight data in the same order as the
 * buttons and sets their images and labels. onClick turns a button id into a position 0 to 7, and
 * clickStuntAction maps that position into the list and notifies the listener, while
 * setViewTouchable lets the host enable or disable the buttons.
 */
package com.cyvetro.lumi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.FreeFlight;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.LumiConfig;

import java.util.ArrayList;
import java.util.List;

public class StuntPageFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Argument key for the page index: 0 selects the eight-trick layout, and any other value
	 * selects the layout with trick 08 only.
	 */
	public static final String INDEX = "INDEX";
	
	/**
	 * Stays 0 when no arguments were supplied, which gives the full eight-trick page.
	 */
	private int index = 0;
	/**
	 * Entries follow button order: on page 0, position n holds trick n+1; on other pages, position
	 * 0 holds trick 08.
	 */
	private List<StuntAction> stuntActionList = new ArrayList<StuntAction>();
	/**
	 * Until setStuntPageFragmentListener is called this is null, and clickStuntAction ignores
	 * every tap.
	 */
	private StuntPageFragmentListener stuntPageFragmentListener;

	/**
	 * Buttons 01 to 07 and their labels are looked up only on page 0 and stay null elsewhere,
	 * while 08 exists on every page.
	 */
	private DimmableButton btnFreeFlightTrick01;
	private DimmableButton btnFreeFlightTrick02;
	private DimmableButton btnFreeFlightTrick03;
	private DimmableButton btnFreeFlightTrick04;
	private DimmableButton btnFreeFlightTrick05;
	private DimmableButton btnFreeFlightTrick06;
	private DimmableButton btnFreeFlightTrick07;
	private DimmableButton btnFreeFlightTrick08;
	
	private TextView tvFreeFlightTrick01;
	private TextView tvFreeFlightTrick02;
	private TextView tvFreeFlightTrick03;
	private TextView tvFreeFlightTrick04;
	private TextView tvFreeFlightTrick05;
	private TextView tvFreeFlightTrick06;
	private TextView tvFreeFlightTrick07;
	private TextView tvFreeFlightTrick08;
	
	/**
	 * Looping animation loaded in onCreate and played on button 08 while auto dance is on.
	 */
	private Animation alpha_loop;
	/**
	 * Toggle state of trick 08: each tap on that button flips it, and setViewTouchable(true)
	 * resets it to false.
	 */
	private boolean isAutoDancing = false;
	
	/**
	 * The index goes into the arguments so that onCreate reads it from there rather than from a
	 * constructor parameter.
	 */
	public final static StuntPageFragment newInstance(int index) {
		
		StuntPageFragment f = new StuntPageFragment();
		
		// Supply the page index as an argument.
		Bundle bdl = new Bundle(1);
		bdl.putInt(INDEX, index);
		f.setArguments(bdl);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		if(arguments != null)
			index = getArguments().getInt(INDEX);
		
		// Loaded once per fragment instance and reused by every start and clear on button 08.
		alpha_loop = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_loop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any index other than 0, for example 1 or 2, picks the second layout.
		View rootView = inflater.inflate((index == 0 ? R.layout.fragment_select_stunt_1 : R.layout.fragment_select_stunt_2), container, false);
		
		// Each id must exist in the inflated layout, because the results are used directly by the
		// setOnClickListener calls below.
		if(index == 0) {
			btnFreeFlightTrick01 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_01);
			btnFreeFlightTrick02 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_02);
			btnFreeFlightTrick03 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_03);
			btnFreeFlightTrick04 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_04);
			btnFreeFlightTrick05 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_05);
			btnFreeFlightTrick06 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_06);
			btnFreeFlightTrick07 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_07);
			btnFreeFlightTrick08 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_08);
			
			tvFreeFlightTrick01 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_01);
			tvFreeFlightTrick02 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_02);
			tvFreeFlightTrick03 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_03);
			tvFreeFlightTrick04 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_04);
			tvFreeFlightTrick05 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_05);
			tvFreeFlightTrick06 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_06);
			tvFreeFlightTrick07 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_07);
			tvFreeFlightTrick08 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_08);
			
			btnFreeFlightTrick01.setOnClickListener(this);
			btnFreeFlightTrick02.setOnClickListener(this);
			btnFreeFlightTrick03.setOnClickListener(this);
			btnFreeFlightTrick04.setOnClickListener(this);
			btnFreeFlightTrick05.setOnClickListener(this);
			btnFreeFlightTrick06.setOnClickListener(this);
			btnFreeFlightTrick07.setOnClickListener(this);
			btnFreeFlightTrick08.setOnClickListener(this);
			
		} else {
			// Only button and label 08 are wired here, so the other fields stay null, which
			// setViewTouchable checks for.
			btnFreeFlightTrick08 = (DimmableButton) rootView.findViewById(R.id.btn_free_flight_trick_08);
			
			tvFreeFlightTrick08 = (TextView) rootView.findViewById(R.id.tv_free_flight_trick_08);
			
			btnFreeFlightTrick08.setOnClickListener(this);
		}
		
		// Must run after the lookups above, because it sets backgrounds and text on those fields.
		initStuntActionList();
		
		return rootView;
	}
	
	/**
	 * Reads FreeFlight from the DataManager singleton; when that is null the list stays empty, the
	 * buttons keep their layout defaults, and taps are ignored. Each button image is resolved by
	 * name from getButtonImage, and each label from getTrickId, through LumiConfig.
	 */
	private void initStuntActionList() {
		FreeFlight freeFlight = DataManager.getInstance().getFreeFlight();
		if(freeFlight != null) {
			
			if(index == 0) {
				stuntActionList.add(freeFlight.getFreeflight_trick_01());
				stuntActionList.add(freeFlight.getFreeflight_trick_02());
				stuntActionList.add(freeFlight.getFreeflight_trick_03());
				stuntActionList.add(freeFlight.getFreeflight_trick_04());
				stuntActionList.add(freeFlight.getFreeflight_trick_05());
				stuntActionList.add(freeFlight.getFreeflight_trick_06());
				stuntActionList.add(freeFlight.getFreeflight_trick_07());
				stuntActionList.add(freeFlight.getFreeflight_trick_08());
				
				// Buttons are set in the same order as the list entries above, so a button's
				// position matches the list position clickStuntAction looks up.
				btnFreeFlightTrick01.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_01().getButtonImage()));
				btnFreeFlightTrick02.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_02().getButtonImage()));
				btnFreeFlightTrick03.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_03().getButtonImage()));
				btnFreeFlightTrick04.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_04().getButtonImage()));
				btnFreeFlightTrick05.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_05().getButtonImage()));
				btnFreeFlightTrick06.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_06().getButtonImage()));
				btnFreeFlightTrick07.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_07().getButtonImage()));
				btnFreeFlightTrick08.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_08().getButtonImage()));
				

				tvFreeFlightTrick01.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_01().getTrickId()));
				tvFreeFlightTrick02.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_02().getTrickId()));
				tvFreeFlightTrick03.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_03().getTrickId()));
				tvFreeFlightTrick04.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_04().getTrickId()));
				tvFreeFlightTrick05.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_05().getTrickId()));
				tvFreeFlightTrick06.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_06().getTrickId()));
				tvFreeFlightTrick07.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_07().getTrickId()));
				tvFreeFlightTrick08.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_08().getTrickId()));
				
			} else {
				stuntActionList.add(freeFlight.getFreeflight_trick_08());
				
				btnFreeFlightTrick08.setBackgroundResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), freeFlight.getFreeflight_trick_08().getButtonImage()));
				
				tvFreeFlightTrick08.setText(LumiConfig.getInstance().getStringResourceByName(getActivity(), freeFlight.getFreeflight_trick_08().getTrickId()));
			}
			

		}
	}
	
	/**
	 * Example: on page 0, tapping button 04 gives actionIndex 3 and listIndex 3, and sends
	 * trick_04 with false; on page 1, tapping button 08 gives actionIndex 7 and listIndex 0, and
	 * toggles auto dance.
	 */
	private void clickStuntAction(int actionIndex) {
		// The eighth trick toggles auto dance on and off
		boolean isAutoDance = actionIndex == 7;
		// Pages other than 0 hold trick 08 alone, at position 0 of their list.
		int listIndex = index == 0 ? actionIndex : 0;
		
		// Clicks are ignored until a listener is set and while the list has no entry at
		// listIndex, for example when the free flight data was missing and the list stayed
		// empty.
		if(stuntPageFragmentListener != null && stuntActionList != null && stuntActionList.size() > listIndex) {
			if(isAutoDance) {
				// The first tap sets the state to true, sends the trick with true and starts the
				// loop animation; the next tap sets it to false, calls stopStunt and clears the
				// animation.
				isAutoDancing = !isAutoDancing;
			
				if(isAutoDancing) {
					stuntPageFragmentListener.selectedStunt(stuntActionList.get(listIndex), isAutoDance);
					btnFreeFlightTrick08.startAnimation(alpha_loop);
				} else {
					stuntPageFragmentListener.stopStunt();
					btnFreeFlightTrick08.clearAnimation();
				}
			} else {
				stuntPageFragmentListener.selectedStunt(stuntActionList.get(listIndex), false);
			}
		}
	}
	
	/**
	 * Host-facing switch for all buttons of this page. The null checks cover calls made before
	 * onCreateView has found the buttons, and on other pages buttons 01 to 07 are never looked up.
	 */
	public void setViewTouchable(boolean isTouchable) {
		if(index == 0) {
			if(btnFreeFlightTrick01 != null)
				btnFreeFlightTrick01.setEnabled(isTouchable);
			if(btnFreeFlightTrick02 != null)
				btnFreeFlightTrick02.setEnabled(isTouchable);
			if(btnFreeFlightTrick03 != null)
				btnFreeFlightTrick03.setEnabled(isTouchable);
			if(btnFreeFlightTrick04 != null)
				btnFreeFlightTrick04.setEnabled(isTouchable);
			if(btnFreeFlightTrick05 != null)
				btnFreeFlightTrick05.setEnabled(isTouchable);
			if(btnFreeFlightTrick06 != null)
				btnFreeFlightTrick06.setEnabled(isTouchable);
			if(btnFreeFlightTrick07 != null)
				btnFreeFlightTrick07.setEnabled(isTouchable);
			if(btnFreeFlightTrick08 != null) {
				btnFreeFlightTrick08.setEnabled(isTouchable);
				
				// Only when enabling: the toggle is reset without calling stopStunt, so the next
				// tap on 08 starts auto dance instead of stopping it.
				if(isTouchable) {
					isAutoDancing = false;
					btnFreeFlightTrick08.clearAnimation();
				}
			}
		} else {
			if(btnFreeFlightTrick08 != null) {
				btnFreeFlightTrick08.setEnabled(isTouchable);
				
				// Same reset as on page 0, applied to the only button this page has.
				if(isTouchable) {
					isAutoDancing = false;
					btnFreeFlightTrick08.clearAnimation();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Unknown ids fall through to default and do nothing; on pages other than 0, only button
		// 08 is registered with this listener.
		switch (v.getId()) {
			case R.id.btn_free_flight_trick_01:
				clickStuntAction(0);
				break;
			case R.id.btn_free_flight_trick_02:
				clickStuntAction(1);
				break;
			case R.id.btn_free_flight_trick_03:
				clickStuntAction(2);
				break;
			case R.id.btn_free_flight_trick_04:
				clickStuntAction(3);
				break;
			case R.id.btn_free_flight_trick_05:
				clickStuntAction(4);
				break;
			case R.id.btn_free_flight_trick_06:
				clickStuntAction(5);
				break;
			case R.id.btn_free_flight_trick_07:
				clickStuntAction(6);
				break;
			case R.id.btn_free_flight_trick_08:
				clickStuntAction(7);
				break;
			default:
				break;
		}
	}
	
	/**
	 * These lifecycle overrides, like onAttach above, only delegate to the superclass.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Replaces any earlier listener, and passing null makes clickStuntAction ignore taps again.
	 */
	public void setStuntPageFragmentListener(
			StuntPageFragmentListener stuntPageFragmentListener) {
		this.stuntPageFragmentListener = stuntPageFragmentListener;
	}

	/**
	 * Callback to the host: selectedStunt gets the tapped trick, with isAutoDance true only when
	 * trick 08 is switched on, and stopStunt is called only when trick 08 is switched off.
	 */
	public interface StuntPageFragmentListener {
		public void selectedStunt(StuntAction stuntAction, boolean isAutoDance);
		public void stopStunt();
	}

}
