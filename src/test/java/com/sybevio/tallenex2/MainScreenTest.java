/*
 * Checks the main screen under Robolectric: what launch shows and logs, that the recording mode
 * question is asked only once and its answer reaches settings, and that the remove ads icon hides
 * once premium is set.
 */
package com.sybevio.tallenex2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.zipoapps.premiumhelper.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void launcherOpensMainScreen() throws Exception {
        testActivity activity = (testActivity) Screens.launch().get();

        assertNotNull(c_2.S.a());
        assertEquals(View.VISIBLE, testActivity.getChart(activity).getVisibility());
        assertEquals(activity.getString(R.string.device_s_mic_enabled), activity.micStatusText.getText().toString());
        assertEquals("Start", activity.toggleButton.getText().toString());
        // The launch must have logged a main_screen entry under the PremiumLogger tag.
        assertTrue(ShadowLog.getLogsForTag("PremiumLogger").stream().anyMatch(log -> log.msg.equals("main_screen")));
    }

    @Test
    public void recordingModeIsAskedOnceAndShownInSettings() throws Exception {
        Screens.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending work before the stored answer is checked.
        Screens.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Screens.app()).getBoolean("recording_mode", false));

        testActivity activity = (testActivity) Screens.launch().get();
        // The second launch shows no new dialog, because the latest one is still the first.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.change_mode).performClick();
        // The intent started by the change_mode click builds and sets up SettingsActivity, whose
        // switch must show the stored answer.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("recording_mode")).isChecked());
    }

    @Test
    public void removeAdsIconGoesOncePaid() throws Exception {
        ActivityController<?> main = Screens.launch();
        View icon = main.get().findViewById(R.id.iv_remove_ads);
        assertEquals(View.VISIBLE, icon.getVisibility());

        c_2.S.a().setPremiumForTest(true);
        // Pausing and resuming gives the screen a chance to apply the new premium state before the
        // icon is checked.
        main.pause().resume();
        assertEquals(View.GONE, icon.getVisibility());
    }
}
