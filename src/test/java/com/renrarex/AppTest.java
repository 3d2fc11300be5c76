/*
 * Launches the app under Robolectric through UniAppHost and checks two things: how a launch
 * payload reaches preferences, and how resource ids are found by name. A payload whose message id
 * differs from the one recorded under MK_SHORT_PLAY_FIREBASE_MSG has its inner extraData string
 * saved, while a repeated id saves nothing.
 */
package com.renrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.calromex.haiwai.android.component.MKResourceUtil;
import com.calromex.haiwai.android.module.MKSharedPreferencesUtil;
import com.renrarex.topreels.R;

import io.dcloud.PandoraEntry;
import io.dcloud.host.UniAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchStoresThePayloadAndOpensTheEntryAfterHalfASecond() throws Exception {
        MKSharedPreferencesUtil.setParam(app, "MK_SHORT_PLAY_FIREBASE_MSG", "m-1");
        // extraData is itself a JSON string, and the id m-2 differs from the recorded m-1.
        UniAppHost host = UniAppHost.launch("{\"extraData\":\"{\\\"id\\\":7}\",\"google.message_id\":\"m-2\"}");

        assertEquals("{\"id\":7}", MKSharedPreferencesUtil.getParam(app, "MK_FIREBASE_MSG_INFO", ""));
        assertTrue(host.activity instanceof PandoraEntry);
        assertTrue(host.handOffMillis >= 500);
        assertTrue(host.out.toString(), host.out.get(2).endsWith("; launch screen finished"));
    }

    @Test
    public void launchSkipsAPayloadAlreadyRecordedByItsMessageId() throws Exception {
        MKSharedPreferencesUtil.setParam(app, "MK_SHORT_PLAY_FIREBASE_MSG", "m-1");
        UniAppHost.launch("{\"extraData\":\"{\\\"id\\\":7}\",\"google.message_id\":\"m-1\"}");

        // Robolectric gives each test fresh preferences, so the empty default shows nothing was
        // written.
        assertEquals("", MKSharedPreferencesUtil.getParam(app, "MK_FIREBASE_MSG_INFO", ""));
    }

    @Test
    public void resourceIdsByName() throws Exception {
        UniAppHost host = UniAppHost.launch(null);
        // Ends in a space because each command is the class, the method and the quoted argument
        // joined by spaces.
        String util = "com.calromex.haiwai.android.component.MKResourceUtil ";

        assertEquals(List.of("return " + R.layout.activity_main_topreels), host.run(util + "getLayout \"activity_main_topreels\""));
        assertEquals(List.of("return " + R.drawable.icon_kr), host.run(util + "getDrawable \"icon_kr\""));
        assertEquals(List.of("return " + R.string.app_name), host.run(util + "getString \"app_name\""));
        assertEquals(List.of("return 0"), host.run(util + "getDrawable \"no_such_icon\""));
        // Reporting the package android makes the lookup use the framework's resources, as the
        // expected android.R value shows.
        Context framework = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        assertEquals(android.R.styleable.TextView_text, MKResourceUtil.getStyleable(framework, "TextView_text"));
        // android.R.styleable.TextView is an int array, not an int index, and the lookup answers 0
        // for it.
        assertEquals(0, MKResourceUtil.getStyleable(framework, "TextView"));
    }
}
