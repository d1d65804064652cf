/*
 * Shows one seek bar for the loudness enhancer's target gain on the given audio session, with a
 * label that follows the value. The effect is static: it is created on first open and replaced
 * only when the session number changes, so the gain persists between visits.
 */
package com.sybevio.tallenex2;

import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Loudness enhancer gain on the audio session in the "audioSessionID" extra. The effect outlives
 * the screen and is reused while the session stays the same.
 */
public class LoudnessEnhanceActivity extends AppCompatActivity {
    /**
     * Upper bound of the gain bar in millibels, so the bar covers 0 to 30 dB.
     */
    static final int MAX_GAIN_MB = 3000;
    static int sessionId;
    static LoudnessEnhancer loudnessEnhancer;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int session = getIntent().getIntExtra("audioSessionID", 0);
        if (loudnessEnhancer == null || sessionId != session) {
            if (loudnessEnhancer != null) loudnessEnhancer.release();
            sessionId = session;
            loudnessEnhancer = new LoudnessEnhancer(session);
            loudnessEnhancer.setEnabled(true);
        }
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The float gain is truncated to whole millibels for the bar.
        int gain = (int) loudnessEnhancer.getTargetGain();
        TextView label = EqualizerActivity.label(layout, getString(R.string.gain, gain));
        layout.addView(EqualizerActivity.seekBar(this, MAX_GAIN_MB, gain, value -> {
            loudnessEnhancer.setTargetGain(value);
            label.setText(getString(R.string.gain, value));
        }));
        setContentView(layout);
    }
}
