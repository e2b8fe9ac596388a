/*
 * Shows the stored highest score and tints a pod view from signal-strength events. The score is
 * read from Settings once, when the view is created. Clean writes 0 to Settings and the label and
 * plays a delete sound. Close removes the sub-overlay and calls exitHighScore on the listener. The
 * fragment is registered with EventBus only between onResume and onPause, so StrengthEvents reach
 * onEvent only while it is resumed.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.Settings;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.StrengthEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HighScoreFragment extends LumiRobotBaseFragment implements View.OnClickListener {

	private DimmableButton btnClean = null;
	private DimmableButton btnClose = null;
	private TextView tvScore = null;
	private SignalStrengthView imgPod = null;
	private HighScoreFragmentListener highScoreFragmentListener = null;
	
	public HighScoreFragment() {
		super.setLayoutId(R.layout.fragment_high_score);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
        
		// With no container nothing is inflated, and the view fields stay null.
		if(container == null) {
			
			return null;
		}
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		tvScore = (TextView)view.findViewById(R.id.tv_score);
		btnClean = (DimmableButton)view.findViewById(R.id.btn_clean);
		btnClose = (DimmableButton)view.findViewById(R.id.btn_close);
		imgPod = (SignalStrengthView)view.findViewById(R.id.img_pod);
		btnClean.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		showScore();
    	
    	return view;
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume; EventBus rejects registering the same
		// subscriber twice, so the two calls must stay balanced.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

    @Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btn_close:
				FragmentHelper.removeFragment(this.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
				if(highScoreFragmentListener != null) {
					
					highScoreFragmentListener.exitHighScore();
				}
				break;

			case R.id.btn_clean:
				// The label is set to "0" directly rather than reading the value back from
				// Settings.
				Settings.setInteger(getActivity(), Settings.SETTINGS_HIGHEST_SCORE, 0);
				tvScore.setText("0");
				playMusic("sfx_delete_01.wav");
				break;

		}
	}
    
    private void showScore() {
		
		int score = Settings.getInteger(getActivity(), Settings.SETTINGS_HIGHEST_SCORE);
    	tvScore.setText(String.format("%d", score));
	}

	@Subscribe
    public void onEvent(StrengthEvent event) {
        switch (event.getEventType()) {
            // Only event type 0 is handled; any other type is ignored.
            case 0:
                // Builds the colour from four 0–255 parts, for example alpha 255, red 0, green
                // 255, blue 0 gives opaque green.
                if (imgPod != null)
					imgPod.setSignalStrength(Color.argb(event
							.getAlpha(), event.getRed(), event.getGreen(), event.getBlue()));
                break;
        }
    }
	
	public void setHighScoreFragmentListener(HighScoreFragmentListener highScoreFragmentListener) {
		
		this.highScoreFragmentListener = highScoreFragmentListener;
	}
	
	public interface HighScoreFragmentListener {
		
		void exitHighScore();
	}
}
