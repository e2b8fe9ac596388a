/*
 * Shows a paged tutorial overlay whose content comes from the Tutorial data held by DataManager.
 * setParameters must run before the view is created, because onCreateView reads tutorialMode to
 * pick the first title, the page counter and the pages that getFragments builds. Each content
 * entry supplies a head, body and image name; heads are resolved to strings through
 * getStringResource. When the user swipes, onPageSelected derives the title and "n/total" counter
 * again from the same content list. The close button removes this fragment from the container
 * chosen by showFrom and then tells the listener.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.Tutorial;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.MultiViewPager;
import com.cyvetro.lumi.utils.TutorialPagerAdapter;
import com.cyvetro.lumi.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends BaseViewFragment implements View.OnClickListener {
	private DimmableButton btnClose;
	private TextView tvTitle;
	private TextView tvPage;
	private MultiViewPager vpTutorial;
	
	private TutorialPagerAdapter tutorialPagerAdapter;
	
	/**
	 * Both are set only by setParameters; if tutorialMode is still null, every comparison below
	 * fails and the sonar-timeout branch is used, and a null showFrom closes through
	 * view_id_overlay.
	 */
	private SHOW_FROM showFrom;
	private TUTORIAL_MODE tutorialMode;
	private TutorialFragmentListener tutorialFragmentListener;
	private Tutorial tutorial;
	
	public TutorialFragment() {
		super.setLayoutId(R.layout.fragment_tutorial);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is built, so the view fields stay null.
		if (container == null) {return null;}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// The tutorial data is fetched again on each view creation, so both this method and
		// getFragments read from the same object.
		tutorial = DataManager.getInstance().getTutorial();
		
		btnClose = (DimmableButton)view.findViewById(R.id.btn_close);
		tvTitle = (TextView)view.findViewById(R.id.tv_title);
		tvPage = (TextView)view.findViewById(R.id.tv_page);
		vpTutorial = (MultiViewPager)view.findViewById(R.id.vpTutorial);
		
		btnClose.setOnClickListener(this);
		
		// The page totals written here ("1/7", "1/3", "1/4") must match the number of pages
		// getFragments adds for each mode, because the counter text is not taken from the adapter.
		if (tutorialMode == TUTORIAL_MODE.FLIGHT) {
			tvTitle.setText(getStringResource(tutorial.getTutorial_flight().getContentList().get(0).getHead()));
			tvPage.setText("1/7");
		} else if (tutorialMode == TUTORIAL_MODE.CLIP_MODE) {
			tvTitle.setText(getStringResource(tutorial.getTutorial_followMe().getContentList().get(0).getHead()));
			tvPage.setText("1/3");
		} else if (tutorialMode == TUTORIAL_MODE.CHOREOGRAPHY) {
			tvTitle.setText(getStringResource(tutorial.getTutorial_choreography().getContentList().get(0).getHead()));
			tvPage.setText("1/4");
		} else if (tutorialMode == TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE) {
			tvTitle.setText(getStringResource(tutorial.getTutorial_lumitothebeat().getContentList().get(0).getHead()));
			tvPage.setText("1/4");
		} else if (tutorialMode == TUTORIAL_MODE.BEACON_TIMEOUT) {
			tvTitle.setText(getResources().getString(R.string.error_popup_beacon_head1_lbl));
			tvPage.setText("");
		} else {
			tvTitle.setText(getResources().getString(R.string.error_popup_sonar_head1_lbl));
			tvPage.setText("");
		}
		
		// getFragments reads the tutorial field assigned above, so it must run after that
		// assignment.
		List<TutorialPageFragment> fragments = getFragments();
        
        tutorialPagerAdapter = new TutorialPagerAdapter(getChildFragmentManager(), fragments);
		vpTutorial.setAdapter(tutorialPagerAdapter);
		vpTutorial.setPageTransformer(true, new ZoomOutPageTransformer());
		// onPageScrolled and onPageScrollStateChanged do nothing; only page selection updates the
		// header.
		vpTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// For example, in FLIGHT mode at position 2, the title comes from content entry 2
				// and the counter becomes "3/7". In the timeout modes totalPage stays empty, so
				// the blank counter set at creation is kept.
				String totalPage = "";
				if (tutorialMode == TUTORIAL_MODE.FLIGHT) {
					tvTitle.setText(getStringResource(tutorial.getTutorial_flight().getContentList().get(position).getHead()));
					totalPage = "7";
				} else if (tutorialMode == TUTORIAL_MODE.CLIP_MODE) {
					tvTitle.setText(getStringResource(tutorial.getTutorial_followMe().getContentList().get(position).getHead()));
					totalPage = "3";
				} else if (tutorialMode == TUTORIAL_MODE.CHOREOGRAPHY) {
					tvTitle.setText(getStringResource(tutorial.getTutorial_choreography().getContentList().get(position).getHead()));
					totalPage = "4";
				} else if (tutorialMode == TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE) {
					tvTitle.setText(getStringResource(tutorial.getTutorial_lumitothebeat().getContentList().get(position).getHead()));
					totalPage = "4";
				} else if (tutorialMode == TUTORIAL_MODE.BEACON_TIMEOUT) {
					tvTitle.setText(getResources().getString(R.string.error_popup_beacon_head1_lbl));
					totalPage = "";
				} else {
					tvTitle.setText(getResources().getString(R.string.error_popup_sonar_head1_lbl));
					totalPage = "";
				}
				if (totalPage.length() > 0)
					tvPage.setText(String.valueOf(position + 1) + "/" + totalPage);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				// The container removed depends on where the opener placed this fragment: the
				// stunt menu uses view_id_sub_overlay2, the three other listed menus use
				// view_id_sub_overlay, and any other source uses view_id_overlay.
				if (showFrom == SHOW_FROM.FREE_FLIGHT_STUNT_MENU) {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);
				} else if (showFrom == SHOW_FROM.FREE_FLIGHT_MENU || showFrom == SHOW_FROM.CHOREOGRAPHY_MENU || showFrom == SHOW_FROM.LUMI_TO_THE_BEAT_MENU) {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
				} else {
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				}
				// The listener is told only after the removal, so TutorialMenuFragment re-enables
				// its buttons once the tutorial is gone.
				if (tutorialFragmentListener != null) tutorialFragmentListener.exitTutorial();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Call this before the fragment's view is created, because onCreateView and getFragments read
	 * both values then.
	 */
	public void setParameters(SHOW_FROM _showFrom, TUTORIAL_MODE _tutorialMode) {
		showFrom = _showFrom;
		tutorialMode = _tutorialMode;
	}
	
	/**
	 * Builds one page per content entry, from index 0 up to the mode's page count, passing each
	 * entry's body and image names. The content list must hold at least that many entries, or
	 * List.get throws IndexOutOfBoundsException.
	 */
	private List<TutorialPageFragment> getFragments() {
		List<TutorialPageFragment> fragments = new ArrayList<TutorialPageFragment>();
		
		if (tutorialMode == TUTORIAL_MODE.FLIGHT) {
			TutorialPageFragment tutorialPageFragment1 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(0).getBody(), tutorial.getTutorial_flight().getContentList().get(0).getImage());
			TutorialPageFragment tutorialPageFragment2 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(1).getBody(), tutorial.getTutorial_flight().getContentList().get(1).getImage());
			TutorialPageFragment tutorialPageFragment3 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(2).getBody(), tutorial.getTutorial_flight().getContentList().get(2).getImage());
			TutorialPageFragment tutorialPageFragment4 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(3).getBody(), tutorial.getTutorial_flight().getContentList().get(3).getImage());
			TutorialPageFragment tutorialPageFragment5 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(4).getBody(), tutorial.getTutorial_flight().getContentList().get(4).getImage());
			TutorialPageFragment tutorialPageFragment6 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(5).getBody(), tutorial.getTutorial_flight().getContentList().get(5).getImage());
			TutorialPageFragment tutorialPageFragment7 = TutorialPageFragment.newInstance(tutorial.getTutorial_flight().getContentList().get(6).getBody(), tutorial.getTutorial_flight().getContentList().get(6).getImage());
			
			fragments.add(tutorialPageFragment1);
			fragments.add(tutorialPageFragment2);
			fragments.add(tutorialPageFragment3);
			fragments.add(tutorialPageFragment4);
			fragments.add(tutorialPageFragment5);
			fragments.add(tutorialPageFragment6);
			fragments.add(tutorialPageFragment7);
		} else if (tutorialMode == TUTORIAL_MODE.CLIP_MODE) {
			TutorialPageFragment tutorialPageFragment1 = TutorialPageFragment.newInstance(tutorial.getTutorial_followMe().getContentList().get(0).getBody(), tutorial.getTutorial_followMe().getContentList().get(0).getImage());
			TutorialPageFragment tutorialPageFragment2 = TutorialPageFragment.newInstance(tutorial.getTutorial_followMe().getContentList().get(1).getBody(), tutorial.getTutorial_followMe().getContentList().get(1).getImage());
			TutorialPageFragment tutorialPageFragment3 = TutorialPageFragment.newInstance(tutorial.getTutorial_followMe().getContentList().get(2).getBody(), tutorial.getTutorial_followMe().getContentList().get(2).getImage());
			
			fragments.add(tutorialPageFragment1);
			fragments.add(tutorialPageFragment2);
			fragments.add(tutorialPageFragment3);
		} else if (tutorialMode == TUTORIAL_MODE.CHOREOGRAPHY) {
			TutorialPageFragment tutorialPageFragment1 = TutorialPageFragment.newInstance(tutorial.getTutorial_choreography().getContentList().get(0).getBody(), tutorial.getTutorial_choreography().getContentList().get(0).getImage());
			TutorialPageFragment tutorialPageFragment2 = TutorialPageFragment.newInstance(tutorial.getTutorial_choreography().getContentList().get(1).getBody(), tutorial.getTutorial_choreography().getContentList().get(1).getImage());
			TutorialPageFragment tutorialPageFragment3 = TutorialPageFragment.newInstance(tutorial.getTutorial_choreography().getContentList().get(2).getBody(), tutorial.getTutorial_choreography().getContentList().get(2).getImage());
			TutorialPageFragment tutorialPageFragment4 = TutorialPageFragment.newInstance(tutorial.getTutorial_choreography().getContentList().get(3).getBody(), tutorial.getTutorial_choreography().getContentList().get(3).getImage());
			
			fragments.add(tutorialPageFragment1);
			fragments.add(tutorialPageFragment2);
			fragments.add(tutorialPageFragment3);
			fragments.add(tutorialPageFragment4);
		} else if (tutorialMode == TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE) {
			TutorialPageFragment tutorialPageFragment1 = TutorialPageFragment.newInstance(tutorial.getTutorial_lumitothebeat().getContentList().get(0).getBody(), tutorial.getTutorial_lumitothebeat().getContentList().get(0).getImage());
			TutorialPageFragment tutorialPageFragment2 = TutorialPageFragment.newInstance(tutorial.getTutorial_lumitothebeat().getContentList().get(1).getBody(), tutorial.getTutorial_lumitothebeat().getContentList().get(1).getImage());
			TutorialPageFragment tutorialPageFragment3 = TutorialPageFragment.newInstance(tutorial.getTutorial_lumitothebeat().getContentList().get(2).getBody(), tutorial.getTutorial_lumitothebeat().getContentList().get(2).getImage());
			TutorialPageFragment tutorialPageFragment4 = TutorialPageFragment.newInstance(tutorial.getTutorial_lumitothebeat().getContentList().get(3).getBody(), tutorial.getTutorial_lumitothebeat().getContentList().get(3).getImage());
			
			fragments.add(tutorialPageFragment1);
			fragments.add(tutorialPageFragment2);
			fragments.add(tutorialPageFragment3);
			fragments.add(tutorialPageFragment4);
		} else if (tutorialMode == TUTORIAL_MODE.BEACON_TIMEOUT) {
			// The timeout pages use fixed resource names instead of the tutorial data.
			TutorialPageFragment tutorialPageFragment = TutorialPageFragment.newInstance("error_popup_beacon_body1_lbl", "popup_tut_turnonpod");
			
			fragments.add(tutorialPageFragment);
		} else {
			TutorialPageFragment tutorialPageFragment = TutorialPageFragment.newInstance("error_popup_sonar_body1_lbl", "popup_tut_sonar");
			
			fragments.add(tutorialPageFragment);
		}
		
		return fragments;
	}
	
	/**
	 * Looks up a string resource id by name in the app's package. getIdentifier returns 0 when the
	 * name does not exist, and getString(0) then throws Resources.NotFoundException. The fragment
	 * must be attached, because getActivity() is dereferenced.
	 */
	private String getStringResource(String resName) {
		int resID = this.getActivity().getResources().getIdentifier(resName, "string", this.getActivity().getPackageName());
		return getResources().getString(resID);
	}
	
	public void setTutorialFragmentListener(TutorialFragmentListener tutorialFragmentListener) {
		this.tutorialFragmentListener = tutorialFragmentListener;
	}

	/**
	 * Lets the opener react after the tutorial has removed itself.
	 */
	public static interface TutorialFragmentListener {
		public void exitTutorial();
	}
	
	/**
	 * Identifies the screen that opened the tutorial; it is used only to choose which overlay
	 * container is cleared on close.
	 */
	public static enum SHOW_FROM {
		FREE_FLIGHT,
		FREE_FLIGHT_MENU,
		FREE_FLIGHT_STUNT_MENU,
		CHOREOGRAPHY,
		CHOREOGRAPHY_MENU,
		LUMI_TO_THE_BEAT,
		LUMI_TO_THE_BEAT_MENU,
		SETTING
	}
	
	/**
	 * Selects which content list, page count and header text the tutorial shows.
	 */
	public static enum TUTORIAL_MODE {
		FLIGHT,
		CLIP_MODE,
		CHOREOGRAPHY,
		LUMI_TO_THE_BEAT_MODE,
		BEACON_TIMEOUT,
		SONAR_TIMEOUT
	}
}
