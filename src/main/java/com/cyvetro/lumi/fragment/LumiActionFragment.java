/*
 * Runs a stunt as a timed series of steps on a Handler and locks the subclass's controls while it
 * runs. performStunt resets the progress state, locks the view through the abstract
 * setViewTouchable, and calls updateSequence. Each step posts rPerformStunt right away and
 * rNextSequence after the step's duration plus cooldown. rNextSequence advances the index, wraps
 * to 0 and counts a finished pass; updateSequence unlocks the view once the requested passes are
 * done, or when it finds no list or a null step. The handler is created in onCreateView, so
 * cancelTimer, stopSound and any stunt need the view to exist first.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.utils.SimpleAudioPlayer;

import java.util.List;

public abstract class LumiActionFragment extends LumiRobotBaseFragment {
	
	/**
	 * Progress state of the current stunt, overwritten by each performStunt call.
	 */
	private List<StuntAction.Sequence> sequenceList = null;
	private int currentSequenceIndex = 0;
	/**
	 * actionCount counts finished passes through the list; actionTimes is how many passes were
	 * requested.
	 */
	private int actionCount = 0;
	private int actionTimes = 0;
	private String soundeffect = null;
	
	private String actionName = null;
	/**
	 * Values of the current step, read by rPerformStunt when it runs.
	 */
	private int data1 = 0;
	private int data2 = 0;
	private int data3 = 0;
	/**
	 * The no-argument Handler binds to the creating thread's Looper, here the thread that runs
	 * onCreateView.
	 */
	private Handler handler = null;
	
	public LumiActionFragment() {
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
        
		if(container == null) {
			
			return null;
		}
		
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		handler = new Handler();
		
    	return view;
    }
	
	protected void performStunt(StuntAction stuntAction) {
		
		performStunt(stuntAction, false, 1);
	}
	
	protected void performStunt(StuntAction stuntAction, int actionTimes) {
		
		performStunt(stuntAction, false, actionTimes);
	}
	
	/*
	 * actionTimes: How many times does the action need to perform.
	 * 
	 * */
	protected void performStunt(StuntAction stuntAction, boolean blockFirstPageOnly, int actionTimes) {
		
		// A null stunt or a movement lock returns before any state or control is touched.
		if(stuntAction == null) return;
		if(isMovementLock) return;
		
		soundeffect = stuntAction.getSoundeffect();
		sequenceList = stuntAction.getSequenceList();
		currentSequenceIndex = 0;
		actionCount = 0;
		this.actionTimes = actionTimes;
		setViewTouchable(false, blockFirstPageOnly);
		updateSequence();
	}
	
	private void playMusic() {
		
		// Without an activity there are no resources to look the sound up in.
		if(getActivity() == null || soundeffect == null || soundeffect.length() <= 0) return;
		
		// Strips the extension to get the raw resource name, for example "boom.wav" becomes a
		// lookup of "raw/boom".
		String musicFileName = soundeffect.replace(".wav", "").replace(".mp3", "");
		int id = getResources().getIdentifier("raw/" + musicFileName, null, getActivity().getPackageName());
		// getIdentifier returns 0 when nothing matches, so a missing sound is skipped without
		// error.
		if(id != 0) {

			SimpleAudioPlayer.getInstance().playMusic(id, false);
		}
	}
	
	protected void updateSequence() {
			
		// If actionTimes is 0 or less, or the list is empty, the view is unlocked at once without
		// running any step.
		if(actionCount < actionTimes && sequenceList != null && sequenceList.size() > currentSequenceIndex) {
			
			StuntAction.Sequence sequence = sequenceList.get(currentSequenceIndex);
			if(sequence != null) {
				
				initSequenceTimer(sequence);
			} else {

				// A null step ends the stunt early and unlocks the view.
				setViewTouchable(true, false);
			}
		} else {
			
			setViewTouchable(true, false);
		}
	}

	/**
	 * Drops the pending step and the pending move to the next step, so a stopped stunt sends
	 * nothing more.
	 */
	protected void cancelTimer() {
		
		handler.removeCallbacks(rPerformStunt);
		handler.removeCallbacks(rNextSequence);
	}
	
	protected void stopSound() {
		
		// Stopping is posted rather than done inline, so it runs after tasks already queued on the
		// handler.
		handler.post(rStopSound);
	}
	
	private final Runnable rStopSound = new Runnable() {
		
		public void run() {

			SimpleAudioPlayer.getInstance().stopMusic(true);
		}
		
	};
	
	protected void initSequenceTimer(StuntAction.Sequence sequence) {
		
		// Seconds become milliseconds, truncated; for example 0.5 s and 0.25 s give 500 and 250,
		// so the next step is scheduled 750 ms later.
		int actionDuration = (int)(sequence.getActionDuration()*1000f);
		int actionColdDown = (int)(sequence.getActionColdDown()*1000f);
		actionName = sequence.getActionName();
		
		data1 = sequence.getData1();
		data2 = sequence.getData2();
		data3 = sequence.getData3();
		
		// The sound starts whenever the index is 0, so it plays again at the start of each
		// repeated pass.
		if(currentSequenceIndex == 0) {
			
			playMusic();
		}

		handler.post(rPerformStunt);
		handler.postDelayed(rNextSequence, actionDuration+actionColdDown);
	}

	private final Runnable rPerformStunt = new Runnable() {
		
		public void run() {

			// Reads the fields when it runs, so it sends whichever step initSequenceTimer stored
			// last.
			lumiPerformStunt(actionName, data1, data2, data3);
		}
		
	};
	
	private final Runnable rResetLEDColor = new Runnable() {
		
		public void run() {

			if(actionName.contains("LED")) resetLEDColor();
		}
		
	};
	
	private final Runnable rNextSequence = new Runnable() {
		
		public void run() {
			
			// With 3 steps and actionTimes 2, the indices run 0,1,2,0,1,2; actionCount then
			// reaches 2, and updateSequence unlocks the view.
			currentSequenceIndex++;
			if(currentSequenceIndex >= sequenceList.size()) {
				
				actionCount++;
				currentSequenceIndex = 0;
			}
			updateSequence();
		}
		
	};
	
	/**
	 * Called with false when a stunt starts and with true when it ends or stops.
	 */
	public abstract void setViewTouchable(boolean isTouchable, boolean blockFirstPageOnly);
}
