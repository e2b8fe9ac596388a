/*
 * Shows the pause menu for the beat game as an overlay and turns each button press into an action.
 * Back removes the overlay and returns to the main menu. Close and restart remove the overlay and
 * then tell an optional listener. Tutorial and high score open a sub-overlay, turn off all five
 * buttons, and turn them back on when that screen calls exitTutorial or exitHighScore. While the
 * fragment is resumed it is registered on the default EventBus, and it copies StrengthEvent
 * colours onto the pod signal view.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.StrengthEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LumiToTheBeatMenuFragment extends LumiRobotBaseFragment implements View.OnClickListener, TutorialFragment.TutorialFragmentListener, HighScoreFragment.HighScoreFragmentListener
{
	/**
	 * Callbacks to the host, made after this menu has already removed its overlay: exitMenu comes
	 * from the close button, restartByMenu from the restart button.
	 */
	public interface LumiToTheBeatMenuFragmentListener
	{
		public void exitMenu();
		public void restartByMenu();
	}	
	
	private DimmableButton btnRestart;
	private DimmableButton btnTutorial;
	private DimmableButton btnHighScore;
	private DimmableButton btnBack;
	private DimmableButton btnClose;
	
	private SignalStrengthView imgPod;
	
	/**
	 * Optional listener, left null until setLumiToTheBeatMenuFragmentListener is called; each use
	 * checks it first, so without one, close and restart only remove the overlay.
	 */
	private LumiToTheBeatMenuFragmentListener lumiToTheBeatMenuFragmentListener;
		
	public LumiToTheBeatMenuFragment()
	{
		super();
		// The layout id is set in the constructor so it is already set when onCreateView calls the
		// base class.
		setLayoutId(R.layout.fragment_lumi_to_the_beat_menu);
	}	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
        // With no container, no view is built and the button and pod fields stay null.
        if (container == null)
        {
            return null;
        }
        
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        
        btnRestart = (DimmableButton)view.findViewById(R.id.btn_restart);
        btnTutorial = (DimmableButton)view.findViewById(R.id.btn_tutorial);
        btnHighScore = (DimmableButton)view.findViewById(R.id.btn_high_score);
        btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
        btnClose = (DimmableButton)view.findViewById(R.id.btn_close);       
        imgPod = (SignalStrengthView)view.findViewById(R.id.img_pod);
                
        btnRestart.setOnClickListener(this);
        btnTutorial.setOnClickListener(this);
        btnHighScore.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    
        return view;
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
        // This matches the register in onResume, so StrengthEvent only arrives while the fragment
        // is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        EventBus.getDefault().register(this);
    }
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			// The overlay is removed before the content container switches to a new main menu, so
			// the menu does not stay on top of it.
			case R.id.btn_back:
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				
				Fragment fragment = new MainMenuFragment();
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);				
				break;
												
			case R.id.btn_close:
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				
				if (lumiToTheBeatMenuFragmentListener != null)
				{
					lumiToTheBeatMenuFragmentListener.exitMenu();
				}
				break;	

			// The buttons are turned off first so nothing on this menu responds while the tutorial
			// sits in the sub-overlay; exitTutorial turns them back on.
			case R.id.btn_tutorial:
				setViewTouchable(false);
				
				TutorialFragment tutorialFragment = new TutorialFragment();
				tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.LUMI_TO_THE_BEAT_MENU, TutorialFragment.TUTORIAL_MODE.LUMI_TO_THE_BEAT_MODE);
				tutorialFragment.setTutorialFragmentListener(this);
				// The tutorial learns where it was opened from and which mode to show through
				// setParameters, and it reports back through the listener set on the line above.
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_sub_overlay, false);				
				break;
				
			case R.id.btn_restart:
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				
				if (lumiToTheBeatMenuFragmentListener != null)
				{
					lumiToTheBeatMenuFragmentListener.restartByMenu();
				}
				break;

			// This works the same way as the tutorial case: the buttons stay off until
			// exitHighScore is called.
			case R.id.btn_high_score:
				setViewTouchable(false);
				
				HighScoreFragment highScoreFragment = new HighScoreFragment();
				highScoreFragment.setHighScoreFragmentListener(this);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), highScoreFragment, R.id.view_id_sub_overlay, false);				
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void exitTutorial()
	{
		setViewTouchable(true);
	}
	
	@Override
	public void exitHighScore()
	{
		setViewTouchable(true);
	}
	
    /**
     * Sets the enabled state of all five buttons together; the sub-overlay screens use it to block
     * input and to allow it again.
     */
    public void setViewTouchable(boolean isTouchable)
    {
    	btnRestart.setEnabled(isTouchable);
    	btnTutorial.setEnabled(isTouchable);
    	btnHighScore.setEnabled(isTouchable);
    	btnBack.setEnabled(isTouchable);
    	btnClose.setEnabled(isTouchable);
    }
    
    @Subscribe
	public void onEvent(StrengthEvent event)
	{
		switch (event.getEventType())
		{
			// Only event type 0 changes the view; every other type is ignored.
			case 0:
				if (imgPod != null)
				{
					// The event's four channel values are packed into one ARGB colour int and
					// passed to the pod view; the null check covers events that arrive when no
					// view was built.
					imgPod.setSignalStrength(Color.argb(event.getAlpha(), event.getRed(), event.getGreen(), event.getBlue()));
				}
				break;
				
			default:
				break;
		}
	}
    
    public void setLumiToTheBeatMenuFragmentListener(LumiToTheBeatMenuFragmentListener _listener)
	{
		lumiToTheBeatMenuFragmentListener = _listener;
	}
}
