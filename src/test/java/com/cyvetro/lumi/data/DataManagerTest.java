/*
 * Checks the stunt and tutorial data that DataManager loads against the app's resources. Every
 * action must name a string, image and raw sound that exist and use only known stunt moves. Its
 * duration and on-screen length must also match the sum of its steps. It also checks that loading
 * twice keeps the same lists, and that index lookups match list positions.
 */
package com.cyvetro.lumi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.LumiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LumiConfig config = LumiConfig.getInstance();

    @Test
    public void everyActionNamesKnownResourcesAndMovesAndGetsItsLength() {
        DataManager data = DataManager.getInstance();
        data.load(context);
        List<StuntAction> tricks = data.getTrickActionList();
        data.load(context);
        // assertSame needs the very same list object, not an equal copy, so a reload must not
        // rebuild it.
        assertSame("a second Load keeps the lists and their indexes", tricks, data.getTrickActionList());
        assertEquals("kRevAirStuntFlip", tricks.get(0).getSequenceList().get(0).getActionName());

        List<String> stuntNames = Arrays.asList(context.getResources().getStringArray(R.array.StuntName));
        // StuntName and StuntMove are parallel arrays and must be the same length.
        assertEquals(stuntNames.size(), context.getResources().getIntArray(R.array.StuntMove).length);
        int oneSecond = data.getOneSecondWidth();
        // For example, 10, 40 and 90 pass, while 45 or 100 fail.
        assertTrue(oneSecond >= 10 && oneSecond <= 90 && oneSecond % 10 == 0);

        FreeFlight freeFlight = data.getFreeFlight();
        List<StuntAction> actions = new ArrayList<StuntAction>(tricks);
        actions.addAll(data.getLedActionList());
        actions.addAll(data.getLumiToTheBeatActionList());
        actions.addAll(Arrays.asList(freeFlight.getFreeflight_trick_01(), freeFlight.getFreeflight_trick_02(),
                freeFlight.getFreeflight_trick_03(), freeFlight.getFreeflight_trick_04(), freeFlight.getFreeflight_trick_05(),
                freeFlight.getFreeflight_trick_06(), freeFlight.getFreeflight_trick_07(), freeFlight.getFreeflight_trick_08()));
        // 45 actions in all: 23 tricks, 11 LED actions, 3 beat actions and the 8 free-flight
        // tricks.
        assertEquals(23 + 11 + 3 + 8, actions.size());
        for (StuntAction action : actions) {
            String name = action.getTrickName();
            // LumiConfig gives 0 for a name with no resource, so 0 means a missing string; the
            // name is the failure message.
            assertNotEquals(name, 0, config.getStringResourceByName(context, action.getTrickId()));
            assertNotEquals(name, 0, config.getImageResourceByName(context, action.getButtonImage()));
            assertNotEquals(name, 0, config.getResourceIdFromName(context, action.getSoundeffect(), LumiConfig.RESOURCE_RAW));
            float seconds = 0;
            for (StuntAction.Sequence step : action.getSequenceList()) {
                assertTrue(name + ": " + step.getActionName(), stuntNames.contains(step.getActionName()));
                // The cool-down counts toward the total along with the step's duration.
                seconds += step.getActionDuration() + step.getActionColdDown();
            }
            assertTrue(name, seconds >= 1);
            assertEquals(name, seconds, action.getTotalActionDuration(), 0f);
            // For example, with 40 per second, a 2.5 second action must be 100 long.
            assertEquals(name, oneSecond * seconds, action.getActionLength(), 0f);
        }
        for (int i = 0; i < tricks.size(); i++) {
            // Looking up each trick must give back its own list position, so no two tricks share
            // an index.
            assertEquals(i, data.getTrickStuntIndex(tricks.get(i)));
            // the choreography palette shows tricks with their "_blue" image
            assertNotEquals(0, config.getImageResourceByName(context, tricks.get(i).getButtonImage() + "_blue"));
        }
        for (int i = 0; i < data.getLedActionList().size(); i++) {
            assertEquals(i, data.getLedStuntIndex(data.getLedActionList().get(i)));
        }
    }

    @Test
    public void tutorialPagesNameKnownStringsAndImages() {
        DataManager.getInstance().load(context);
        Tutorial tutorial = DataManager.getInstance().getTutorial();
        List<TutorialItem> items = Arrays.<TutorialItem>asList(tutorial.getTutorial_flight(), tutorial.getTutorial_followMe(),
                tutorial.getTutorial_choreography(), tutorial.getTutorial_lumitothebeat());
        // The least page count for each tutorial, in the same order as the items above.
        int[] pages = {7, 3, 4, 4};
        for (int i = 0; i < items.size(); i++) {
            assertTrue(items.get(i).getContentList().size() >= pages[i]);
            for (TutorialItem.content page : items.get(i).getContentList()) {
                assertNotEquals(page.getHead(), 0, config.getStringResourceByName(context, page.getHead()));
                assertNotEquals(page.getBody(), 0, config.getStringResourceByName(context, page.getBody()));
                assertNotEquals(page.getImage(), 0, config.getImageResourceByName(context, page.getImage()));
            }
        }
    }
}
