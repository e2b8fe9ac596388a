/*
 * Runs the LUMI robot scan screen: it points the shared LumiRobotFinder at the Bluetooth adapter,
 * animates rings while searching, and places up to four found robots in a DroneSelectionView for
 * the user to pick. Finder broadcasts, received between onResume and onPause, drive
 * updateLumiList, which moves animationStatus through SEARCHING, FOUND, SELECTING and REFRESHING.
 * The animation callbacks finish each move. Picking a robot locks the buttons, connects with this
 * fragment as callback, and moves connectionState. lumiDeviceReady stores the robot in LumiPlayer
 * and sets CONNECTED, which posts status text and data requests; lumiDeviceDisconnected unlocks
 * the screen and scans again.
 */
package com.cyvetro.lumi.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.DroneSelectionView;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiPlayer;

import java.util.Iterator;
import java.util.List;

/**
 * Serves as the listener for its own buttons, the selection view's touches and callbacks, and all
 * six ring and splash animations, so each handler must first check which view, action or status it
 * is handling.
 */
public class LumiScanFragment extends LumiRobotBaseFragment 
							  implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, DroneSelectionView.DroneSelectionViewListener{

	private TextView tvTitle;
	private DimmableButton btnSkip;
	private DimmableButton btnDismiss;
	private DimmableButton btnConnect;
	private DimmableButton btnRefresh;
	private DroneSelectionView droneSelectionView;

	private ImageView imgGlow;
	private ImageView imgTitle;
	private ImageView imgRing1;
	private ImageView imgRing2;
	private ImageView imgRing3;
	
	private ImageView imgDrone1;
	private ImageView imgDrone2;
	private ImageView imgDrone3;
	private ImageView imgDrone4;
	private ProgressBar progressBar;
	private TextView tvStatus;
	
	/**
	 * Connection states stored in connectionState; setConnectionState picks the status text and
	 * follow-up work from them.
	 */
	private static final int CONNECTION_IDLE 		= 0;
	private static final int CONNECTION_SCANNING 	= 1;
	private static final int CONNECTION_SCAN_HOLD 	= 2;
	private static final int CONNECTION_CONNECTING	= 3;
	private static final int CONNECTION_CONNECTED	= 4;
	private int connectionState = CONNECTION_IDLE;
	
	private Handler handler;
	private Animation alpha_splash;
	private Animation rotate_right_loop;
	private Animation rotate_left_loop;
	private Animation zoom_right;
	private Animation zoom_left;
	private Animation zoom_out;
	
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Phase of the ring animation. updateLumiList and the dismiss button change it, and the
	 * animation listener methods read it when an animation repeats or ends.
	 */
	private enum ANIMATION_STATUS { SEARCHING, FOUND, SELECTING, REFRESHING };
	private ANIMATION_STATUS animationStatus = ANIMATION_STATUS.SEARCHING;
	/**
	 * Start time used by goToMainMenu to hold the "connected" text back until at least 1200 ms
	 * after it; only the SCAN_HOLD state sets it.
	 */
	private long connectTimestamp;
	
	/**
	 * Hit boxes for the four drone slots in the selection view's touch coordinates, filled by the
	 * report callbacks; onTouch treats each slot as a droneWidth square from its reported top-left
	 * corner.
	 */
	private int droneWidth = 0;
	private int drone1X = 0;
	private int drone1Y = 0;
	private int drone2X = 0;
	private int drone2Y = 0;
	private int drone3X = 0;
	private int drone3Y = 0;
	private int drone4X = 0;
	private int drone4Y = 0;
	
	public LumiScanFragment() {
		super.setLayoutId(R.layout.fragment_lumi_scan);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no place in a layout, so it returns no view and skips
		// all setup below.
		if (container == null) {
	        return null;
	    }
		
		// Created before initBluetooth and the delayed animation load, which both post to it on
		// the UI thread.
		handler = new Handler();
		DataManager.getInstance().load(getActivity());

		// The base class inflates the layout id set in the constructor; every findViewById below
		// depends on that layout.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		droneSelectionView  = (DroneSelectionView)view.findViewById(R.id.drone_selection_view);
		
		tvTitle 	= (TextView)view.findViewById(R.id.tv_title);
		tvStatus 	= (TextView)view.findViewById(R.id.tv_status);
		btnRefresh	= (DimmableButton)view.findViewById(R.id.btn_refresh);
		btnConnect	= (DimmableButton)view.findViewById(R.id.btn_connect);
		btnSkip		= (DimmableButton)view.findViewById(R.id.btn_skip);
		btnDismiss	= (DimmableButton)view.findViewById(R.id.btn_dismiss);
		
		imgGlow		= (ImageView)view.findViewById(R.id.img_glow);
		imgTitle	= (ImageView)view.findViewById(R.id.img_title);
		imgRing1	= (ImageView)view.findViewById(R.id.img_ring_1);
		imgRing2	= (ImageView)view.findViewById(R.id.img_ring_2);
		imgRing3	= (ImageView)view.findViewById(R.id.img_ring_3);
		imgDrone1	= (ImageView)view.findViewById(R.id.img_drone1);
		imgDrone2	= (ImageView)view.findViewById(R.id.img_drone2);
		imgDrone3	= (ImageView)view.findViewById(R.id.img_drone3);
		imgDrone4	= (ImageView)view.findViewById(R.id.img_drone4);
		
		progressBar	= (ProgressBar)view.findViewById(R.id.progressBar);
		
		btnRefresh.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		btnDismiss.setOnClickListener(this);
		droneSelectionView.setOnTouchListener(this);
		droneSelectionView.setDroneSelectionViewListener(this); 
		
		// Slot positions must be sent to the selection view before any found robot is placed in a
		// slot.
		initDroneDestination();
		initBluetooth();
		// Animations are loaded and started 100 ms later, once the view has been returned and
		// attached.
		handler.postDelayed(rLoadAnimation, 100);
				
	    return view;
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_connect:
			{
				// The connect button always takes the first robot in the finder's list.
				connectDrone(0);
			}
			break;
			
			case R.id.btn_skip:
			{
				// Skipping leaves without connecting; the false argument is passed through to
				// FragmentHelper unchanged.
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), 
						new MainMenuFragment(), 
						R.id.view_id_content,false);
			}
			break;

			case R.id.btn_dismiss:
			{
				// Dismiss moves to FOUND only while still searching, so the rings zoom to the
				// selection view on their next repeat even if no robot has been found yet.
				if (animationStatus == ANIMATION_STATUS.SEARCHING) {
					animationStatus = ANIMATION_STATUS.FOUND;
					btnDismiss.setVisibility(View.INVISIBLE);
				}
			}
			break;

			case R.id.btn_refresh:
			{
				// A refresh clears the list, so updateLumiList then sees an empty list and, from
				// SELECTING or FOUND, starts the zoom-out.
				rescanDrones();
				updateLumiList();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Touches only highlight a slot; the actual choice comes back through selectDrone from the
	    // selection view.
	    switch(event.getAction())
	    {
	    	case MotionEvent.ACTION_DOWN:
	    	{
	    	    float x = event.getX();
	    	    float y = event.getY();
    			// Checked in slot order and the first match wins, so overlapping boxes favour the
    			// lower slot. Example: drone1X 100 and droneWidth 80 give x from 100 to 180
    			// inclusive.
    			if (x >= drone1X && x <= drone1X + droneWidth && y >= drone1Y && y <= drone1Y + droneWidth) {
					droneSelectionView.holdingDrone(0);
					droneSelectionView.releaseDrone(1);
					droneSelectionView.releaseDrone(2);
					droneSelectionView.releaseDrone(3);
	    	    	droneSelectionView.postInvalidate();
    			}
    			else
				if (x >= drone2X && x <= drone2X + droneWidth && y >= drone2Y && y <= drone2Y + droneWidth) {
					droneSelectionView.releaseDrone(0);
					droneSelectionView.holdingDrone(1);
					droneSelectionView.releaseDrone(2);
					droneSelectionView.releaseDrone(3);
	    	    	droneSelectionView.postInvalidate();
    			}
    			else
				if (x >= drone3X && x <= drone3X + droneWidth && y >= drone3Y && y <= drone3Y + droneWidth) {
					droneSelectionView.releaseDrone(0);
					droneSelectionView.releaseDrone(1);
					droneSelectionView.holdingDrone(2);
					droneSelectionView.releaseDrone(3);
	    	    	droneSelectionView.postInvalidate();
    			}
    			else
				if (x >= drone4X && x <= drone4X + droneWidth && y >= drone4Y && y <= drone4Y + droneWidth) {
					droneSelectionView.releaseDrone(0);
					droneSelectionView.releaseDrone(1);
					droneSelectionView.releaseDrone(2);
					droneSelectionView.holdingDrone(3);
	    	    	droneSelectionView.postInvalidate();
    			}
	    	}
			break;
	    	
	    	// Any lift or cancel clears every highlight, even for a touch that started outside all
	    	// slots.
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_POINTER_UP:
	    	{
				droneSelectionView.releaseDrone(0);
				droneSelectionView.releaseDrone(1);
				droneSelectionView.releaseDrone(2);
				droneSelectionView.releaseDrone(3);
	    		droneSelectionView.postInvalidate();
	    	}
	    	break;
	    }	    
	    // Returning true for every event keeps the following events of the gesture coming to this
	    // listener.
	    return true;
	}

	/**
	 * Blocks further choices while a connection is pending; the progress bar is shown separately
	 * by connectDrone.
	 */
	private void lockScreen() {
		btnSkip.setEnabled(false);
		btnConnect.setEnabled(false);
		btnRefresh.setEnabled(false);
		droneSelectionView.setEnabled(false);
	}

	/**
	 * Reverses lockScreen and also hides the progress bar that connectDrone shows.
	 */
	private void unlockScreen() {
		btnSkip.setEnabled(true);
		btnConnect.setEnabled(true);
		btnRefresh.setEnabled(true);
		droneSelectionView.setEnabled(true);
		progressBar.setVisibility(View.GONE);
	}
	
	private void connectToLumi(LumiRobot lumi) {
		// Registering this fragment first makes lumiDeviceReady and lumiDeviceDisconnected report
		// back here.
		lumi.setCallbackInterface(this);
		lumi.connect(getActivity());
		Log.d("BLE", "try to connect selectedLumiRobot name = " + lumi.getName());
	}
	
	private void connectDrone(final int selectedLumiIndex) {
		// The lock is posted to the UI thread so connectDrone can be called from listener
		// callbacks on any thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lockScreen();

				progressBar.setVisibility(View.VISIBLE);
			}
		});
		
		List<LumiRobot> lumiFoundList = LumiRobotFinder.getInstance().getLumiFoundList();
		// An out-of-range index, for example before any LUMI is found, unlocks the screen again;
		// a null entry does nothing beyond the UI lock above.
		if(lumiFoundList.size() > selectedLumiIndex && selectedLumiIndex >= 0 ) 
		{
			// The index is the selection view's slot; showDrones fills slots in list order, so
			// slot n matches list entry n.
			LumiRobot selectedLumiRobot = lumiFoundList.get(selectedLumiIndex);
			if(selectedLumiRobot != null) {
				final LumiRobot connectLumiRobot = selectedLumiRobot;
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						connectToLumi(connectLumiRobot);
						setConnectionState(CONNECTION_CONNECTING);
						scanLeDevice(false);
					}
				});
			}
		}
		else
			unlockScreen();
	}
	
	/**
	 * Scanning is stopped before the list is cleared and refreshed, then started again, so the new
	 * scan fills an empty list.
	 */
	private void rescanDrones() {
		LumiRobotFinder.getInstance().clearFoundLUMIList();
		scanLeDevice(false);
		updateLumiList();
		scanLeDevice(true);
	}
	
	/**
	 * Runs on each finder broadcast and after a rescan. With robots present it starts or refreshes
	 * the selection; with none it zooms the rings out to start searching again.
	 */
	private void updateLumiList() {
		List<LumiRobot> lumiFoundList = LumiRobotFinder.getInstance().getLumiFoundList();
		if (lumiFoundList.size() > 0) {
			// state: searching -> completed
			if (animationStatus == ANIMATION_STATUS.SEARCHING)
			{
				animationStatus = ANIMATION_STATUS.FOUND;
				btnDismiss.setVisibility(View.INVISIBLE);
			}
			else
			// state: selecting -> refresh completed
			if (animationStatus == ANIMATION_STATUS.SELECTING) {
				// Already selecting: the slots are cleared and refilled, so removed robots vanish
				// and new ones appear.
				resetDrones();
				showDrones();
			}
		} else {
			// state: selecting -> refresh
			if (animationStatus == ANIMATION_STATUS.SELECTING || animationStatus == ANIMATION_STATUS.FOUND) {
				// REFRESHING makes the end of the zoom-out restart the search rings in
				// onAnimationEnd.
				animationStatus = ANIMATION_STATUS.REFRESHING;
				resetDrones();
				imgRing1.startAnimation(zoom_out);
				imgRing2.startAnimation(zoom_out);
				imgRing3.startAnimation(zoom_out);
			}
		}
	}
	
	/**
	 * Fills slots 0 to 3 with robot names in list order. Example: with five robots, the first four
	 * fill slots 0 to 3 and the loop breaks before the fifth.
	 */
	private void showDrones() {
		if (droneSelectionView != null) {
			int droneCount = 0;
			List<LumiRobot> lumiFoundList = LumiRobotFinder.getInstance().getLumiFoundList();
			for (Iterator<LumiRobot> it = lumiFoundList.iterator(); it.hasNext(); )
			{
				LumiRobot lumiRobot = it.next();
				droneSelectionView.moveDrone(droneCount, lumiRobot.getName());
				if (droneCount < 3)
					droneCount++;
				else
					break;
			}
		}
	}
	/**
	 * Clears every slot so showDrones can refill the view from scratch.
	 */
	private void resetDrones() {
		if (droneSelectionView != null) {
			droneSelectionView.resetDrone();
		}
	}	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so list updates only arrive while the fragment
		// is showing.
		getFragmentActivity().registerReceiver(mLumiFinderBroadcastReceiver, LumiRobotFinder.getLumiRobotFinderIntentFilter());
		// A disabled adapter makes the fragment ask the system to turn Bluetooth on, and the scan
		// below still starts.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}

		// Each resume starts with a cleared list and a new scan.
		rescanDrones();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    // Must pair with the register call in onResume; unregistering a receiver that was never
	    // registered throws.
	    getFragmentActivity().unregisterReceiver(mLumiFinderBroadcastReceiver);
		scanLeDevice(false);
	}


	/**
	 * Reads each drone image's left and top margins from the layout and sends them to the
	 * selection view as slot positions; these locals are separate from the drone fields, which
	 * come from the report callbacks.
	 */
	private void initDroneDestination() {

		int droneSelectionViewTopMargin = 
				getResources().getDimensionPixelSize(R.dimen.drone_selection_view_top_margin);
		droneSelectionView.setDroneSelectionViewTopMargin(droneSelectionViewTopMargin);
		
		RelativeLayout.LayoutParams paramsDrone1 = (RelativeLayout.LayoutParams) imgDrone1.getLayoutParams();
		int drone1X = paramsDrone1.leftMargin;
		int drone1Y = paramsDrone1.topMargin;
		droneSelectionView.setDronePosition(0, drone1X, drone1Y);

		RelativeLayout.LayoutParams paramsDrone2 = (RelativeLayout.LayoutParams) imgDrone2.getLayoutParams();
		int drone2X = paramsDrone2.leftMargin;
		int drone2Y = paramsDrone2.topMargin;
		droneSelectionView.setDronePosition(1, drone2X, drone2Y);

		RelativeLayout.LayoutParams paramsDrone3 = (RelativeLayout.LayoutParams) imgDrone3.getLayoutParams();
		int drone3X = paramsDrone3.leftMargin;
		int drone3Y = paramsDrone3.topMargin;
		droneSelectionView.setDronePosition(2, drone3X, drone3Y);

		RelativeLayout.LayoutParams paramsDrone4 = (RelativeLayout.LayoutParams) imgDrone4.getLayoutParams();
		int drone4X = paramsDrone4.leftMargin;
		int drone4Y = paramsDrone4.topMargin;
		droneSelectionView.setDronePosition(3, drone4X, drone4Y);
	}

	/**
	 * Sets the shared LumiRobotFinder up with this device's adapter and the activity as context
	 * before any scan is started.
	 */
	private void initBluetooth() {
		final BluetoothManager bluetoothManager =
				(BluetoothManager) getFragmentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		LumiRobotFinder.getInstance().setBluetoothAdapter(mBluetoothAdapter);
		LumiRobotFinder.getInstance().setApplicationContext(getFragmentActivity());		
	}
	
	private void loadAnimations() {
		alpha_splash = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_splash);
		
		rotate_right_loop = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_right_loop);
		rotate_left_loop = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_left_loop);
		
		zoom_right = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_right);
		zoom_left = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_left);
		zoom_out = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
		
		// This fragment listens to every animation, so onAnimationRepeat and onAnimationEnd run
		// for all of them.
		alpha_splash.setAnimationListener(this);

		rotate_right_loop.setAnimationListener(this);
		rotate_left_loop.setAnimationListener(this);
		zoom_right.setAnimationListener(this);
		zoom_left.setAnimationListener(this);
		zoom_out.setAnimationListener(this);
		
		imgGlow.startAnimation(alpha_splash);
		imgTitle.startAnimation(alpha_splash);
		
		// Rotation starts 1500 ms after the splash fade begins; repeats of these loops are where
		// FOUND changes to the zoom.
		handler.postDelayed(new Runnable() {
			public void run() {
				imgRing1.startAnimation(rotate_right_loop);
				imgRing2.startAnimation(rotate_right_loop);
				imgRing3.startAnimation(rotate_left_loop);
			}
		}, 1500);
	}
	
	/**
	 * Does nothing when the state does not change, so repeated calls don't redo the UI work or
	 * reset connectTimestamp.
	 */
	private void setConnectionState(int state) {
		if (connectionState == state) {
			return;
		}

		connectionState = state;

		switch (connectionState) {
			case CONNECTION_CONNECTED:
				goToMainMenu();
				break;

			case CONNECTION_CONNECTING:
				break;

			// Marks when connecting began, for the minimum display time in goToMainMenu.
			case CONNECTION_SCAN_HOLD:
				getFragmentActivity().runOnUiThread(new Runnable() {
					public void run() {
						tvStatus.setText(getResources().getString(R.string.lumi_scan_status_connecting));
					}
				});
				connectTimestamp = System.currentTimeMillis();
				break;

			case CONNECTION_SCANNING:
			default:
				getFragmentActivity().runOnUiThread(new Runnable() {
					public void run() {
						tvStatus.setText(getResources().getString(R.string.lumi_scan_status_scanning));
					}
				});
				break;
		}
	}

	private void goToMainMenu() {
		// Delay is 1200 ms minus the time since connectTimestamp, not below 0. Example: 400 ms
		// elapsed gives 800 ms for the text and 1300 ms for the requests.
		long connectTimeDelta = System.currentTimeMillis() - connectTimestamp;
		long delayTime = 1200 - connectTimeDelta;
		if (delayTime < 0)
			delayTime = 0;

		handler.postDelayed(new Runnable() {
			public void run() {
				tvStatus.setText(getResources().getString(R.string.lumi_scan_status_connected));
			}
		}, delayTime );

		// Requests go out 500 ms after the connected text, and only when LumiPlayer holds a robot.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (LumiPlayer.getInstance().getPlayerLumi() != null)
				{
					// request activation status
					LumiPlayer.getInstance().getPlayerLumi().lumiGetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue());

					// request firmware version
					LumiPlayer.getInstance().getPlayerLumi().lumiFirmwareVersion();
				}
			}
		},500+delayTime);

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// In SELECTING, the end of each ring's zoom shows the select prompt and refills the slots;
		// resetting first lets this run once per ring without harm.
		if (animationStatus == ANIMATION_STATUS.SELECTING) {
			tvTitle.setText(getResources().getString(R.string.connect_select_lumi_message));
			btnRefresh.setVisibility(View.VISIBLE);
			resetDrones();
			showDrones();
		}
		else if (animationStatus == ANIMATION_STATUS.REFRESHING) {
			// A zoom-out has ended, so the search rings restart and the selection controls are
			// hidden.
			animationStatus = ANIMATION_STATUS.SEARCHING;
			imgRing1.startAnimation(rotate_right_loop);
			imgRing2.startAnimation(rotate_right_loop);
			imgRing3.startAnimation(rotate_left_loop);
			tvTitle.setText(getResources().getString(R.string.connect_search_lbl));
			tvStatus.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
			// Robots found again during the zoom-out were broadcast while it ran.
			updateLumiList();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// A repeating ring animation notices FOUND on its next repeat and starts the zoom;
		// SELECTING is set at once so later repeats don't start it again.
		if (animationStatus == ANIMATION_STATUS.FOUND) {
			imgRing1.startAnimation(zoom_right);
			imgRing2.startAnimation(zoom_right);
			imgRing3.startAnimation(zoom_left);
			animationStatus = ANIMATION_STATUS.SELECTING;
		}
	}
	
	private final Runnable rLoadAnimation = new Runnable() {
		public void run() {
			loadAnimations();
		}
	};

	  // Refresh the list when a LUMI is found or the found list is cleared
	private final BroadcastReceiver mLumiFinderBroadcastReceiver = new BroadcastReceiver() {
		  // Reacts only to the finder's found and cleared actions; both update the list the same
		  // way, and the found action also logs the device name.
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  String action = intent.getAction();
		    	if ("com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIFound".equals(action)) {
		    		// A found broadcast is expected to carry the device under this key; without
		    		// it, getting the device or its name fails.
		    		BluetoothDevice device = (BluetoothDevice) intent.getExtras().get("BluetoothDevice");
					Log.d("BLE","LumiScanFragment broadcast receiver found LUMI: "+device.getName());
					updateLumiList();
				} else if ("com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIListCleared".equals(action)) {
					updateLumiList();
				}
		  }
	};

	@Override
	public void lumiDeviceReady(LumiRobot lumi) {
		// Stops scanning once connected and makes this robot the one LumiPlayer uses elsewhere.
		scanLeDevice(false);
		LumiPlayer.getInstance().setPlayerLumi(lumi);

		// The state change is posted only while an activity is attached, since setConnectionState
		// and goToMainMenu use its resources.
		if (getFragmentActivity() != null) {
			getFragmentActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setConnectionState(CONNECTION_CONNECTED);
				}
			});
		}
	}

	@Override
	public void lumiDeviceDisconnected(LumiRobot lumi) {
		// A disconnect returns the state to SCANNING, which shows the scanning status text, and
		// unlocks the screen and scans again, since the connection attempt stopped the scan.
		setConnectionState(CONNECTION_SCANNING);
		// unlockScreen and rescanDrones touch views, so they are posted to the UI thread.
		getFragmentActivity().runOnUiThread(new Runnable() {
			public void run() {
				unlockScreen();
				rescanDrones();
			}
		});
	}

	@Override
	public void selectDrone(int index) {
		// The selection view reports a slot index, which connectDrone uses as an index into the
		// finder's list.
		connectDrone(index);
	}

	@Override
	public void reportDroneWidth(int width) {
		// Side length of each slot's square hit box in onTouch.
		droneWidth = width;
	}

	@Override
	public void reportDrone1Position(int x, int y) {
		// Top-left corner of slot 0's hit box; the next three callbacks do the same for slots 1 to
		// 3.
		drone1X = x;
		drone1Y = y;
	}

	@Override
	public void reportDrone2Position(int x, int y) {
		drone2X = x;
		drone2Y = y;
	}

	@Override
	public void reportDrone3Position(int x, int y) {
		drone3X = x;
		drone3Y = y;
	}

	@Override
	public void reportDrone4Position(int x, int y) {
		drone4X = x;
		drone4Y = y;
	}
}
