package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.host.StandInLumi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app on the host with a stand-in Lumi calibrated today, connected up to the main menu, and
 * what the robot receives ("ffe9: 07 01 3C" for a command, "fe01: ..." for the LEDs).
 */
class Flight {
    final LumiHost host = Stage.atMainMenu();
    final StandInLumi robot = host.robot();

    /** Opens free flight and closes the flight tutorial it shows. */
    Flight inFreeFlight() {
        host.step("tap:btn_free_flight");
        awaitFragments("FreeFlightFragment", "TutorialFragment", "-", "-");
        host.step("tap:btn_close");
        awaitFragments("FreeFlightFragment", "-", "-", "-");
        return this;
    }

    /** Opens free flight and takes off; Lumi's first sonar reading (37) then lets the stick drive. */
    Flight flying() {
        inFreeFlight();
        expect("tap:btn_takeoff", "ffe9: 07 01 3C");
        host.step("robot:37");
        return this;
    }

    /** Waits until the containers hold these fragments and their views are laid out. */
    void awaitFragments(String... names) {
        assertTrue(host.fragments().toString(), host.pumpUntil(8000, () -> host.fragments().equals(Arrays.asList(names))));
        // The extra 300 ms lets the fragments' views lay out after the fragment list matches.
        host.pump(300);
    }

    /** Runs the step and waits until the robot has received each of the writes; returns all it received. */
    List<String> expect(String step, String... writes) {
        // Drops earlier writes, so a leftover from a previous step cannot meet the check.
        robot.takeReceived();
        host.step(step);
        List<String> seen = new ArrayList<String>();
        boolean all = host.pumpUntil(10000, () -> {
            robot.takeReceived().forEach(write -> seen.add(write.toString()));
            // containsAll ignores order and counts, so one sighting meets any number of copies in
            // writes. An empty writes list is met at the first check.
            return seen.containsAll(Arrays.asList(writes));
        });
        assertTrue(step + ": " + Arrays.toString(writes) + " not in " + seen, all);
        return seen;
    }

    /** What the robot receives from the step on, for the given time. */
    List<String> during(String step, long ms) {
        List<String> seen = expect(step);
        pump(ms);
        robot.takeReceived().forEach(write -> seen.add(write.toString()));
        return seen;
    }

    /** Pumps until the main looper's clock, which the app's handlers and timers go by, moved on by ms. */
    void pump(long ms) {
        long until = SystemClock.uptimeMillis() + ms;
        // The limit given to pumpUntil is twenty times the span, for example 20000 for pump(1000).
        assertTrue(host.pumpUntil(20 * ms, () -> SystemClock.uptimeMillis() >= until));
    }
}
