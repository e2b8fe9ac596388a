/*
 * Runs firmware uploads through the DFU library's base service, pointing its notification at
 * MainActivity.
 */
package com.cyvetro.lumi.dfu;

import android.app.Activity;

import com.cyvetro.lumi.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
