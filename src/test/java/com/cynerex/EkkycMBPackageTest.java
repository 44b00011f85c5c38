/*
 * Tests the React Native bridge through the package's factory methods, which must give exactly one
 * module and no view managers. openEkyc must copy all five arguments into
 * EkycModuleManager.ekycInfo and start EkycActivity. Confirming the close dialog then sends EXITED
 * and the session id to the JavaScript callback. A null token must throw before anything is
 * started, and open must start an implicit intent aimed at this app's package.
 */
package com.cynerex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dalvovo.ekycvideouploading.EkycActivity;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.EkycTestBase;
import com.dalvovo.ekycvideouploading.R;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The React Native bridge, called as JavaScript would through the module that the package makes. */
public class EkkycMBPackageTest extends EkycTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private EkkycMBModule module;

    @Before
    public void createModule() {
        List<NativeModule> modules = new EkkycMBPackage().createNativeModules(new ReactApplicationContext(app));
        assertEquals(1, modules.size());
        module = (EkkycMBModule) modules.get(0);
        assertTrue(new EkkycMBPackage().createViewManagers(new ReactApplicationContext(app)).isEmpty());
    }

    @Test
    public void openEkycStartsTheFlowAndPassesItsOutcomeToTheJavaScriptCallback() throws Exception {
        List<List<Object>> invocations = new ArrayList<>();
        String endpoint = deadEndpoint();
        // Each callback call stores its arguments as a list, so the final check sees both the
        // outcome and the session id.
        module.openEkyc(endpoint, "PARTNER", "session-7", TOKEN, "passport", args -> invocations.add(Arrays.asList(args)));

        assertEquals(endpoint, EkycModuleManager.ekycInfo.getEndpoint());
        assertEquals("PARTNER", EkycModuleManager.ekycInfo.getPartnerCode());
        assertEquals("session-7", EkycModuleManager.ekycInfo.getSessionId());
        assertEquals(TOKEN, EkycModuleManager.ekycInfo.getToken());
        assertEquals("passport", EkycModuleManager.ekycInfo.getIdCardType());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EkycActivity.class.getName(), started.getComponent().getClassName());

        // Builds the activity from the intent the module started, so it runs with the same extras
        // that openEkyc put on it.
        EkycActivity activity = Robolectric.buildActivity(EkycActivity.class, started).setup().get();
        activity.findViewById(R.id.toolbarCloseBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handler and any posted callback run
        // before invocations is read.
        shadowOf(getMainLooper()).idle();
        // Exactly one call is expected: the outcome passed by its enum name, then the session id
        // given to openEkyc.
        assertEquals(List.of(List.of("EXITED", "session-7")), invocations);
    }

    @Test
    public void openEkycWithoutATokenThrowsAndStartsNothing() {
        try {
            module.openEkyc("http://127.0.0.1:1/", "PARTNER", "session-7", null, "passport", args -> fail());
            fail("started without a token");
        } catch (IllegalArgumentException expected) {
            // The exception has to come before any activity starts, so the queue of started
            // activities is empty.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void openStartsAnActivityForThisAppsPackage() {
        module.open();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The action and the scheme are hidden strings; the package and the flag can be checked.
        assertEquals(app.getPackageName(), started.getData().getSchemeSpecificPart());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The intent has an action but no component, so it is implicit and the system chooses the
        // activity that handles it.
        assertTrue(started.getAction() != null && started.getComponent() == null);
    }
}
