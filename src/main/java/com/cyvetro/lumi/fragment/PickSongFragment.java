/*
 * Shows a screen for choosing where a song comes from: the device's own music library, the
 * built-in Lumi music list, or back out. The caller's origin is kept in comeFrom and passed on to
 * whichever screen comes next, so the later screens return into the right flow. Each choice
 * replaces the content area through FragmentHelper.switchFragment. setParameters has to run before
 * the view is created, because onCreateView reads comeFrom to decide whether to overlay the
 * tutorial.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class PickSongFragment extends LumiRobotBaseFragment implements View.OnClickListener,
	TutorialFragment.TutorialFragmentListener
{
	private DimmableButton btnMyMusic, btnLumiMusic, btnBack;
	
	public PickSongFragment()
	{
		setLayoutId(R.layout.fragment_pick_song);
	}
	
	public void setParameters(COME_FROM from)
	{
		comeFrom = from;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// With no container nothing is inflated, so no listeners are set and the tutorial is never
		// shown.
		if (container == null)
			return null;
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		btnMyMusic = (DimmableButton)view.findViewById(R.id.btn_my_music);
		btnLumiMusic = (DimmableButton)view.findViewById(R.id.btn_lumi_music);
		btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
		
		btnMyMusic.setOnClickListener(this);
		btnLumiMusic.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		// Only an arrival from the main menu brings up the tutorial. It goes into the overlay
		// container, so the song buttons stay in the content area underneath it.
		if (comeFrom == LumiRobotBaseFragment.COME_FROM.MAIN_MENU) {
			TutorialFragment fragment = new TutorialFragment();
			fragment.setParameters(TutorialFragment.SHOW_FROM.LUMI_TO_THE_BEAT,
								   TutorialFragment.TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE);
			fragment.setTutorialFragmentListener(this);
			
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_overlay, false);
		}
		return view;
	}

	//----------------------------------------------------------------------------------------------
	// implements View.OnClickListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_my_music:
		{
			MusicLibraryFragment fragment = new MusicLibraryFragment();
			// CHOREOGRAPHY is passed on unchanged and any other origin, including MAIN_MENU or an
			// unset null, becomes LUMI_TO_THE_BEAT. For example, MAIN_MENU arrives at the library
			// as LUMI_TO_THE_BEAT.
			fragment.setParameters(comeFrom == COME_FROM.CHOREOGRAPHY ?
								   comeFrom : LumiRobotBaseFragment.COME_FROM.LUMI_TO_THE_BEAT);
			
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		}
		break;
		
		case R.id.btn_lumi_music:
		{
			LumiMusicFragment fragment = new LumiMusicFragment();
			// Uses the same origin mapping as the library branch, so both song sources see the
			// same flow.
			fragment.setParameters(comeFrom == COME_FROM.CHOREOGRAPHY ?
								   comeFrom : LumiRobotBaseFragment.COME_FROM.LUMI_TO_THE_BEAT);

			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);
		}
		break;
		
		case R.id.btn_back:
		{
			LumiRobotBaseFragment fragment = null;
			// Back returns to choreography selection only for the CHOREOGRAPHY origin. Every other
			// value, null included, goes to the main menu.
			if (comeFrom == COME_FROM.CHOREOGRAPHY)
				fragment = new ChoreographySelectFragment();
			
			else {
				fragment = new MainMenuFragment();	
			}
			
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  fragment, R.id.view_id_content, false);	
		}
		break;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// implements TutorialFragmentListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void exitTutorial() {
	}
}
