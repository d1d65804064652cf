/*
 * Drives recording from the main screen with a faked microphone. It checks the waveform, the saved
 * WAV, the permission request and the earphone mic path through Bluetooth SCO. feedSound replaces
 * every AudioRecord's source, so a test decides when SOUND arrives. The Record service is prepared
 * before the toggle click and started through Screens after it.
 */
package com.sybevio.tallenex2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.content.pm.PackageManager;
import android.view.View;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Six bytes, which the saved WAV holds as three 16-bit samples; the chart check reads them
     * back one byte per entry.
     */
    static final byte[] SOUND = {3, -7, 120, -128, 0, 42};

    /** The microphone gives SOUND once feeding starts, then silence. */
    static AtomicBoolean feedSound() {
        AtomicBoolean feed = new AtomicBoolean();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // getAndSet consumes the flag, so each feed.set(true) yields exactly one buffer of
                // SOUND.
                if (!feed.getAndSet(false)) {
                    // Otherwise the read waits 5 ms and returns 0, which Record.capture skips, so
                    // the capture loop does not spin.
                    LockSupport.parkNanos(5_000_000);
                    return 0;
                }
                System.arraycopy(SOUND, 0, data, offset, SOUND.length);
                return SOUND.length;
            }
        });
        return feed;
    }

    @Test
    public void recordDrawsWaveformAndSaveKeepsWav() throws Exception {
        AtomicBoolean feed = feedSound();
        testActivity activity = (testActivity) Screens.launch().get();
        Screens.grantPermissions(activity);

        ServiceController<Record> service = Screens.prepareService();
        activity.toggleButton.performClick();
        Screens.start(service);
        feed.set(true);
        // There is one chart entry per byte read, with x as the byte's index and y as its value,
        // so six bytes give six entries.
        Screens.idleUntil(() -> activity.dataSet.entries.size() == SOUND.length);
        byte[] drawn = new byte[SOUND.length];
        for (BarEntry entry : activity.dataSet.entries) drawn[(int) entry.x] = (byte) entry.y;
        assertArrayEquals(SOUND, drawn);
        assertEquals("Stop", activity.toggleButton.getText().toString());

        activity.toggleButton.performClick();
        // Destroying the service runs Record.onDestroy, which clears isRecording.
        service.destroy();
        assertFalse(Record.isRecording);
        assertEquals(View.VISIBLE, activity.saveDiscardLayout.getVisibility());
        // Save writes one file of 44 header bytes plus the six captured bytes, 50 bytes in all.
        activity.saveButton.performClick();

        File[] saved = Record.recordingsFolder(activity).listFiles();
        assertEquals(1, saved.length);
        byte[] wav = Files.readAllBytes(saved[0].toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(44 + SOUND.length, wav.length);
        assertArrayEquals(SOUND, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void recordAsksForPermissionsThenStarts() throws Exception {
        testActivity activity = (testActivity) Screens.launch().get();

        activity.toggleButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must cover exactly the activity's permission list, in order.
        assertEquals(activity.permissions, Arrays.asList(request.requestedPermissions));
        Screens.grantPermissions(activity);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Replays the system's answer with every permission granted, after which the Record
        // service must have been started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertEquals(new ComponentName(activity, Record.class), shadowOf(Screens.app()).getNextStartedService().getComponent());
    }

    @Test
    public void earphoneMicRecordsOnceScoConnects() throws Exception {
        testActivity activity = (testActivity) Screens.launch().get();
        Screens.grantPermissions(activity);
        activity.changeMicButton.performClick();
        // Changing the mic stores 1 under mic_enable_status.
        assertEquals(1, activity.prefs.getInt("mic_enable_status", 0));

        activity.toggleButton.performClick();
        // Without SCO available, the earphone mic counts as not connected: a toast appears and no
        // service is started.
        assertEquals(activity.getString(R.string.external_mic_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Screens.app()).peekNextStartedService());

        shadowOf(activity.audioManager).setIsBluetoothScoAvailableOffCall(true);
        ServiceController<Record> service = Screens.prepareService();
        activity.toggleButton.performClick();
        Screens.idle();
        // With SCO available, toggling still starts nothing until the connected broadcast arrives.
        assertNull(shadowOf(Screens.app()).peekNextStartedService());
        // The connected SCO state is what BluetoothScoController's receiver waits for, and the
        // service starts only after it.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        Screens.idle();
        Screens.start(service);
        assertTrue(Record.isRecording);

        activity.changeMicButton.performClick();
        // Switching mics during a recording is refused with a toast, and the stored choice stays
        // 1.
        assertEquals(activity.getString(R.string.toast_change_microphone), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.prefs.getInt("mic_enable_status", 0));
        activity.toggleButton.performClick();
        service.destroy();
        // Stopping the recording turns SCO off.
        assertFalse(activity.audioManager.isBluetoothScoOn());

        // Started with the earphone mic stored, then switched to the device mic: SCO goes off.
        testActivity relaunched = (testActivity) Screens.launch().get();
        // Relaunching with the earphone mic stored turns SCO on at once, before any toggle.
        assertTrue(relaunched.audioManager.isBluetoothScoOn());
        relaunched.changeMicButton.performClick();
        relaunched.toggleButton.performClick();
        assertFalse(relaunched.audioManager.isBluetoothScoOn());
    }
}
