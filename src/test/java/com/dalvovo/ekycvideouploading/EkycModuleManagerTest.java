/*
 * Checks how EkycModuleManager starts EkycActivity from an application context: which guide screen
 * each level opens, that start reuses the level of the last start, and that a missing or empty
 * endpoint, partner code or token is rejected before anything starts. An endpoint with nothing
 * listening is enough, as these tests only check the first screen.
 */
package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EkycModuleManagerTest extends EkycTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * An application context has no task, so the intent must carry FLAG_ACTIVITY_NEW_TASK; the
     * activity is then built from that same intent so its extras reach it.
     */
    private EkycActivity launchFrom(Intent intent) {
        assertEquals(EkycActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(EkycActivity.class, intent).setup().get();
    }

    @Test
    public void startLevel1OpensTheSelfieGuideAndStartLevel2TheVideoGuide() throws Exception {
        configure(deadEndpoint(), TOKEN, "CARD");
        new EkycModuleManager().startLevel1(app);
        assertTrue(current(launchFrom(nextStarted())) instanceof GuideSelfieFragment);

        new EkycModuleManager().startLevel2(app);
        assertTrue(EkycModuleManager.ekycInfo.isLevel2());
        assertTrue(current(launchFrom(nextStarted())) instanceof GuideFragment);
    }

    @Test
    public void startKeepsTheLevelOfTheLastStart() throws Exception {
        configure(deadEndpoint(), TOKEN, "CARD");
        new EkycModuleManager().startLevel2(app);
        // Discards the level-2 launch so the next read gets only the intent of start.
        nextStarted();
        new EkycModuleManager().start(app);
        assertTrue(EkycModuleManager.ekycInfo.isLevel2());
        assertTrue(current(launchFrom(nextStarted())) instanceof GuideFragment);
    }

    @Test
    public void aMissingOrEmptyEndpointPartnerCodeOrTokenThrowsAndStartsNothing() {
        String[][] cases = {
                {null, "PARTNER", TOKEN}, {"", "PARTNER", TOKEN},
                {"http://host/", null, TOKEN}, {"http://host/", "", TOKEN},
                {"http://host/", "PARTNER", null}, {"http://host/", "PARTNER", ""},
        };
        for (String[] values : cases) {
            // Each case starts with no ekycInfo; the setters create it, as the setLevel2 call
            // below relies on.
            EkycModuleManager.ekycInfo = null;
            EkycModuleManager manager = new EkycModuleManager()
                    .setEndpoint(values[0]).setPartnerCode(values[1]).setToken(values[2]);
            // Level 2 is set first so that a rejected startLevel1 that changed the level would
            // show up in the catch.
            EkycModuleManager.ekycInfo.setLevel2(true);
            for (int level = 0; level < 3; level++) {
                try {
                    if (level == 0) manager.start(app);
                    else if (level == 1) manager.startLevel1(app);
                    else manager.startLevel2(app);
                    fail("started without a required value");
                } catch (IllegalArgumentException expected) {
                    // A rejected start leaves the level as it was.
                    assertTrue(EkycModuleManager.ekycInfo.isLevel2());
                }
            }
        }
        // All 18 rejected starts, 6 cases by 3 entry points, launched no activity.
        assertNull(nextStarted());
        EkycModuleManager.ekycInfo = null;
        // With no setter called there is no ekycInfo at all, and startLevel1 must still throw
        // IllegalArgumentException.
        try {
            new EkycModuleManager().startLevel1(app);
            fail("started without any configuration");
        } catch (IllegalArgumentException expected) {
            assertNull(nextStarted());
        }
    }
}
