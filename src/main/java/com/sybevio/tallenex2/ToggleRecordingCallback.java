/*
 * Toggles recording for a given screen by checking the static Record.isRecording flag when
 * invoked, used as the callback that runs once permissions are granted.
 */
package com.sybevio.tallenex2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class ToggleRecordingCallback implements Function0<Unit> {
    final testActivity activity;

    ToggleRecordingCallback(testActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        if (!Record.isRecording) testActivity.startRecordingFromCallback(activity);
        else testActivity.stopRecordingFromCallback(activity);
        return null;
    }
}
