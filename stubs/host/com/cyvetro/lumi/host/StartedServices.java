/*
 * Stand-in for the system's part in a started service: Robolectric only records the intents given
 * to startService. This takes each one as the main looper runs, creates the service and hands it
 * the intent on the main thread, as the system does; an IntentService (the Nordic DfuService)
 * then runs the intent on its own worker thread.
 */
package com.cyvetro.lumi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Polls the main looper every POLL_MS for intents recorded by startService, then builds, creates
 * and starts each named service, numbering start ids from one.
 */
public class StartedServices {

    private static final int POLL_MS = 50;

    /** Runs from now on every service the app starts. */
    public static void run(final Application app) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            private int startId;

            @Override
            public void run() {
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    start(intent, ++startId);
                }
                main.postDelayed(this, POLL_MS);
            }
        });
    }

    private static void start(Intent intent, int startId) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service " + intent.getComponent(), e);
        }
    }
}
