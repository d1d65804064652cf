/*
 * Shows a two-button AlertDialog and forwards the choice to the listener: the positive button
 * calls onModeEnabled and the negative one calls onModeDisabled.
 */
package com.sybevio.tallenex2;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Asks on first start whether recording mode should be on; each button reports its answer. */
public class RecordingModeDialog {
    private final Activity activity;
    private final RecordingModeListener listener;

    /**
     * Cancelling the dialog, for example with the back key, calls neither method.
     */
    public interface RecordingModeListener {
        void onModeEnabled();

        void onModeDisabled();
    }

    public RecordingModeDialog(Activity activity, Context context, RecordingModeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each call builds and shows a new dialog.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recording_mode)
                .setMessage(R.string.recording_mode_question)
                .setPositiveButton(R.string.turn_on, (dialog, which) -> listener.onModeEnabled())
                .setNegativeButton(R.string.not_now, (dialog, which) -> listener.onModeDisabled())
                .show();
    }
}
