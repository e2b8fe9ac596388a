/*
 * Wraps the Flurry analytics agent behind a lazily created shared instance. init registers the
 * context with the fixed key, startSession and endSession bracket a session, and the log methods
 * send named events, one of them with a play-time parameter.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class LUMIGameStatistics {

    public final static String kLUMIFlurryKey = "YOUR_FLURRY_API_KEY";
    public static LUMIGameStatistics instance = null;
    public static LUMIGameStatistics getInstance(){
        if(instance == null){
            instance = new LUMIGameStatistics();
        }
        return instance;
    }

    //Flurry
    public static final String kFlurryProductActivated =  "LumiActivation";
    public static final String kFlurryGamePlayTimeEventName = "Game Play Time";
    public static final String kFlurryAppOpen = "AppOpenTime";
    public static boolean isDebug = false;

    public void init(Context mContext){
        FlurryAgent.init(mContext, kLUMIFlurryKey);
    }
    public void startSession(Context mContext){
        FlurryAgent.onStartSession(mContext, kLUMIFlurryKey);
    }
    public void endSession(Context mContext){
        FlurryAgent.onEndSession(mContext);
    }
    /**
     * Passes its argument straight to Flurry; it neither reads nor sets the static isDebug field
     * of the same name.
     */
    public void setLogEnabled(boolean isDebug){
        FlurryAgent.setLogEnabled(isDebug);
    }

    public void logAppOpen(){
        FlurryAgent.logEvent(kFlurryAppOpen);
    }

    public void logProductActivation() {
        FlurryAgent.logEvent(kFlurryProductActivated);
    }
    /**
     * The time is sent as its decimal string under "play_time", e.g. 9000 becomes "9000".
     */
    public void logPlayTime(long play_time) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("play_time", play_time + "");
        FlurryAgent.logEvent(kFlurryGamePlayTimeEventName, param);
    }

}
