/*
 * Runs a firmware update of the connected robot's chip from a raw resource and shows its progress.
 * Tapping update disables both buttons and switches the chip out of app mode. It then waits, reads
 * the whole resource into a buffer and hands that to the robot's cache. Robot callbacks run the
 * view updates on the UI thread: two progress callbacks set the status text and progress bar from
 * firmwarefilesize, and status callbacks set text. The completion callback either returns to the
 * main menu after a second or re-enables close, and lumiDeviceReady pushes further packets once
 * the service's packetIndex is non-zero.
 */
package com.cyvetro.lumi.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LocaleLoader;
import com.cyvetro.lumi.utils.LumiPlayer;
import com.cyvetro.lumi.utils.Settings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BootloaderViewFragment extends LumiRobotBaseFragment
{
	/**
	 * Static, so it holds the status view of the instance whose onCreateView ran last; every
	 * callback below writes to it.
	 */
	private static TextView updateStatus;
	private TextView tvFirmwareTitle;
	private float stmVersion;
	private float bleVersion;
	/**
	 * Set true in onStart and onResume; pause and stop clear it.
	 */
	private static boolean activityVisible;
	/**
	 * Created in onCreateView, so it posts to the thread that built the view; used only to delay
	 * the return to the main menu after success.
	 */
	private Handler handler;
    public static boolean isPressedBootloader = false;
    private ProgressBar progressBar;
    /**
     * Resource entry name of the firmware file, set at the end of onCreateView and shown in both
     * progress messages.
     */
    private String firmwareName;
    /**
     * The player's robot, which gets this fragment's callbacks and is matched in
     * lumiDeviceDisconnected; the upload itself goes through lumi.
     */
    private LumiRobot lumiRobot;
    static Button closeButton;
    private boolean isUpdateBLE = false;
    public static String LUMI_FIRMWARE_VERSION = "d260615";
    public static String LUMI_FIRMWARE_DATE_STRING = "20150626";
    
    /**
     * Stays 0 until a tap has read the resource in full.
     */
    int firmwarefilesize;
    
    /**
     * Posted one second after a successful update; replaces this fragment with the main menu.
     */
    private final Runnable rUpdated = new Runnable() {
		@Override
		public void run() {
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
		}
	};
	
    public static boolean isActivityVisible(){
		return activityVisible;
	}
	
	public static void activityResumed(){
		activityVisible = true;
	}
	
	public static void activityPaused(){
		activityVisible = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		activityResumed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		activityResumed();
	}
	
	@Override
	public void onPause() {
		activityPaused();
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		activityPaused();
		
		super.onStop();
	}
	
    @Override
	public void onDestroyView(){
	  super.onDestroyView();
	  // Only requests a collection; the runtime is free to ignore it.
	  System.gc();
	  Log.d("BootloaderViewFragment", "Bootloader onDestroyView " + this);
	}
	 
	@Override
	public void onDestroy(){
	  super.onDestroy();
	  Log.d("BootloaderViewFragment", "Bootloader onDestroy " + this);
	}
	
    /**
     * Only records the layout id; the views are looked up in onCreateView.
     */
    public BootloaderViewFragment() {
        setLayoutId(R.layout.bootloader_view);
    }

    /**
     * Looked up once when the instance is constructed, not when the view is created; the update
     * button acts only when this is non-null.
     */
    LumiRobot lumi = LumiRobotFinder.getInstance().firstConnectedLUMI();
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("BootloaderViewFragment", "Bootloader onCreateView" + this);

        // With no container, no view is built and none of the view fields or the handler are set.
        if (container == null) {
            return null;
        }
    	
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        handler = new Handler();

        lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
        if (lumiRobot != null)
        {
        	// Registering here routes the robot's progress, status and connection callbacks to the
        	// overrides below.
        	lumiRobot.setCallbackInterface(this);
        }
        
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        updateStatus = (TextView) view.findViewById(R.id.text_id_firmware_update_status);
        tvFirmwareTitle = (TextView) view.findViewById(R.id.text_id_firmware_title);
        // Static like updateStatus; the completion callback re-enables it through this reference.
        closeButton = (Button) view.findViewById(R.id.btn_id_setting_close);
        if(closeButton!=null){
	        closeButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
	        		FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
				} });
        }
        final Button updateFirmwareButton = (Button) view.findViewById(R.id.btn_id_firmware_update);
    	
        if(updateFirmwareButton!=null){
        	updateFirmwareButton.setOnClickListener(new Button.OnClickListener(){
        	@Override
            public void onClick(View v) {
        		// Both buttons are disabled before the upload starts, so a second tap cannot start
        		// another transfer. Only a failed result re-enables close. Without a connected
        		// robot there is nothing to update, and both stay enabled.
        		if(updateFirmwareButton.isEnabled() && lumi != null) {
	        		updateFirmwareButton.setEnabled(false);
	        		closeButton.setEnabled(false);
	
	        		if (lumi != null) {
	        		int level = 0;
	        		// Only logged. Worked through: batteryLevel 124 gives (47/47)*10 = 10, and 77
	        		// gives 0; the cast truncates, so 100 gives 4.
	        		level = (int) ((((lumi.batteryLevel)-77.0)/47.0)*10.0);
	        		
	        		Log.d("BootloaderViewFragment", "updateFirmwareButton click lumi.batteryLevel" + level);
	        		         // If the chip reports app mode it is asked to restart in bootloader
	        		         // mode; the loop below then polls until it stops reporting app mode,
	        		         // and the one-second sleep follows. All of this runs inside the click
	        		         // handler on the main thread.
	        		         if(lumi.readNuvotonChipStatus_im()== BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode) {
	        			    	 	lumi.restartNuvotonChipToMode(BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonBootloaderMode);
	        		        }
	        		        /// make sure to sleep after entering DFU mode
	        		         while (lumi.readNuvotonChipStatus_im()== BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode) {
	        		        	Log.d("BootloaderViewFragment","lumi.readNuvotonChipStatus_im() "+lumi.readNuvotonChipStatus_im());
	     			        }
	        		         
	        		         
	        		         try {
	        						Thread.sleep(1000);
	        					} catch (InterruptedException e) {
	        						// An interrupt only prints the trace; the upload still goes
	        						// ahead.
	        						e.printStackTrace();
	        					}
	        		        // read file bin from file to buffer
	        		         
	        		         
	        		        Resources res = getResources();
	        		        InputStream in_s = null ; 
	    		        	byte[] buffer = null;
	    		        	try {
	        					// Opened fresh on each tap and closed in the finally block.
	        					in_s = res.openRawResource(R.raw.lumi_stm32v1_16);
	    		        	 	// The buffer is sized from available() on the raw resource and
	    		        	 	// filled in full, however many reads that takes.
	    		        	 	// firmwarefilesize is set from its length, and both progress
	    		        	 	// callbacks divide by it.
	    		        	 	int size = in_s.available();
	    		        	  
	    		        	 	buffer = new byte[size];
	    		        	   	
	    		        	 	// If the stream ends before the buffer is full, readFully throws
	    		        	 	// EOFException, an IOException caught below, so neither the send
	    		        	 	// nor the size assignment happens.
	    		        	 	new DataInputStream(in_s).readFully(buffer);
	    		        	 	//send firmware file to lumi 
	    		        	 	lumi.sendFirmwareDataToCache_im(buffer);
	    		        	 	
	    		        	 	//存bin档总长度
	    		        	 	firmwarefilesize=buffer.length;
	    		        	 	
	    		        	 	Log.d("BootloaderViewFragment","filebytearr.length "+buffer.length);    		        	   	
	        		    } catch (IOException e) {
	    		        	// A read failure is only logged: nothing is sent and both buttons stay
	    		        	// disabled.
	    		        	Log.e("BootloaderViewFragment", e.getMessage());
	        		    } finally {
							if (in_s != null) {
								try {
									in_s.close();
								} catch (IOException e) {
									Log.e("BootloaderViewFragment", e.getMessage());
								}
							}
						}
				    }
        		}
        		}
        	});
        }
        
        // Derived from the same resource id the upload reads.
        firmwareName = getResources().getResourceEntryName(R.raw.lumi_stm32v1_16);
        return view;
    }

    @Override
    public void lumiRobotFirmwareSent(int sent){
    	// The sent argument is only logged; the count shown comes from the service's packetIndex
    	// times 20.
    	Log.d("BootloaderViewFragment","lumiRobotFirmwareSent(int sent) "+sent);
    	getActivity().runOnUiThread(new Runnable() {	
    			@Override
				public void run() {
	    				String message;
	    				// Word order depends on the locale: Danish puts the count before the
	    				// label, Japanese puts the name before the label, and every other locale
	    				// starts with the label.
	    				if (LocaleLoader.getInstance().getLocale() == LocaleLoader.Locales.DA)
	    				{
	    					// danish string is different
	    					message = String.format("%s (%d / %d) %s", firmwareName, BRNuvotonBootloaderService.packetIndex*20, firmwarefilesize, getResources().getString(R.string.bootloader_process5_popup_lbl));
	    				}	
	    				else if(LocaleLoader.getInstance().getLocale() == LocaleLoader.Locales.JP)
	    				{
	    					message = String.format("%s  %s (%d / %d)", firmwareName, getResources().getString(R.string.bootloader_process5_popup_lbl), BRNuvotonBootloaderService.packetIndex*20, firmwarefilesize);
	    				}
	    				else
	    				{
	    					message = String.format("%s %s (%d / %d)", getResources().getString(R.string.bootloader_process5_popup_lbl), firmwareName, BRNuvotonBootloaderService.packetIndex*20, firmwarefilesize);
	    				}
	    				
	    				updateStatus.setText(message);
					// Integer arithmetic: packetIndex 100 with a 4000-byte file gives 100*20*100 =
					// 200000, and 200000/4000 = 50 percent.
					progressBar.setProgress((BRNuvotonBootloaderService.packetIndex * 20 * 100) / firmwarefilesize);
			}
    	});
    }
    
    @Override
    public void lumiRobotFirmwareToChip(final int sent){
    	Log.d("BootloaderViewFragment","lumiRobotFirmwareToChip(int sent) "+sent);
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message;
				if (LocaleLoader.getInstance().getLocale() == LocaleLoader.Locales.DA)
				{
					// danish string is different
					message = String.format("%s (%d / %d) %s", firmwareName, sent, firmwarefilesize, getResources().getString(R.string.bootloader_process6_popup_lbl));
				}
				else if(LocaleLoader.getInstance().getLocale() == LocaleLoader.Locales.JP)
				{
					message = String.format("%s  %s (%d / %d)", firmwareName, getResources().getString(R.string.bootloader_process6_popup_lbl), sent, firmwarefilesize);
				}
				else
				{
					message = String.format("%s %s (%d / %d)", getResources().getString(R.string.bootloader_process6_popup_lbl), firmwareName, sent, firmwarefilesize);
				}
				
				updateStatus.setText(message);
				// For example, sent 1000 of 4000 gives 100000/4000 = 25 percent; the multiply
				// comes first so the integer division does not round to 0.
				progressBar.setProgress((sent * 100) / firmwarefilesize);
		}});
    }

   @Override
   public void lumiRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode status){
	   	getActivity().runOnUiThread(new Runnable() {
   			@Override
   			public void run() {
   			}
   		});
	}

   @Override
   public void lumiRobotFirmwareCompleteStatus(final BluetoothRobotConstants.nuvotonFirmwareCompleteStatus status){
	    getActivity().runOnUiThread(new Runnable() {
    	@Override
			public void run() {
	    // Success shows its text and schedules rUpdated after 1000 ms. Each failure case
	    // re-enables close only, so the update button stays disabled until the fragment is
	    // rebuilt.
	    switch (status)
		{
			case kNuvotonFirmwareCompleteStatus_Success: // write data to nuvoton chip succeed
				updateStatus.setText("Update success!");
				handler.postDelayed(rUpdated, 1000);
				break;
				
			case kNuvotonFirmwareCompleteStatus_BadFirmwareData:
				updateStatus.setText("ERROR: Bad firmware data");	// bad Firmware
				closeButton.setEnabled(true);
				break;
			
			case kNuvotonFirmwareCompleteStatus_UpdateFailure:
				updateStatus.setText("ERROR: Update failed");
				closeButton.setEnabled(true);
				break;

			default:
				updateStatus.setText("ERROR: Update failed");
				closeButton.setEnabled(true);
				break;
		}
			}
		});
    }


    @Override
    public void lumiRobotFirmwareDataStatus(final BluetoothRobotConstants.nuvotonFirmwareStatus status)
    {
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    switch(status) {
			    			    
					case kNuvotonFirmwareStatus_HeaderOK:
									updateStatus.setText("Header ok");
								break;
					
					case kNuvotonFirmwareStatus_DataOK:
									updateStatus.setText("Send to cache success");
								break;

					case kNuvotonFirmwareStatus_NextPacket:
									updateStatus.setText("NextPacket");
								break;
					
					default:		updateStatus.setText("Firmware file broke");
								break;
			    }
			}
		});
    }
  
    @Override
    public void lumiDeviceReady(final LumiRobot lumi)
    {
        Log.d("BootloaderViewFragment", "lumiDeviceReady(LumiRobot sender)");
        if (!Settings.isDebug()) {
        }
        // Packets are pushed only when the service's packetIndex is non-zero.
        if (BRNuvotonBootloaderService.packetIndex != 0)
        {
        	 /// send firmware packet
        	 lumi.writeNextPackets_im();
        }
    }

    @Override
	public void lumiDeviceDisconnected(LumiRobot lumi)
	{
		Log.i("lumiDeviceDisconnected", "Lumi disconnect: " + lumi.getName());
		
		// Only the robot this fragment registered with leads back to scanning; a disconnect of any
		// other robot is only logged.
		if (lumi == lumiRobot) {
			backToScanFragment();
		}
	}

    public void setParameter(boolean isUpdateBLE, float stmVersion, float bleVersion){
    	this.isUpdateBLE = isUpdateBLE;
    	this.stmVersion = stmVersion;
    	this.bleVersion = bleVersion;
    }
}
