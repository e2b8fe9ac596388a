/*
 * Plays a one-second cut of the Lumi song twice. First it is a To the Beat game played to its end
 * screen, then it is a choreography in the editor. In the editor, the song ending must neither
 * open another screen nor land Lumi.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoreographyAfterTheBeatGameTest {

    @Test
    public void theEndOfTheSongInTheEditorIsNoLongerTheEndOfAGame() {
        LumiHost host = Stage.atMainMenu();
        // The Lumi song cut to a second, so that it ends soon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.activity.getPackageName()
                + "/" + R.raw.autodance), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A game to the Lumi song, played to its end.
        host.step("tap:btn_lumi_to_the_beat");
        host.step("tap:btn_close");
        host.step("tap:btn_lumi_music");
        host.step("item:lv_lumi_music:0");
        LumiToTheBeatTest.unlock(host);
        assertTrue(host.pumpUntil(10000, () -> "EndGameFragment".equals(host.fragments().get(1))));
        // Its buttons answer after two seconds.
        host.pump(2500);
        host.step("tap:btn_back");

        // The Lumi song played in the editor: it ends while the timeline goes on.
        host.step("tap:btn_choreography");
        host.step("tap:btn_close");
        host.step("item:lv_choreography:0");
        host.step("tap:btn_playback");
        // The result is dropped here, so the list taken after play is read for what followed the
        // play press.
        Stage.sent(host);
        host.step("tap:btn_play");
        // 7.5 s covers the five-second lead-in before the song starts and runs well past the
        // song's one-second length.
        host.pump(7500);
        assertEquals(Arrays.asList("ChoreographyFragment", "-", "-", "-"), host.fragments());
        List<String> sent = Stage.sent(host);
        // An index of -1 means the landing command never went out. On failure, the message prints
        // the whole list.
        assertEquals(sent.toString(), -1, sent.indexOf("ffe9: 07 00 00"));
    }
}
