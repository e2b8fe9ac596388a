/*
 * Application class that keeps app-wide state for the game: a static instance, the screen size,
 * the last calibration date and a dialog flag. onCreate installs the Crashlytics crash handler,
 * reads the debug flag from resources, and starts game statistics outside debug mode. MainActivity
 * fills in SCREEN_WIDTH and SCREEN_HEIGHT after the application has started.
 */
package com.cyvetro.lumi;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LUMIGameStatistics;
import com.cyvetro.lumi.utils.Settings;

import io.fabric.sdk.android.Fabric;

public class LumiApplication extends MultiDexApplication {


    /**
     * The initial true is replaced in onCreate by the is_debug boolean resource.
     */
    private static boolean IS_DEBUG = true;


    /**
     * The three calibration date parts are plain holders that stay 0 until their setters are
     * called, and they are not persisted here.
     */
    private int lastcalibrateYear;
    private int lastcalibrateMonth;
    private int lastcalibrateDay;
    /**
     * Written by MainActivity.onCreate from the default display, and 0 before that runs.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static LumiApplication getApplicationClass(Activity activity) {
        return (LumiApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance returns this running application once onCreate
        // has begun.
        instance = this;

        //setup crash handler
        Fabric.with(this, new Crashlytics());

        IS_DEBUG = getResources().getBoolean(R.bool.is_debug);

        // Statistics are initialised only when Settings.isDebug() returns false, which matches the
        // checks in MainActivity before startSession and logging.
        if (!Settings.isDebug()) {
            LUMIGameStatistics.getInstance().init(this);
        }

    }

    private boolean isShowingDialog;
    public static LumiApplication instance;
    public static LumiApplication getInstance() {
        // onCreate sets instance to the running application; before that, this returns a newly
        // constructed object.
        if (instance == null) {
            instance = new LumiApplication();
        }

        return instance;
    }

    public void setLastcalibrateYear(int lastcalibrateYear) {
        this.lastcalibrateYear = lastcalibrateYear;
    }

    public int getLastcalibrateYear() {
        return lastcalibrateYear;
    }

    public void setLastcalibrateMonth(int lastcalibrateMonth) {
        this.lastcalibrateMonth = lastcalibrateMonth;
    }

    public int getLastcalibrateMonth() {
        return lastcalibrateMonth;
    }

    public void setLastcalibrateDay(int lastcalibrateDay) {
        this.lastcalibrateDay = lastcalibrateDay;
    }

    public int getLastcalibrateDay() {
        return lastcalibrateDay;
    }
    public void setShowingDialog(boolean isShowingDialog) {
        this.isShowingDialog = isShowingDialog;
    }
    public boolean isShowingDialog() {
        return isShowingDialog;
    }
}
