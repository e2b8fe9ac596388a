/*
 * Shows a pager of stunt pages plus menu, cancel and force-land buttons, and runs the stunt a page
 * picks through the timed sequence logic inherited from LumiActionFragment. A page reports a
 * choice through selectedStunt, which runs the stunt once; the base class locks the buttons and
 * pages through setViewTouchable until the sequence ends or stopStunt, force land or cancel ends
 * it. The menu button opens a tutorial menu in the sub-overlay container, and exitTutorialMenu
 * unlocks the controls again. Cancel clears both overlay containers and then calls exitOverlay on
 * the listener.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.MultiViewPager;
import com.cyvetro.lumi.utils.StuntPagerAdapter;
import com.cyvetro.lumi.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class FreeFlightStuntFragment extends LumiActionFragment implements View.OnClickListener, StuntPageFragment.StuntPageFragmentListener, TutorialMenuFragment.TutorialMenuFragmentListener
{
	private DimmableButton btnMenu = null;
	private DimmableButton btnCancel = null;
	private DimmableButton btnForceLand = null;
	private MultiViewPager vpStunt = null;
	private StuntPagerAdapter stuntPagerAdapter = null;
	private FreeFlightStuntFragmentListener freeFlightStuntFragmentListener = null;
	
	public FreeFlightStuntFragment() {
		super.setLayoutId(R.layout.fragment_free_flight_stunt);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
        
		// With no container nothing is inflated, and the button and pager fields stay null.
		if(container == null) {
			
			return null;
		}
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		btnMenu = (DimmableButton)view.findViewById(R.id.btn_menu);
		btnCancel = (DimmableButton)view.findViewById(R.id.btn_cancel);
		btnForceLand = (DimmableButton)view.findViewById(R.id.btn_force_land);
		btnMenu.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnForceLand.setOnClickListener(this);
		
		vpStunt = (MultiViewPager) view.findViewById(R.id.vpStunt);
		List<StuntPageFragment> fragments = getFragments();
		// The child fragment manager nests the page fragments inside this fragment rather than in
		// the activity.
		stuntPagerAdapter = new StuntPagerAdapter(this.getChildFragmentManager(), fragments);
        vpStunt.setAdapter(stuntPagerAdapter);
        vpStunt.setPageTransformer(true, new ZoomOutPageTransformer());
		
    	return view;
    }
    
    @Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btn_menu:
			{
				// Controls stay locked while the menu is shown; exitTutorialMenu unlocks them.
				setViewTouchable(false, false);
				TutorialMenuFragment tutorialMenuFragment = new TutorialMenuFragment();
				tutorialMenuFragment.setParameters(TutorialFragment.SHOW_FROM.FREE_FLIGHT_STUNT_MENU);
				tutorialMenuFragment.setTutorialMenuFragmentListener(this);
				FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), tutorialMenuFragment, R.id.view_id_sub_overlay, false);
				break;
			}
			
			case R.id.btn_cancel:
			{
				// Pending steps are dropped before the overlays are removed, so no queued stunt
				// step or next-step move runs after the screen is gone.
				cancelTimer();
				stopSound();
				FragmentHelper.removeFragment(this.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
				FragmentHelper.removeFragment(this.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				if(freeFlightStuntFragmentListener != null) {
					
					freeFlightStuntFragmentListener.exitOverlay();
				}
				break;
			}

			case R.id.btn_force_land:
			{
				// Lands and drops the rest of the running sequence, then unlocks every control and
				// page.
				lumiForceLand();
				cancelTimer();
				setViewTouchable(true, false);
				stopSound();
				break;
			}
		}
	}
    
    @Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground stops pending steps and sound, so a stunt does not keep sending
		// moves in the background.
		cancelTimer();
		stopSound();
	}
    
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
    /**
     * Builds a single page at index 0 and sets this fragment as its listener, so its choices reach
     * selectedStunt and stopStunt.
     */
    private List<StuntPageFragment> getFragments() {
		
		List<StuntPageFragment> fragments = new ArrayList<StuntPageFragment>();
		StuntPageFragment fragment1 = StuntPageFragment.newInstance(0);
		fragment1.setStuntPageFragmentListener(this);
		fragments.add(fragment1);
		
		return fragments;
	}
    
	/**
	 * Runs the stunt exactly once (actionTimes 1); if the stunt is null or movement is locked,
	 * performStunt returns at once and nothing is locked.
	 */
	public void selectedStunt(StuntAction stuntAction, boolean blockFirstPageOnly) {
		
		performStunt(stuntAction, blockFirstPageOnly, 1);
    }
	
	@Override
	public void stopStunt() {
		cancelTimer();
		stopSound();
		setViewTouchable(true, false);
	}
	
	/**
	 * Only menu and cancel follow isTouchable; the force-land button is never disabled here, so it
	 * stays usable during a stunt.
	 */
	public void setViewTouchable(boolean isTouchable, boolean blockFirstPageOnly) {
		
		btnMenu.setEnabled(isTouchable);
		btnCancel.setEnabled(isTouchable);
		
		// The adapter exists only after onCreateView; blockFirstPageOnly is passed to it
		// unchanged.
		if(stuntPagerAdapter != null) {
			
			stuntPagerAdapter.setViewTouchable(isTouchable, blockFirstPageOnly);
		}
	}

	@Override
	public void exitTutorialMenu() {
		
		setViewTouchable(true, false);
	}
	
	public void setFreeFlightStuntFragmentListener(FreeFlightStuntFragmentListener freeFlightStuntFragmentListener) {
		
		this.freeFlightStuntFragmentListener = freeFlightStuntFragmentListener;
	}
	
	public interface FreeFlightStuntFragmentListener {
		
		void exitOverlay();
	}
}
