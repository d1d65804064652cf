/*
 * Turns on Bluetooth SCO audio and calls back once the system broadcasts that the SCO link is
 * connected. Each connect first drops any receiver left from an earlier call, registers a fresh
 * one, and only then asks the AudioManager to start SCO. The receiver unregisters itself on the
 * first connected state; disconnect and the lifecycle's destroy event also unregister it. A null
 * receiver means nothing is registered, so repeated stopListening calls do nothing.
 */
package com.sybevio.tallenex2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Routes the earphone microphone over Bluetooth SCO and reports once the SCO audio link is up.
 */
class BluetoothScoController {
    private Context context;
    private BroadcastReceiver receiver;

    void connect(Context context, Lifecycle lifecycle, AudioManager audioManager,
                 Function0<Unit> onConnected) {
        stopListening();
        this.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Intents without the state extra read as -1 and are ignored, as are the
                // connecting and disconnected states.
                if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
                        == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    stopListening();
                    onConnected.invoke();
                }
            }
        };
        context.registerReceiver(receiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                stopListening();
            }
        });
        // The receiver is registered before SCO starts, so a connected update sent right away is
        // not missed.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    void disconnect(AudioManager audioManager) {
        stopListening();
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
    }

    private void stopListening() {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
