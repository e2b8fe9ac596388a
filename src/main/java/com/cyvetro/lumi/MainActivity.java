/*
 * Single landscape activity that sets up the game on launch and tears it down on exit. onCreate
 * records the screen size and a UI scale ratio into static fields, starts statistics and locale
 * loading, shows the scan fragment, and hands this activity to the audio player singletons. On the
 * first launch it also seeds a default "Lumi Song" row through the content provider. onStop and
 * onDestroy disconnect every connected robot and then end the process with System.exit(0).
 */
package com.cyvetro.lumi;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LUMIGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.fragment.LumiScanFragment;
import com.cyvetro.lumi.utils.ExternalMusicPlayer;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.InternalMusicPlayer;
import com.cyvetro.lumi.utils.LocaleLoader;
import com.cyvetro.lumi.utils.Settings;
import com.cyvetro.lumi.utils.SimpleAudioPlayer;

import java.util.List;

public class MainActivity extends FragmentActivity {

    /**
     * Start time in milliseconds, set in onCreate, and used in onStop to log total play time.
     */
    private long playTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        // These static fields are shared, and other code reads them after this activity has been
        // created.
        LumiApplication.SCREEN_WIDTH = pt.x;
        LumiApplication.SCREEN_HEIGHT = pt.y;

        Log.d(MainActivity.class.getSimpleName(), "SCREEN WIDTH: " + pt.x);
        Log.d(MainActivity.class.getSimpleName(), "SCREEN HEIGHT: " + pt.y);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;

        // scale by the longer screen side in inches
        Settings.scaleRatio = 0.26755852f *
                ((metrics.widthPixels > metrics.heightPixels)? metrics.widthPixels : metrics.heightPixels) / densityDpi;
        Settings.density = density;

        // Ratios within 0.1 of 1 snap to exactly 1.0. For example, a longest side of 1920 px at
        // 480 dpi gives 0.26755852 * 1920 / 480 ≈ 1.070, which is stored as 1.0, while 2560 px at
        // 320 dpi gives about 2.14 and is kept.
        if (Math.abs(Settings.scaleRatio - 1.0f) < 0.1f) {
            Settings.scaleRatio = 1.0f;
        }

        if (!Settings.isDebug()) {
            LUMIGameStatistics.getInstance().startSession(this);
            LUMIGameStatistics.getInstance().logAppOpen();
        }

        // Load setting
        Settings.loadLocale(this);

        LocaleLoader.getInstance().setup(getResources(), this);

        // The scan fragment is the first screen, placed in view_id_content, with false passed as
        // the last argument.
        FragmentHelper.switchFragment(getSupportFragmentManager(), new LumiScanFragment(), R.id.view_id_content, false);

        BluetoothAdapter.getDefaultAdapter();

        // Taken here so the logged play time covers everything from activity creation to onStop.
        playTime = System.currentTimeMillis();
        //setup music player
        SimpleAudioPlayer.getInstance().setActivityContext(this);
        InternalMusicPlayer.getInstance().setActivityContext(this);
        ExternalMusicPlayer.getInstance().setActivityContext(this);

        // Runs last, after locale and the players are set up, and may insert into the content
        // provider.
        doFirstLaunch();
    }

    @Override
    public void onStop() {
        super.onStop();
        List<LumiRobot> lumibots = LumiRobotFinder.getInstance().getmLumiRobotConnectedList();
        // Every robot still connected is disconnected before the process exits below.
        for (LumiRobot bot : lumibots) {

            bot.disconnect();

        }
        if (!Settings.isDebug()) {
            long total = System.currentTimeMillis() - playTime;
            LUMIGameStatistics.getInstance().logPlayTime(total);
            LUMIGameStatistics.getInstance().endSession(this);
        }
        // Ending the process here means the app does not survive being stopped, and all static
        // singleton state starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays on while the activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        List<LumiRobot> lumibots= LumiRobotFinder.getInstance().getmLumiRobotConnectedList();
        for(LumiRobot bot:lumibots){
            bot.disconnect();
        }
        BluetoothRobot.unbindBluetoothLeService(this);
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager() != null) {
            FragmentHelper.clearAllBackStackFragments(getSupportFragmentManager());
        }
        super.onBackPressed();
    }

    private void doFirstLaunch() {
        // A missing key counts as a first launch. The flag is cleared before the insert, so a
        // failed insert is not retried on later launches.
        boolean isFirstLaunch = Settings.getBoolean(this, "SETTINGS_FIRST_LAUNCH", true);
        if (isFirstLaunch) {
            Settings.setBoolean(this,"SETTINGS_FIRST_LAUNCH",false);
            String beatName = "Lumi Song";
            // The existence check keeps the default song from being inserted twice if the row
            // already exists.
            if(!isBeatNameExisted(this,beatName)) {
                ContentValues values = new ContentValues();
                values.put("beatname", beatName);
                values.put("trickstave", "");
                values.put("ledstave", "");
                values.put("path", "autodance.mp3");
                values.put("type", 0);
                getContentResolver().insert(LumiContentProvider.CONTENT_URI,values);
            }
        }
    }

    /**
     * Returns true when the provider holds at least one row whose beatname equals pBeatName
     * exactly. The result comes from getCount, and moveToFirst plays no part in it. A null cursor
     * yields false.
     */
    public boolean isBeatNameExisted(Context ctx, String pBeatName) {
        boolean beatNameExisted = false;
        String[] projection ={ "beatname"};


        Cursor cursor = ctx.getContentResolver().query(LumiContentProvider.CONTENT_URI, projection, "beatname=?",
                new String[]{pBeatName}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                beatNameExisted = true;
            } else {
                beatNameExisted = false;
            }
            cursor.close();

        }
        return beatNameExisted;
    }


}
