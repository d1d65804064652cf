package com.sybevio.tallenex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zipoapps.premiumhelper.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensMainScreen() throws Exception {
        testActivity activity = (testActivity) Screens.launch().get();

        assertNotNull(c_2.S.a());
        assertEquals(View.VISIBLE, testActivity.getChart(activity).getVisibility());
        assertEquals(activity.getString(R.string.device_s_mic_enabled), activity.micStatusText.getText().toString());
        assertEquals("Start", activity.toggleButton.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("PremiumLogger").stream().anyMatch(log -> log.msg.equals("main_screen")));
    }
}
