/*
 * Builds a scrolling screen of controls for three audio effects attached to one audio session. The
 * effects are held in static fields, so they outlive this activity. They are released and
 * recreated only when an intent carries a different session, and a missing extra counts as session
 * 0. Each control reads its starting value from the effect and writes every later change straight
 * back to it. LoudnessEnhanceActivity also builds its screen with label and seekBar.
 */
package com.sybevio.tallenex2;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.function.IntConsumer;

/**
 * Equalizer bands, bass boost and reverb preset on the audio session in the "audioSessionID"
 * extra. The effects outlive the screen and are reused while the session stays the same.
 */
public class EqualizerActivity extends AppCompatActivity {
    static int sessionId;
    static Equalizer equalizer;
    static BassBoost bassBoost;
    static PresetReverb presetReverb;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int session = getIntent().getIntExtra("audioSessionID", 0);
        if (equalizer == null || sessionId != session) {
            // All three effects are created together, so a non-null equalizer means bassBoost and
            // presetReverb are set too.
            if (equalizer != null) {
                equalizer.release();
                bassBoost.release();
                presetReverb.release();
            }
            sessionId = session;
            equalizer = new Equalizer(0, session);
            bassBoost = new BassBoost(0, session);
            presetReverb = new PresetReverb(0, session);
            equalizer.setEnabled(true);
            bassBoost.setEnabled(true);
            presetReverb.setEnabled(true);
        }
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Band levels are in millibels, and the bar runs from 0 to max minus min. With a range of
        // -1500 to 1500 it spans 0 to 3000: a level of -300 shows as 1200, and a progress of 3000
        // sets 1500.
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // Copied because the loop variable changes and the lambda needs an effectively final
            // value.
            short current = band;
            // getCenterFreq reports millihertz, so 1000000 shows as 1000 Hz, and integer division
            // drops any fraction.
            label(layout, equalizer.getCenterFreq(band) / 1000 + " Hz");
            layout.addView(seekBar(this, range[1] - range[0], equalizer.getBandLevel(band) - range[0],
                    value -> equalizer.setBandLevel(current, (short) (value + range[0]))));
        }
        label(layout, getString(R.string.bass_boost));
        // Bass boost strength runs from 0 to 1000, which matches the bar's range directly.
        layout.addView(seekBar(this, 1000, bassBoost.getRoundedStrength(),
                value -> bassBoost.setStrength((short) value)));
        label(layout, getString(R.string.reverb));
        Spinner presets = new Spinner(this);
        presets.setAdapter(ArrayAdapter.createFromResource(this, R.array.reverb_presets,
                android.R.layout.simple_spinner_dropdown_item));
        // The preset number serves as the spinner position and back again, so the reverb_presets
        // entries must follow PresetReverb's numbering from 0.
        presets.setSelection(presetReverb.getPreset());
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presetReverb.setPreset((short) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layout.addView(presets);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    /**
     * Adds a text line to the layout and returns it, so a caller can update it later.
     */
    static TextView label(LinearLayout layout, String text) {
        TextView label = new TextView(layout.getContext());
        label.setText(text);
        layout.addView(label);
        return label;
    }

    /** A SeekBar from 0 to max that hands each change after this one to onChange. */
    static SeekBar seekBar(Context context, int max, int progress, IntConsumer onChange) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                onChange.accept(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return seekBar;
    }
}
