/*
 * Covers the screens around a recording: the recordings list and its playback marks, the equalizer
 * and loudness screens acting on the recording session, and the loudness screen's error when the
 * device lacks that effect. DeviceEffect and DeviceEqualizer are Robolectric shadows that keep
 * effect parameters in a map, so values written through the effect APIs can be read back.
 */
package com.sybevio.tallenex2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {
    @Test
    public void folderIconListsRecordingsAndPlaysTappedOne() throws Exception {
        File folder = Record.recordingsFolder(Screens.app());
        folder.mkdirs();
        File older = new File(folder, "a.wav");
        File newer = new File(folder, "b.wav");
        older.createNewFile();
        newer.createNewFile();
        // Only the older file gets an explicit time, 1000 ms after the epoch, so b.wav sorts
        // first.
        older.setLastModified(1000);
        // Only b.wav gets media info, so playing a.wav fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Screens.app(), Uri.fromFile(newer)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        testActivity activity = (testActivity) Screens.launch().get();
        Screens.grantPermissions(activity);
        activity.findViewById(R.id.folder_icon).performClick();
        ListView list = Robolectric.buildActivity(RecordedFiles.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().list;

        assertEquals(2, list.getCount());
        assertEquals("b.wav", list.getItemAtPosition(0));
        // The first tap plays b.wav and checks its row; a second tap on the same row stops it and
        // unchecks it.
        shadowOf(list).performItemClick(0);
        assertTrue(list.isItemChecked(0));
        shadowOf(list).performItemClick(0);
        assertFalse(list.isItemChecked(0));
        shadowOf(list).performItemClick(1);
        // Playback of a.wav fails with an error toast, and no row stays checked.
        assertEquals(Screens.app().getString(R.string.error_playing_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCheckedItemCount());
    }

    /** A device's effect: it keeps what is set, and what isn't set reads as zero. */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        /**
         * ByteBuffer keys compare by their remaining bytes, so any array holding the same
         * parameter id finds the stored value.
         */
        final Map<ByteBuffer, byte[]> parameters = new HashMap<>();

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            parameters.put(ByteBuffer.wrap(param, 0, psize), Arrays.copyOf(value, vsize));
            return 0;
        }

        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            // An unset parameter reads as zeros of the requested size.
            byte[] stored = parameters.getOrDefault(ByteBuffer.wrap(param, 0, psize), new byte[vsize]);
            System.arraycopy(stored, 0, value, 0, stored.length);
            // Returns the stored length as the value size.
            return stored.length;
        }
    }

    /** A device's equalizer: five bands, each from -15 to +15 dB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
        public DeviceEqualizer() {
            // Preloads the band count and the level range, in millibels, that the Equalizer and
            // the screen read.
            parameters.put(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_NUM_BANDS)),
                    AudioEffect.shortToByteArray((short) 5));
            parameters.put(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)),
                    AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
        }
    }

    @Test
    @Config(shadows = {DeviceEffect.class, DeviceEqualizer.class})
    public void effectScreensChangeTheRecordingSession() throws Exception {
        // Registers an effect descriptor for each of the four types so that creating those effects
        // succeeds.
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
                AudioEffect.EFFECT_TYPE_PRESET_REVERB, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(), "", "", ""));
        }
        // The fake microphone is installed but never fed, so the service only reads silence.
        RecordTest.feedSound();
        testActivity activity = (testActivity) Screens.launch().get();
        Screens.grantPermissions(activity);
        ServiceController<Record> service = Screens.prepareService();
        activity.toggleButton.performClick();
        Screens.start(service);

        activity.findViewById(R.id.equalizer_icon).performClick();
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Record.audioSessionId, equalizer.getIntent().getIntExtra("audioSessionID", -1));
        // Child 0 is the first band's label and child 1 is its seek bar.
        SeekBar band = (SeekBar) equalizer.layout.getChildAt(1);
        // The maximum progress is 3000 on this range and maps to the top level, 1500.
        band.setProgress(band.getMax());
        assertEquals(EqualizerActivity.equalizer.getBandLevelRange()[1], EqualizerActivity.equalizer.getBandLevel((short) 0));

        activity.findViewById(R.id.loudness_enhance_icon).performClick();
        LoudnessEnhanceActivity loudness = Robolectric.buildActivity(LoudnessEnhanceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((SeekBar) loudness.layout.getChildAt(1)).setProgress(700);
        // A bar progress of 700 sets a target gain of 700 millibels.
        assertEquals(700f, LoudnessEnhanceActivity.loudnessEnhancer.getTargetGain(), 0f);
        // Stops recording and destroys the service, so no capture keeps running after the test.
        activity.toggleButton.performClick();
        service.destroy();
    }

    @Test
    public void loudnessWithoutTheEffectShowsError() throws Exception {
        testActivity activity = (testActivity) Screens.launch().get();
        activity.findViewById(R.id.loudness_enhance_icon).performClick();
        // This test registers no loudness enhancer descriptor, so opening the screen is refused
        // with a toast.
        assertEquals(activity.getString(R.string.error_not_support_loudness), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
