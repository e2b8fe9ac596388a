/*
 * Creates two choreographies through the editor's add flow. One uses the built-in Lumi song and
 * one uses a phone song made by Stage.song. It checks the names, the stored paths and types, the
 * timeline width and what was sent to the robot. An empty name and a name already taken keep the
 * naming screen open, and the final list count confirms both were refused.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cyvetro.lumi.data.DataManager;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChoreographyCreateTest {

    @Test
    public void nameTheLumiSongAndASongOfThePhoneRefusingEmptyAndTakenNames() throws Exception {
        File song = Stage.song("Night Drive.wav", 185);
        LumiHost host = Stage.atMainMenu();
        host.step("tap:btn_choreography");
        assertEquals(Arrays.asList("ChoreographySelectFragment", "TutorialFragment", "-", "-"), host.fragments());
        host.step("tap:btn_close");
        ListView list = (ListView) host.view("lv_choreography");
        // Only the existing entry is listed before anything is added, and the test ends with
        // three.
        assertEquals(1, list.getCount());

        host.step("tap:btn_add");
        host.step("tap:btn_lumi_music");
        host.step("item:lv_lumi_music:0");
        // This save has an empty name field, and the next save, with "Lumi Song", hits a name
        // already taken. Both leave NameYourBeatFragment in front.
        host.step("tap:btn_save");
        host.step("type:edt_name=Lumi Song");
        host.step("tap:btn_save");
        assertEquals("NameYourBeatFragment", host.fragments().get(0));
        host.step("type:edt_name=Dance");
        host.step("tap:btn_save");
        assertEquals("ChoreographyFragment", host.fragments().get(0));
        assertEquals("Dance", host.text("tv_beat_name"));
        assertEquals("autodance.mp3", Stage.stored(host, "Dance", "path"));
        // Type 0 goes with the built-in song stored by file name. The phone song below is type 1,
        // stored by its absolute path.
        assertEquals("0", Stage.stored(host, "Dance", "type"));

        host.step("tap:btn_menu");
        host.step("tap:btn_change_project");
        host.step("tap:btn_add");
        host.step("tap:btn_my_music");
        host.step("item:lv_playlist:0");
        host.step("type:edt_name=Drive");
        host.step("tap:btn_save");
        assertEquals("Drive", host.text("tv_beat_name"));
        assertEquals(song.getAbsolutePath(), Stage.stored(host, "Drive", "path"));
        assertEquals("1", Stage.stored(host, "Drive", "type"));
        // The timeline holds the 3:05 of the song and a second before and after it.
        assertEquals((185 + 2) * DataManager.getInstance().getOneSecondWidth(), host.view("layout_drop_trick").getWidth());

        host.step("tap:btn_menu");
        host.step("tap:btn_change_project");
        // The empty name and the second "Lumi Song" were refused.
        list = (ListView) host.view("lv_choreography");
        assertEquals(3, list.getCount());
        // Each time the editor closes Lumi is landed; nothing else but the polls went to it.
        assertEquals(Arrays.asList("ffe9: 07 00 00", "ffe9: 07 00 00"), Stage.sent(host));
    }
}
