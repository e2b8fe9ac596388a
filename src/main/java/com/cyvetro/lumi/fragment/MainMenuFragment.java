/*
 * Shows the main menu and sends each button to its screen by replacing the content container.
 * While it builds the view it takes the current robot from LumiPlayer and, if there is one, sets
 * this fragment as the robot's callback and gives it the stunt move and name arrays. Four
 * animations share this fragment as their listener, and every animation that ends starts the next
 * fade on both the glow and the ring image, so the two keep pulsing. Clicks do nothing while the
 * application reports that a dialog is showing.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiConfig;
import com.cyvetro.lumi.utils.LumiPlayer;

public class MainMenuFragment extends LumiRobotBaseFragment implements View.OnClickListener, Animation.AnimationListener
{
	private Handler handler;
    private LumiRobot lumiRobot;
    

    private enum GLOW_STATUS {FADE_IN, FADE_OUT};
    /**
     * Holds the fade that is running on the glow image. It starts as FADE_OUT because
     * loadAnimations starts glow_fade_out.
     */
    private GLOW_STATUS glowStatus = GLOW_STATUS.FADE_OUT;
    private enum RING_STATUS {FADE_IN, FADE_OUT};
    /**
     * Holds the fade that is running on the ring image, and it starts as FADE_OUT for the same
     * reason.
     */
    private RING_STATUS ringStatus = RING_STATUS.FADE_OUT;
	
    private DimmableButton btnSetting;
    private DimmableButton btnFreeFlight;
    private DimmableButton btnLumiToTheBeat;
    private DimmableButton btnChoreography;
    private DimmableButton btnLibrary;
    private DimmableButton btnDisconnect;
    private ImageView imgRing;
    private ImageView imgGlow;
    private Animation glow_fade_in;
    private Animation glow_fade_out;
    private Animation ring_fade_in;
    private Animation ring_fade_out;
        
    public MainMenuFragment()
	{
		super();
		setLayoutId(R.layout.fragment_main_menu);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        if (container == null) 
        {
            return null;
        }
        
        final View view = super.onCreateView(inflater, container, savedInstanceState);        
     
        handler = new Handler();

		// The player may have no robot. In that case the robot setup below is skipped, and
		// disconnect later does nothing.
		lumiRobot = LumiPlayer.getInstance().getPlayerLumi();   
		    	
		if (lumiRobot != null)
    	{	
	        lumiRobot.setCallbackInterface(this);
	        // The stunt move ids and stunt names come from two resource arrays and are handed over
	        // as separate lists.
	        lumiRobot.setStuntMoveList(getActivity().getResources().getIntArray(R.array.StuntMove));
	        lumiRobot.setStuntNameList(getActivity().getResources().getStringArray(R.array.StuntName));
    	}
                		
        btnSetting = (DimmableButton)view.findViewById(R.id.btn_settings);
        btnFreeFlight = (DimmableButton)view.findViewById(R.id.btn_free_flight);
        btnLumiToTheBeat = (DimmableButton)view.findViewById(R.id.btn_lumi_to_the_beat);
        btnChoreography = (DimmableButton)view.findViewById(R.id.btn_choreography);
        btnLibrary = (DimmableButton)view.findViewById(R.id.btn_library);
        btnDisconnect = (DimmableButton)view.findViewById(R.id.btn_disconnect);
        
        btnSetting.setOnClickListener(this);
        btnFreeFlight.setOnClickListener(this);
        btnLumiToTheBeat.setOnClickListener(this);
        btnChoreography.setOnClickListener(this);
        btnLibrary.setOnClickListener(this);
        btnDisconnect.setOnClickListener(this);
        
        imgRing = (ImageView)view.findViewById(R.id.img_ring);
        imgGlow = (ImageView)view.findViewById(R.id.img_glow);
        
        // This has to run after imgGlow and imgRing are looked up, because it starts animations on
        // them at once.
        loadAnimations();
        
        // This has to run after the buttons are looked up, because it replaces their backgrounds.
        updateButtonsImage();

        return view;
    }

    @Override
    public void onClick(View v) 
    {	
    	// While a dialog is showing, every click is dropped, and the menu stays as it is.
    	if (!LumiApplication.getInstance().isShowingDialog())
    	{
	        Fragment fragment = null;
	        
	        switch (v.getId())
	        {
	        	case R.id.btn_settings:
		        	fragment = new SettingsFragment();
		        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
		            break;
		            
	        	case R.id.btn_disconnect:
	        		disconnectLumi();
	        		break;
        		
	        	case R.id.btn_free_flight:
	        		fragment = new FreeFlightFragment();
		        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
		            break;
	            
	        	// The song picker is told it was opened from the main menu, and it passes this on
	        	// to the screens it opens next.
	        	case R.id.btn_lumi_to_the_beat:
	        		PickSongFragment pickSongFragment = new PickSongFragment();
	        		pickSongFragment.setParameters(COME_FROM.MAIN_MENU);
					FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
	            	break;
	            	
	        	case R.id.btn_choreography:
		        	ChoreographySelectFragment choreographySelectFragment = new ChoreographySelectFragment();
		        	choreographySelectFragment.setParameters(true);
		        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), choreographySelectFragment, R.id.view_id_content, false);
	            	break;
	        	
	        	case R.id.btn_library:
	        		fragment = new VideoLibraryFragment();
		        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
	            	break;	
	            	
	            default:
	            	break;
	        }
    	}
    }

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
        // Each of the four animations ends up here, whichever one ended. Both images flip to the
        // opposite fade. For example, from the start state FADE_OUT, the first end sets both to
        // FADE_IN and starts glow_fade_in and ring_fade_in. The next end flips both back to
        // FADE_OUT.
        if (glowStatus == GLOW_STATUS.FADE_OUT)
        {
        	glowStatus = GLOW_STATUS.FADE_IN;
        	imgGlow.startAnimation(glow_fade_in);
        }
        else
        {
        	glowStatus = GLOW_STATUS.FADE_OUT;
        	imgGlow.startAnimation(glow_fade_out);
        }
        
        if (ringStatus == RING_STATUS.FADE_OUT)
        {
        	ringStatus = RING_STATUS.FADE_IN;
        	imgRing.startAnimation(ring_fade_in);
        }
        else
        {
        	ringStatus = RING_STATUS.FADE_OUT;
        	imgRing.startAnimation(ring_fade_out);
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}
	
	/**
	 * Loads the four fades from resources, makes this fragment the end listener for all of them,
	 * and then starts the loop by running the fade-out on each image.
	 */
	private void loadAnimations()
	{	
		glow_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.glow_fade_in);
		glow_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.glow_fade_out);
		ring_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.ring_fade_in);
		ring_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.ring_fade_out);
		
		glow_fade_in.setAnimationListener(this);
		glow_fade_out.setAnimationListener(this);	
		ring_fade_in.setAnimationListener(this);
		ring_fade_out.setAnimationListener(this);
		
		imgGlow.startAnimation(glow_fade_out);
		imgRing.startAnimation(ring_fade_out);
	}
	
    private void updateButtonsImage()
    {
        // Each image button gets its background from a LumiConfig lookup, which takes the activity
        // and a resource name prefix.
        btnFreeFlight.setBackgroundResource(LumiConfig.getInstance().getImageResourceByLanguage(getActivity(), "mainmenu_freeflight_btn_image_"));
        btnLumiToTheBeat.setBackgroundResource(LumiConfig.getInstance().getImageResourceByLanguage(getActivity(), "mainmenu_lumitothebeat_btn_image_"));    	    
        btnChoreography.setBackgroundResource(LumiConfig.getInstance().getImageResourceByLanguage(getActivity(), "mainmenu_choreography_btn_image_"));
        btnLibrary.setBackgroundResource(LumiConfig.getInstance().getImageResourceByLanguage(getActivity(), "mainmenu_videolibrary_btn_image_"));
    }
	
	private void disconnectLumi()
	{
		// Disconnecting is skipped when no robot was available when the view was built.
		if (lumiRobot != null)
		{
			lumiRobot.disconnect();
		}
	}
}
