/*
 * Shared helpers for the beat-game and choreography tests. atMainMenu gives a connected host whose
 * robot reports a calibration date of today. song writes a WAV file into the StandInMusicLibrary
 * folder, and sent and await read what the robot received. stored queries the choreography content
 * provider, and newChoreography creates a choreography through the UI. sent drains the robot's
 * queue on each call, so await gathers every batch it reads, and writes seen by one helper are not
 * seen by the next.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.host.StandInLumi;
import com.cyvetro.lumi.host.StandInMusicLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the choreography and beat-game tests. */
final class Stage {

    private Stage() {
    }

    /** Starts the app with a robot calibrated today and connects to it. */
    static LumiHost atMainMenu() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        LocalDate today = LocalDate.now();
        // The robot holds the date in three custom data slots: the year minus 2000, the month and
        // the day.
        host.robot().setCustomData(0x0D, today.getYear() - 2000);
        host.robot().setCustomData(0x0E, today.getMonthValue());
        host.robot().setCustomData(0x0F, today.getDayOfMonth());
        // The scan screen lays out the robots it found once its search animation ends.
        assertTrue(host.pumpUntil(10000, () -> host.view("btn_refresh").isShown()));
        host.connectToMainMenu();
        // Drops the writes made during connect, so later sent and await calls start empty.
        host.robot().takeReceived();
        return host;
    }

    /** Puts a silent WAV song of the given length into the phone's music library. */
    static File song(String name, int seconds) throws IOException {
        // The file has 8000 one-byte samples per second on one channel. A 14 s song gives 112000
        // data bytes, and with the 44-byte header the file is 112044 bytes.
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard little-endian RIFF/WAVE PCM header. The chunk size is the file size minus 8,
        // which is 36 + samples. Format 1 is PCM, with one channel, 8000 Hz, a byte rate of 8000,
        // a block align of 1 and 8 bits per sample. The data bytes are left as allocated.
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        File file = new File(StandInMusicLibrary.folder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** What the robot received since the last call, without the status and signal polls. */
    static List<String> sent(LumiHost host) {
        List<String> sent = new ArrayList<String>();
        for (StandInLumi.Received received : host.robot().takeReceived()) {
            String text = received.toString();
            if (!text.equals("ffe9: 06") && !text.equals("ffe9: 0B")) {
                sent.add(text);
            }
        }
        return sent;
    }

    /** Waits until the robot receives the write, and returns it with what came before it. */
    static List<String> await(LumiHost host, long ms, String write) {
        List<String> sent = new ArrayList<String>();
        // Each poll drains a new batch and appends it, so the result keeps every write, in order,
        // from the first poll up to the awaited one.
        if (!host.pumpUntil(ms, () -> {
            sent.addAll(sent(host));
            return sent.contains(write);
        })) {
            // The message lists everything seen, to show what came instead.
            throw new AssertionError("No " + write + " in " + sent);
        }
        return sent;
    }

    /** The stored column of the choreography, or null when there is no such choreography. */
    static String stored(LumiHost host, String beatName, String column) {
        try (Cursor cursor = host.activity.getContentResolver().query(LumiContentProvider.CONTENT_URI,
                new String[]{column}, "beatname=?", new String[]{beatName}, null)) {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** From the main menu: a new choreography to the Lumi song, opened in the editor. */
    static void newChoreography(LumiHost host, String name) {
        host.step("tap:btn_choreography");
        host.step("tap:btn_close");
        host.step("tap:btn_add");
        host.step("tap:btn_lumi_music");
        host.step("item:lv_lumi_music:0");
        host.step("type:edt_name=" + name);
        host.step("tap:btn_save");
        // Gives the editor time to open after saving.
        host.pump(500);
    }
}
