/*
 * Runs a choreography editor screen: action items are long-pressed in a palette or on the
 * timeline, dragged onto a trick lane or an LED lane, then played back in time with a song while
 * the robot performs them. retrieveSong loads the song for beatName from the content provider,
 * then hands the shared trick and LED action lists to the drag item, the palette (dragView) and
 * the lanes (dropView). During playback the timeline calls back with scrubber positions, and the
 * drop view fires the stored actions. Touches go through onTouch: a repeating half-second timer
 * turns a press into a long press, popDragView lifts a floating copy, and the release decides
 * whether to add, move or remove an action. setParameters must be called before the view is
 * created, because beatName drives both the query and the title.
 */
package com.cyvetro.lumi.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.data.StuntAction;
import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.draganddrop.ActionScrollView;
import com.cyvetro.lumi.draganddrop.ActionView;
import com.cyvetro.lumi.draganddrop.DragView;
import com.cyvetro.lumi.draganddrop.DropView;
import com.cyvetro.lumi.draganddrop.LumiDragItem;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.ExternalMusicPlayer;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.InternalMusicPlayer;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.SimpleAudioPlayer;
import com.cyvetro.lumi.utils.StrengthEvent;
import com.cyvetro.lumi.utils.TutorialEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChoreographyFragment extends LumiActionFragment implements View.OnClickListener,
																		View.OnTouchListener,
																		ChoreographyMenuFragment.ChoreographyMenuFragmentListener,
																		TutorialFragment.TutorialFragmentListener,
																		ActionView.ActionViewDelegate,
																		ActionScrollView.ActionScrollViewListener {

	/**
	 * Tags containing this marker belong to palette items that are not yet placed. Dropping one
	 * adds a new action; any other tag is a placed item, which is moved or removed instead.
	 */
	public static final String DEFAULT_TAG = "_DEFAULT";

	/**
	 * The lane a drag targets. popDragView takes it from the pressed ActionView.
	 */
	public enum DRAGGING_VIEW {
		TRICK,
		LED;
	}

	private final static String TAG = "";
	private String beatName;
	//View
	protected LumiDragItem lumiDragItem;
	private ActionScrollView svTimeline;
	private DimmableButton btnRewind;
	private DimmableButton btnTrick;
	private DimmableButton btnPlay;
	private DimmableButton btnLed;
	private DimmableButton btnPlayback;
	private DropView dropView;
	private DragView dragView;
	private View viewActionBg;
	private LinearLayout layoutPlaybackBg;
	private DimmableButton btnMenu;
	private SignalStrengthView imgPod;
	private DimmableButton btnForceLand;
	private TextView tvBeatName;
	//Json object
	private List<StuntAction> trickActionList;
	private List<StuntAction> ledActionList;
	//flag
	private boolean isOnTrickLine;
	private boolean isOnLedLine;
	/**
	 * True while the action palette is visible; false while the playback controls are shown in its
	 * place.
	 */
	private boolean isShowingActions;
	private boolean isPlaying;
	/**
	 * Set when play starts and cleared by rewind, so a delayed music start that is still pending
	 * after a rewind does nothing.
	 */
	private boolean isResuming;
	//media
	private int musicType;
	private int musicResId;
	private String musicPath;
	/**
	 * Song length handed to the drop view and the ruler; it is fixed at 32 for bundled songs.
	 */
	private int duration;
	/**
	 * Shared buffer for getLocationOnScreen, overwritten by onTouch, popDragView and the
	 * ActionView callbacks.
	 */
	private int[] locationOnScreen;
	private float dragX;
	private DRAGGING_VIEW draggingView;
	private String draggingTag;
	private View draggingItemView;
	//Long click method
	private boolean isStartedLongClickTimer;
	private Timer longClickTimer;
	private boolean isLongClicked;
	private int longClickCount;
	private Handler handler;
	//TutorialFragmentListener related
	private TutorialFragment.TUTORIAL_MODE tutorialMode;
	/**
	 * Posted with a delay by TutorialEvent handlers; onDestroyView removes it along with the other
	 * handler callbacks.
	 */
	private final Runnable rShowTutorial = new Runnable() {
		@Override
		public void run() {
			showTutorial();
			rewind();//stop the song and rewind everything
		}
	};

	public ChoreographyFragment() {
		isOnTrickLine = false;
		isOnLedLine = false;
		isShowingActions = true;
		isPlaying = false;
		isResuming = false;
		locationOnScreen = new int[]{0, 0};
		draggingView = DRAGGING_VIEW.TRICK;
		//Long click method
		isStartedLongClickTimer = false;
		isLongClicked = false;
		longClickCount = 0;

		// Gives the layout id to the base class, whose onCreateView inflates it.
		super.setLayoutId(R.layout.fragment_choreography);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is no UI, and none of the setup below runs.
		if(container == null)
			return null;

		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		handler = new Handler();
		//Json object
		trickActionList = DataManager.getInstance().getTrickActionList();
		ledActionList = DataManager.getInstance().getLedActionList();
		
		svTimeline = (ActionScrollView) view.findViewById(R.id.sv_timeline);
		btnTrick = (DimmableButton) view.findViewById(R.id.btn_trick);
		btnLed = (DimmableButton) view.findViewById(R.id.btn_led);
		btnPlayback = (DimmableButton) view.findViewById(R.id.btn_playback);
		btnRewind = (DimmableButton) view.findViewById(R.id.btn_rewind);
		btnPlay = (DimmableButton) view.findViewById(R.id.btn_play);
		dropView = (DropView) view.findViewById(R.id.drop_view);
		dragView = (DragView) view.findViewById(R.id.drag_view);
		viewActionBg = view.findViewById(R.id.view_action_bg);
		layoutPlaybackBg = (LinearLayout) view.findViewById(R.id.layout_playback);
		tvBeatName = (TextView) view.findViewById(R.id.tv_beat_name);
		btnMenu = (DimmableButton) view.findViewById(R.id.btn_menu);
		btnForceLand = (DimmableButton) view.findViewById(R.id.btn_force_land);
		lumiDragItem = (LumiDragItem) view.findViewById(R.id.layout_drag_item);
		imgPod = (SignalStrengthView) view.findViewById(R.id.img_pod);
		
		btnMenu.setOnClickListener(this);
		btnForceLand.setOnClickListener(this);
		btnTrick.setOnClickListener(this);
		btnLed.setOnClickListener(this);
		btnPlayback.setOnClickListener(this);
		btnRewind.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		svTimeline.setActionScrollViewListener(this);

		tvBeatName.setText(beatName);

		// Must come after the view lookups, because initAllView uses dropView, dragView and
		// lumiDragItem.
		retrieveSong();//init everything
		
		return view;
	}

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleanup runs only while the fragment is still attached to an activity.
		if(getFragmentActivity() != null) {
			lumiLand();
			// The music start still waiting for the take-off, and a tutorial still waiting to open,
			// don't run once the screen is gone.
			handler.removeCallbacksAndMessages(null);
			if (longClickTimer != null) {
				longClickTimer.cancel();
				longClickTimer.purge();
				longClickTimer = null;
			}
			if(svTimeline != null)
				svTimeline.stopTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAllSound();
		// Pairs with the register call in onResume; EventBus throws if a subscriber is registered
		// twice, so the two must stay balanced.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);

		initRegularTimer(LumiRobotBaseFragment.REGULAR_TIMER_MODE.OTHER);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// The trick and LED buttons share one slot. If the palette is hidden, either one only
			// reopens it; if it is already shown, the trick button switches it to LED items and
			// shows the LED button, and the LED button does the reverse.
			case R.id.btn_trick: {
				if(!isShowingActions) {
					isShowingActions = true;
					viewActionBg.setVisibility(View.VISIBLE);
					layoutPlaybackBg.setVisibility(View.INVISIBLE);
					dragView.setVisibility(View.VISIBLE);
				} else {
					btnTrick.setVisibility(View.INVISIBLE);
					btnLed.setVisibility(View.VISIBLE);
					dragView.showLed();
				}
				break;
			}
			case R.id.btn_led: {
				if(!isShowingActions) {
					isShowingActions = true;
					viewActionBg.setVisibility(View.VISIBLE);
					layoutPlaybackBg.setVisibility(View.INVISIBLE);
					dragView.setVisibility(View.VISIBLE);
				} else {
					btnTrick.setVisibility(View.VISIBLE);
					btnLed.setVisibility(View.INVISIBLE);
					dragView.showTrick();
				}
				break;
			}
			case R.id.btn_rewind: {
				rewind();
				break;
			}
			case R.id.btn_play: {
				playAndPause();
				break;
			}
			// Hides the palette and shows the playback controls; it does nothing if they are
			// already shown.
			case R.id.btn_playback: {
				if(isShowingActions) {
					isShowingActions = false;
					viewActionBg.setVisibility(View.INVISIBLE);
					layoutPlaybackBg.setVisibility(View.VISIBLE);
					dragView.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case R.id.btn_menu: {
				// Controls stay disabled until the menu calls exitChoreographyMenu or clearAll.
				setViewTouchable(false);

				ChoreographyMenuFragment choreographyMenuFragment = new ChoreographyMenuFragment();
				choreographyMenuFragment.setChoreographyMenuFragmentListener(this);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
						choreographyMenuFragment, R.id.view_id_overlay, false);
				break;
			}
			case R.id.btn_force_land: {
				// After a forced landing the controls are re-enabled and playback is reset to the
				// start.
				lumiForceLand();
				setViewTouchable(true);

				rewind();

				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getAction matches ACTION_UP only for the last pointer, so performClick fires once per
		// full release.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				v.performClick();
				break;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				touchStarted(v, event);
				dropView.calculateDropArea();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moves are ignored until the long-press timer confirms a long press, so short
				// drags never lift an item.
				if(!isLongClicked)
					return true;

				// The floating item follows each pointer, kept between the timeline's outer space
				// and the drop area's end minus that space.
				for(int i = 0; i < event.getPointerCount(); i ++) {
					lumiDragItem.touchesMoved(
							event,
							i,
							locationOnScreen,
							svTimeline.getScrollX(),
							svTimeline.getOuterSpace(),
							dropView.getEndPosition() - svTimeline.getOuterSpace()
					);
				}
				// The lane flags are recomputed on every move, so at release they match the item's
				// last position.
				if(dropView.isEnteredDropView(draggingView, lumiDragItem.getDragItem())) {
					if(draggingView == DRAGGING_VIEW.TRICK)
						isOnTrickLine = true;
					else if(draggingView == DRAGGING_VIEW.LED)
						isOnLedLine = true;
				} else {
					if(draggingView == DRAGGING_VIEW.TRICK)
						isOnTrickLine = false;
					else if(draggingView == DRAGGING_VIEW.LED)
						isOnLedLine = false;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Re-enables the scrolling that popDragView turned off.
				svTimeline.setScrollingEnabled(true);
				dragView.setScrollable(true);
				// Only the release of the pointer that lifted the item finishes the drop. Releases
				// of other pointers skip to the reset below.
				if(lumiDragItem.IsTouchToTrack(event, (event.getPointerId(event.getActionIndex())))) {
					lumiDragItem.touchesEnded(event);
					lumiDragItem.SetTouchToTrack(null, -1);
					Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					Point ptCore = new Point();
					ptCore.x = size.x / 2;
					ptCore.y = size.y / 2;
					//Set the center Point first. Then run init bar width
					lumiDragItem.SetCenter(ptCore);
					lumiDragItem.setupRingAnimations(false);

					// A palette item's bar resets to its action's stored length; a placed item
					// keeps its current on-screen width.
					if(draggingTag.contains(DEFAULT_TAG))
						lumiDragItem.initBarWidth(getBarWidthFromJson(((ActionView) v).getPosition()));
					else
						lumiDragItem.initBarWidth(v.getWidth());
					// Converts the drop point to timeline coordinates: a drop view x of 200 with a
					// timeline distance of 1500 gives dragX 1700.
					dragX = dropView.getViewX() + svTimeline.getDistance();
					dropView.changeBgColor(false, draggingView);
					dropView.initScale();
					dropView.dragEnded();

					//	It is case that if user add action from dragging bar to dropview
					if (isOnTrickLine) {//dropped to trick line
						Log.d(TAG, "Dropped to TRICK line");

						if(draggingTag.contains(DEFAULT_TAG))
							dropView.addView(DRAGGING_VIEW.TRICK, (int) dragX, draggingItemView);
						else
							dropView.moveView(DRAGGING_VIEW.TRICK, (int) dragX, v, draggingItemView, draggingTag);
					} else if (isOnLedLine) {//dropped to led line
						Log.d(TAG, "Dropped to LED line");

						if(draggingTag.contains(DEFAULT_TAG))
							dropView.addView(DRAGGING_VIEW.LED, (int) dragX, draggingItemView);
						else
							dropView.moveView(DRAGGING_VIEW.LED, (int) dragX, v, draggingItemView, draggingTag);
					} else if(!draggingTag.contains(DEFAULT_TAG)) {	//	view is not default and is added view
						Log.d(TAG, "Drop the added view to empty space");

						if(draggingTag.contains("TRICK"))
							dropView.removeView(DRAGGING_VIEW.TRICK, (int) dragX, v, draggingTag);
						else
							dropView.removeView(DRAGGING_VIEW.LED, (int) dragX, v, draggingTag);
					} else//	default view to drop in empty area
						Log.d(TAG, "Drop the default to empty space");
				}
				// Runs on every up or cancel, tracked or not, so the next press starts a fresh
				// long-press count.
				touchEnded();
				isStartedLongClickTimer = false;
				isOnTrickLine = false;
				isOnLedLine = false;
				dragX = 0;
				break;
			}
		}
		return true;
	}

	@Override
	public void setViewTouchable(boolean isTouchable, boolean isBlockFirstPageOnly) {
	}

	public void setParameters(String beatName) {
		this.beatName = beatName;
	}

	public String getBeatName() {
		return this.beatName;
	}

	/**
	 * Reads path and type for the row whose beatname matches; only the first row is used.
	 */
	public void retrieveSong() {
		//path:music name if it is default
		//path:music file path if it is external music
		String[] projection = new String[] {
			"path",
			"type"
		};
		Cursor cursor = getActivity().getContentResolver().query(
						LumiContentProvider.CONTENT_URI,
						projection,
						"beatname=?",
						new String[] { beatName },
						null);
		if(cursor != null) {
			cursor.moveToFirst();
			musicPath = cursor.getString(cursor.getColumnIndexOrThrow("path"));//music name or file path
			musicType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));//0: default music, otherwise external music
			if(musicType == 0) {
				//the res identifier doesn't need the file format
				musicResId = getResources().getIdentifier("raw/" + musicPath.replace(".wav", "").replace(".mp3", ""), null, getActivity().getPackageName());
				duration = 32;
			} else {
				duration = ExternalMusicPlayer.getInstance().getDuration(musicPath);
			}
			cursor.close();
		}
		// Runs even when the query returns no cursor, with duration left at 0.
		initAllView();
	}

	private void initAllView() {
		//	Init all drag content
		lumiDragItem.defineView(trickActionList, ledActionList);
		dragView.defineView(this, trickActionList, ledActionList);
		dropView.defineView(this, trickActionList, ledActionList, duration);
		// The lanes are initialised only after defineView has given the drop view its lists and
		// duration.
		dropView.initTrickView();
		dropView.initLedView();
	}

	/**
	 * Get the bar width from the length of a default action
	 *
	 * @return the bar width
	 */
	private int getBarWidthFromJson(int index) {
		// index is the item's palette position; draggingView picks the trick or LED list it
		// indexes.
		return draggingView == DRAGGING_VIEW.TRICK ?
				(int) trickActionList.get(index).getActionLength() :
				(int) ledActionList.get(index).getActionLength();
	}

	/**
	 * Toggles between play and pause. Play sends take-off, starts the timeline and disables the
	 * button until the START_TIMER_DELAY post starts the music. Pause lands, pauses the timeline
	 * and pauses the sound, which keeps the position so the next play resumes from it.
	 */
	private void playAndPause() {
		isPlaying = !isPlaying;
		if(svTimeline != null) {
			if(isPlaying) {//playing
				isResuming = true;
				lumiTakeOff();
				svTimeline.startTimer();
				btnPlay.setEnabled(false);
				//	Wait 5 sec (5000ms) for the take off.
				// 	Before take off done, user may click pause button to stop the choreography
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skipped if rewind ran during the delay. A music position above 0 means
						// resume; otherwise the song starts from the beginning.
						if(isResuming) {
							btnPlay.setBackgroundResource(R.drawable.btn_ui_nav_pause);
							btnPlay.setEnabled(true);
							if(musicType == 0 && musicResId != 0) {
								if(InternalMusicPlayer.getInstance().getCurrentTime() > 0)
									InternalMusicPlayer.getInstance().resumeMusic();
								else
									InternalMusicPlayer.getInstance().playMusic(musicResId);
							} else {
								if(ExternalMusicPlayer.getInstance().getCurrentTime() > 0)
									ExternalMusicPlayer.getInstance().resumeMusic();
								else
									ExternalMusicPlayer.getInstance().playMusic(musicPath);
							}
						}
					}
				}, ActionScrollView.START_TIMER_DELAY);
			} else {//not playing
				lumiLand();
				btnPlay.setBackgroundResource(R.drawable.btn_ui_nav_play);
				svTimeline.pauseTimer();
				pauseAllSound();
			}
		}
	}

	/**
	 * Used by rewind and onPause; pauseAllSound below is used by pause. Both silence
	 * SimpleAudioPlayer, and only the player that matches musicType is touched.
	 */
	private void stopAllSound() {
		SimpleAudioPlayer.getInstance().stopMusic(true);
		if(musicType == 0)
			InternalMusicPlayer.getInstance().stopMusic();
		else
			ExternalMusicPlayer.getInstance().stopMusic();
	}

	private void pauseAllSound() {
		SimpleAudioPlayer.getInstance().stopMusic(true);
		if(musicType == 0)
			InternalMusicPlayer.getInstance().pauseMusic();
		else
			ExternalMusicPlayer.getInstance().pauseMusic();
	}

	private void resumeSound() {
		if(musicType == 0)
			InternalMusicPlayer.getInstance().resumeMusic();
		else
			ExternalMusicPlayer.getInstance().resumeMusic();
	}

	/**
	 * Puts the screen back to its idle state: play enabled with the play icon, timer stopped, drop
	 * view playing status cleared, robot landed and sound stopped. The rewind button, force land,
	 * the tutorial runnable and notify errors all call it.
	 */
	private void rewind() {
		isPlaying = false;
		isResuming = false;
		btnPlay.setBackgroundResource(R.drawable.btn_ui_nav_play);
		btnPlay.setEnabled(true);
		svTimeline.stopTimer();
		dropView.resetPlayingStatus();
		lumiLand();
		stopAllSound();
	}

	public void performStuntByName(StuntAction stuntAction, int actionTimes) {
		 performStunt(stuntAction, actionTimes);
	}

	/**
	 * Switches every control button and the timeline's scrolling together; the menu and the
	 * tutorial disable them, and their exit callbacks enable them again.
	 */
	public void setViewTouchable(boolean isTouchable) {
		btnMenu.setEnabled(isTouchable);
		btnForceLand.setEnabled(isTouchable);
		btnTrick.setEnabled(isTouchable);
		btnLed.setEnabled(isTouchable);
		btnPlayback.setEnabled(isTouchable);
		btnRewind.setEnabled(isTouchable);
		btnPlay.setEnabled(isTouchable);
		btnRecord.setEnabled(isTouchable);
		svTimeline.setScrollingEnabled(isTouchable);
	}

	@Override
	public void performActionByPosition(final int scrubberX) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dropView.performActionByPosition(scrubberX);
			}
		});
	}

	@Override
	public void finishSong() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				btnPlay.setBackgroundResource(R.drawable.btn_ui_nav_play);
				// The play button stays disabled after the song ends until rewind enables it
				// again.
				btnPlay.setEnabled(false);
				lumiLand();
			}
		});
	}

	@Override
	public void refreshLayout(final int height) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams dropParams = (FrameLayout.LayoutParams) dropView.getLayoutParams();
				dropParams.height = height;
				dropView.setLayoutParams(dropParams);
				dropView.updateHeight(height);
				dragView.updateHeight(height);
				dragView.initActionView(height);
				svTimeline.initRuler(duration, height);
			}
		});
	}

	@Override
	public void updateStave() {
		if(dropView != null) {
			dropView.updateAllStave(beatName);
		}
	}

	@Override
	public void actionViewPressed(ActionView sender) {
		Log.i(TAG, "actionViewPressed");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				svTimeline.setScrollingEnabled(false);
			}
		});
	}

	@Override
	public void actionViewReleased(ActionView sender) {
		Log.i(TAG, "actionViewReleased");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				svTimeline.setScrollingEnabled(true);
			}
		});
		// Reports the view's new extent in timeline coordinates: from dragX to dragX plus its
		// width.
		sender.getLocationOnScreen(locationOnScreen);
		dragX = locationOnScreen[0] + svTimeline.getDistance();

		dropView.updateViewInfo(
				sender.getDraggingType(),
				(int) dragX,
				(int) dragX + sender.getWidth(),
				(String) sender.getTag()
		);
	}

	@Override
	public boolean isAllowScale(ActionView sender, int scaleValue) {
		Log.i(TAG, "actionViewHold");
		boolean isAllow = true;
		sender.getLocationOnScreen(locationOnScreen);
		dragX = locationOnScreen[0] + svTimeline.getDistance();
		int toX = (int) dragX + scaleValue;
		boolean isOutsideDropArea = ! (dropView.getEndPosition() >= toX);
		boolean isOverWriteView = dropView.isOverlapOverView(sender.getDraggingType(), (int) dragX, toX, (String) sender.getTag());
		if (isOutsideDropArea || isOverWriteView) {
			isAllow = false;
		}
		return isAllow;
	}

	/**
	 * A timer starts only when none exists and no long press is in progress. It ticks at 0 ms and
	 * then every 500 ms, so the second tick, about half a second after the press, lifts the item.
	 * Ticks run on a timer thread, so their work is posted to the UI thread.
	 */
	private void touchStarted(final View v, final MotionEvent event) {
		if(!isStartedLongClickTimer) {
			if(longClickTimer == null) {
				longClickTimer = new Timer();

				if(longClickTimer != null) {
					longClickTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Setting this on the first tick stops further presses from
									// starting a second timer until release clears it.
									isStartedLongClickTimer = true;
									longClickCount++;

									if(longClickCount >= 2) {
										isLongClicked = true;

										/** Stop timer since we don't use it anymore
										 */
										if(longClickTimer != null)
											longClickTimer.cancel();
										longClickTimer = null;
										/**
										 * Popup the drag item
										 */
										popDragView(v, event);
									}
								}
							});
						}
					}, 0, 500);
				}
			}
		}
	}

	/**
	 * Releasing before the second tick cancels the timer, so nothing is lifted.
	 */
	private void touchEnded() {
		isLongClicked = false;
		longClickCount = 0;

		if(longClickTimer != null)
			longClickTimer.cancel();

		longClickTimer = null;
	}

	/**
	 * Locks scrolling in the timeline and palette, then builds the floating item from the pressed
	 * ActionView. It does this only when no pointer is already tracked.
	 */
	private void popDragView(final View v, MotionEvent event) {
		svTimeline.setScrollingEnabled(false);
		dragView.setScrollable(false);
		Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		v.getLocationOnScreen(locationOnScreen);
		if(!lumiDragItem.IsTouchToTrack()) {
			ActionView actionView = ((ActionView) v);
			draggingView = actionView.getDraggingType();
			lumiDragItem.SetTouchToTrack(event, (event.getPointerId(event.getActionIndex())));
			Point ptCore = new Point();
			ptCore.x = size.x / 2;
			ptCore.y = size.y / 2;
			final String tag = (String) v.getTag();
			lumiDragItem.SetCenter(ptCore);
			lumiDragItem.touchesMoved(
					event,
					0,
					locationOnScreen,
					svTimeline.getScrollX(),
					svTimeline.getOuterSpace(),
					dropView.getEndPosition() - svTimeline.getOuterSpace()
			);
			/**
			 * set up all animation
			 */
			lumiDragItem.setupRingAnimations(true);
			/**
			 * Setup the content
			 */
			lumiDragItem.setPosition(actionView.getPosition());
			lumiDragItem.setActionTimes(actionView.getActionTimes());
			lumiDragItem.setStuntAction(actionView.getStuntAction());
			// Same width rule as on release: a palette item uses its action's length, and a placed
			// item uses its current width.
			if(tag.contains(DEFAULT_TAG))
				lumiDragItem.setWidth(getBarWidthFromJson(actionView.getPosition()));
			else
				lumiDragItem.setWidth(v.getWidth());
			lumiDragItem.setResourcesByPosition(draggingView, actionView.getPosition());
			// The bar is shown only when the action has a non-null unpullable value.
			lumiDragItem.showBar(actionView.getStuntAction().getUnpullable() != null);

			draggingItemView = lumiDragItem.getDragItem();

			if(tag != null) {
				draggingItemView.setTag(tag);
				// draggingTag is read again at release to choose between adding, moving and
				// removing.
				draggingTag = tag;
			}

			// Highlights the target lane and tells the drop view a drag has begun; onTouch
			// reverses both on release.
			dropView.changeBgColor(true, draggingView);
			dropView.dragStarted(true, draggingView);

		}
	}

	private void showTutorial() {
		// Controls stay disabled until the tutorial calls exitTutorial.
		setViewTouchable(false);

		TutorialFragment tutorialFragment = new TutorialFragment();
		tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.FREE_FLIGHT, tutorialMode);
		tutorialFragment.setTutorialFragmentListener(this);
		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
				tutorialFragment, R.id.view_id_overlay, false);
	}

	/**
	 * We will show tutorial after the lumi beacon timer or sonar timer is ended
	 *
	 * @param event Event needed to determine which tutorial would shows
	 */
	@Subscribe
	public void onEvent(TutorialEvent event) {
		// Only types 0 and 1 are handled, and both open the tutorial after 500 ms; the posted
		// runnable also rewinds playback. Other types are ignored.
		switch (event.getEventType()) {
			case 0: {//beacon timeout
				tutorialMode = TutorialFragment.TUTORIAL_MODE.BEACON_TIMEOUT;
				handler.postDelayed(rShowTutorial, 500);
				break;
			}
			case 1: {//sonar timeout
				tutorialMode = TutorialFragment.TUTORIAL_MODE.SONAR_TIMEOUT;
				handler.postDelayed(rShowTutorial, 500);
				break;
			}
		}
	}

	@Override
	public void exitTutorial() {
		setViewTouchable(true);
	}

	/**
	 * @param event indicate which mode are doing now
	 */
	@Subscribe
	public void onEvent(StrengthEvent event) {
		// Only type 0 is handled; its ARGB components become one color for the pod indicator.
		switch (event.getEventType()) {
			case 0: {//signal strength
				if (imgPod != null) {
					imgPod.setSignalStrength(Color.argb(event.getAlpha(), event.getRed(), event.getGreen(), event.getBlue()));
				}
				break;
			}
		}
	}

	@Override
	public void exitChoreographyMenu() {
		setViewTouchable(true);
	}

	@Override
	public void clearAll() {
		// Clears every placed action for this beat, then re-enables the controls the menu had
		// disabled.
		dropView.clearAllViews(beatName);
		setViewTouchable(true);
	}

	@Override
	public void lumiDidReceiveNotifyError(LumiRobot lumi, int errorType) {
		super.lumiDidReceiveNotifyError(lumi, errorType);
		// Any error other than the sonar step stops playback and lands the robot through rewind.
		if (errorType != LumiCommandValues.kRevAirSonarStep) {
			rewind();
		}
	}
}
