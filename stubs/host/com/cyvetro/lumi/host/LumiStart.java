/*
 * The start: runs the app under Robolectric with the stand-in robots in range, then the steps it
 * is given (-Dlumi.steps="tap:btn_connect;wait:500" or -Dlumi.stepsFile=<file>, one step a line),
 * and after each step prints the fragment in each container, the dialog on top and the commands
 * each robot received, and saves a PNG of the screen in target/lumi-start/. -Dlumi.robots lists the robots,
 * "name@firmware@bleVersion" separated by ";" (default "LUMI-1@1.16@V0.9"). -Dlumi.music=<folder>
 * brings that folder's songs into the phone's music library before the app starts.
 * It is the host's part, not a test: surefire runs it only when asked by name.
 */
package com.cyvetro.lumi.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LumiStart {

    @Test
    public void start() throws Exception {
        List<String> steps = new ArrayList<String>();
        String stepsFile = System.getProperty("lumi.stepsFile", "");
        if (!stepsFile.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(stepsFile).toPath()));
        }
        steps.addAll(Arrays.asList(System.getProperty("lumi.steps", "").split(";")));
        steps.removeIf(step -> step.trim().isEmpty());

        String music = System.getProperty("lumi.music", "");
        if (!music.isEmpty()) {
            StandInMusicLibrary.addSongs(new File(music));
        }
        LumiHost host = new LumiHost(System.getProperty("lumi.robots", "LUMI-1@1.16@V0.9").split(";"));
        File out = new File("target/lumi-start");
        // The scan screen lays the robots it found out as drones once its search animation ends;
        // they then fly to their places.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.pump(2000);
        report(host, 0, "start", out);
        for (int i = 0; i < steps.size(); i++) {
            host.step(steps.get(i).trim());
            report(host, i + 1, steps.get(i).trim(), out);
        }
    }

    private static void report(LumiHost host, int index, String step, File out) throws Exception {
        System.out.println(String.format("[%02d] %s", index, step));
        System.out.println("     fragments (content, overlay, sub_overlay, sub_overlay2): " + host.fragments());
        String dialog = host.dialogTitle();
        if (dialog != null) {
            System.out.println("     dialog on top: \"" + dialog + "\"");
        }
        for (StandInLumi robot : host.robots()) {
            System.out.println("     " + robot.getName() + " received: " + robot.takeReceived());
        }
        File png = new File(out, String.format("step-%02d.png", index));
        host.screenshot(png);
        System.out.println("     screen: " + png.getPath());
    }
}
