/*
 * Drives the main recording screen: a toggle button starts or stops the Record service, which
 * streams audio bytes back into a bar chart, and after a stop a save/discard pair decides whether
 * the service keeps the recording. Permissions are checked before recording or opening the file
 * list, and when missing they are requested with a callback that resumes the action. The
 * microphone choice is stored in the "mic_status" preferences as 0 (device) or 1 (earphones), and
 * choice 1 goes through the SCO controller before the service starts. Service state is read from
 * the static Record.isRecording flag, so a recreated screen rebinds and restores its chart and
 * button.
 */
package com.sybevio.tallenex2;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import permissions.PermissionHelper;
import ui.ScreenSetup;
import app.tallenex.UtilsKt;
import app.tallenex.PremiumManager;

public class testActivity extends AppCompatActivity {

    /**
     * The private "mic_status" preferences file; it is kept apart from the default preferences
     * that hold "recording_mode".
     */
    SharedPreferences prefs;

    private BarChart chart;
    /**
     * The same list object backs dataSet, so updateWaveform refills it in place instead of
     * building a new data set.
     */
    private ArrayList<BarEntry> entries;
    BarDataSet dataSet;
    BarData chartData;
    TextView micStatusText;

    AppCompatButton toggleButton;
    AppCompatButton discardButton;
    AppCompatButton saveButton;

    View changeMicButton;

    /**
     * Set true only in onServiceConnected, and guards every unbindService call, because unbinding
     * a connection that is not bound throws.
     */
    boolean serviceBound = false;
    /**
     * This reference stays set after stopRecording unbinds, since Android calls
     * onServiceDisconnected only on an unexpected loss and not on unbindService; the save button
     * relies on it.
     */
    Record recordService;

    Equalizer equalizer;
    BassBoost bassBoost;
    PresetReverb presetReverb;
    private ImageView removeAdsIcon;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Record.LocalBinder binder = (Record.LocalBinder) service;
            recordService = binder.getService();
            serviceBound = true;
            // Chart and data callback are attached only if the service already reports recording,
            // as when the screen is recreated mid-recording.
            if (Record.isRecording) {
                try {
                    getChart(testActivity.this).setData(chartData);
                    // The method reference points at the anonymous connection's own
                    // sendToActivity, which forwards through the static helper to reach the
                    // private handler.
                    Record.setDataCallback(this::sendToActivity);
                } catch (Exception e) {
                    Toast.makeText(testActivity.this, R.string.error_chart, Toast.LENGTH_SHORT).show();
                }
                ((AnimationDrawable) toggleButton.getBackground()).start();
                toggleButton.setText(R.string.stop);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            recordService = null;
        }

        private void sendToActivity(byte[] data) {
            try {
                forwardAudioData(testActivity.this, data);
            } catch (Exception e) {
                Toast.makeText(testActivity.this, R.string.error_chart, Toast.LENGTH_SHORT).show();
            }
        }
    };
    AudioManager audioManager;
    View saveDiscardLayout;
    int retryCount = 0;
    boolean firstLaunch = true;
    int micStatusCache = 0;
    private ImageView equalizerIcon;
    public List<String> permissions = new ArrayList<>();
    public PermissionHelper permissionHelper = null;
    private View loudnessIcon;
    private BluetoothScoController bluetoothScoController = new BluetoothScoController();

    /**
     * Flips the stored choice between 0 and 1 and updates the label. Any other stored value is
     * left unchanged. SCO is not touched here; startRecording applies the choice the next time
     * recording begins.
     */
    private void toggleMicrophone(SharedPreferences.Editor editor, View view) {
        // Changing the microphone mid-recording is refused with a toast, so the choice stays fixed
        // for the whole recording.
        if (Record.isRecording) {
            Toast.makeText(testActivity.this, R.string.toast_change_microphone, Toast.LENGTH_SHORT).show();
            return;
        }
        int micStatus = prefs.getInt("mic_enable_status", 0);

        if (micStatus == 0) {
            editor.putInt("mic_enable_status", 1);
            editor.apply();
            micStatusText.setText(R.string.earphones_s_mic_enabled);
        } else if (micStatus == 1) {
            editor.putInt("mic_enable_status", 0);
            editor.apply();
            micStatusText.setText(R.string.device_s_mic_enabled);
        }
    }

    private void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void openRemoveAds(View view) {
        PremiumManager.showPaywall(this, "main");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ScreenSetup.beforeCreate runs before super.onCreate, and afterContentView runs only
        // after the layout is set, because it needs the inflated views.
        ScreenSetup.beforeCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        ScreenSetup.afterContentView(this, null, null);
        PremiumManager.logEvent("main_screen");
        removeAdsIcon = findViewById(R.id.iv_remove_ads);
        permissions = getRequiredPermissions();
        // The permission array is built once here and captured by the record and folder listeners,
        // so both check the same list.
        String[] requiredPermissions = new String[permissions.size()];
        permissions.toArray(requiredPermissions);
        permissionHelper = new PermissionHelper(this, requiredPermissions);
        removeAdsIcon.setOnClickListener(this::openRemoveAds);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The mode dialog appears only while the key is absent; either listener branch writes a
        // boolean, so it is not shown again.
        if (!defaultPrefs.contains("recording_mode")) {
            RecordingModeDialog.RecordingModeListener listener = new RecordingModeDialog.RecordingModeListener() {
                @Override
                public void onModeEnabled() {
                    SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
                    defaultEditor.putBoolean("recording_mode", true);
                    defaultEditor.apply();
                }

                @Override
                public void onModeDisabled() {
                    SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
                    defaultEditor.putBoolean("recording_mode", false);
                    defaultEditor.apply();
                }
            };

            RecordingModeDialog dialog = new RecordingModeDialog(testActivity.this, getApplicationContext(), listener);
            dialog.show();
        }
        saveDiscardLayout = findViewById(R.id.flowSaveDiscard);
        discardButton = findViewById(R.id.discard);
        saveButton = findViewById(R.id.save);

        toggleButton = findViewById(R.id.toggleOnOFF);
        toggleButton.setBackgroundResource(R.drawable.background_record);

        changeMicButton = findViewById(R.id.changeMicrophone);
        micStatusText = findViewById(R.id.mic_status);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        prefs = getApplicationContext().getSharedPreferences("mic_status", MODE_PRIVATE);
        // One editor is created here and reused by every microphone toggle.
        SharedPreferences.Editor editor = prefs.edit();
        int micStatus = prefs.getInt("mic_enable_status", 0);
        chart = findViewById(R.id.lineChart);
        entries = new ArrayList<>();
        dataSet = new BarDataSet(entries, "Sound Data");
        dataSet.setForm(Legend.LegendForm.CIRCLE);
        // The data set, the chart data and the chart share entries, which updateWaveform later
        // changes in place.
        dataSet.T(1f);
        chartData = new BarData(dataSet);
        equalizerIcon = findViewById(R.id.equalizer_icon);
        chart.setHighlightFullBarEnabled(false);

        Description description = new Description();
        description.setText(getString(R.string.sound_visualization));
        chart.setDescription(description);
        toggleButton.setVisibility(View.VISIBLE);
        changeMicButton.setOnClickListener(view -> toggleMicrophone(editor, view));
        ImageView folderIcon = findViewById(R.id.folder_icon);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard only clears the chart and swaps the layouts back; the shown code does
                // not tell the service anything.
                getChart(testActivity.this).setData(null);
                getChart(testActivity.this).invalidate();
                saveDiscardLayout.setVisibility(View.GONE);
                toggleButton.setVisibility(View.VISIBLE);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChart(testActivity.this).setData(null);
                getChart(testActivity.this).invalidate();
                saveDiscardLayout.setVisibility(View.GONE);
                toggleButton.setVisibility(View.VISIBLE);
                // Clearing the chart and restoring the button happen even when no service
                // reference exists; only the save call and its follow-up events need one.
                if (recordService != null) {
                    recordService.saveRecording();
                    PremiumManager.showInterstitial(testActivity.this, 1500);
                    PremiumManager.logEvent("recording_added");
                }
            }
        });
        folderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file list right away when permissions are held; otherwise the same
                // launch runs as the grant callback.
                if (PremiumManager.hasPermissions(testActivity.this, requiredPermissions)) {
                    startActivity(new Intent(testActivity.this, RecordedFiles.class));
                } else {
                    PremiumManager.requestPermissions(testActivity.this, permissionHelper,
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    startActivity(new Intent(testActivity.this, RecordedFiles.class));
                                    return null;
                                }
                            }, null);
                }
            }
        });
        // Applies the stored choice at startup, e.g. a stored 1 turns SCO on, starts it and shows
        // the earphone label, while 0 turns it off and shows the device label.
        if (micStatus == 0) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            micStatusText.setText(R.string.device_s_mic_enabled);
        } else if (micStatus == 1) {
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
            micStatusText.setText(R.string.earphones_s_mic_enabled);
        }
        ImageView settingsIcon = findViewById(R.id.change_mode);
        settingsIcon.setOnClickListener(this::openSettings);
        loudnessIcon = findViewById(R.id.loudness_enhance_icon);
        loudnessIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running check applies only once a service reference exists; with none bound,
                // the effect-support check alone decides.
                if (recordService != null && !recordService.isRunning) {
                    Toast.makeText(testActivity.this, R.string.equalizer_loudness_start_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!UtilsKt.isEffectSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
                    Toast.makeText(testActivity.this, R.string.error_not_support_loudness,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(testActivity.this, LoudnessEnhanceActivity.class);
                // The effect screen gets the service's audio session id so it can attach its
                // effect to that session.
                intent.putExtra("audioSessionID", Record.audioSessionId);
                startActivity(intent);
            }
        });
        equalizerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordService != null && !recordService.isRunning) {
                    Toast.makeText(testActivity.this, R.string.equalizer_loudness_start_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!UtilsKt.isEffectSupported(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
                    Toast.makeText(testActivity.this, R.string.equalizer_loudness_start_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fields are cleared without release before the equalizer screen opens, so
                // stopRecording's release step skips them afterwards.
                equalizer = null;
                bassBoost = null;
                presetReverb = null;
                Intent intent = new Intent(testActivity.this, EqualizerActivity.class);
                intent.putExtra("audioSessionID", Record.audioSessionId);
                startActivity(intent);
            }
        });

        toggleButton.setOnClickListener(view -> onRecordClicked(requiredPermissions, view));


        // A screen recreated while recording rebinds, and onServiceConnected then restores the
        // chart feed and the stop button.
        if (Record.isRecording) {
            Intent serviceIntent = new Intent(getApplicationContext(), Record.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Toggles directly when permissions are held. Otherwise ToggleRecordingCallback runs after the
     * grant and reads Record.isRecording only at that moment.
     */
    private void onRecordClicked(String[] requiredPermissions, View view) {
        if (PremiumManager.hasPermissions(testActivity.this, requiredPermissions)) {
            if (!Record.isRecording) startRecording();
            else stopRecording();
        } else {
            PremiumManager.requestPermissions(testActivity.this, permissionHelper,
                    new ToggleRecordingCallback(this), null);

        }
    }

    /**
     * Returns Unit.INSTANCE to match the Function0<Unit> shape that the SCO controller's connect
     * call expects.
     */
    private Unit onScoConnected() {
        startRecordingService();
        return Unit.INSTANCE;
    }

    /**
     * Draws one bar per byte, with the index as x and the signed byte as height: {0, 64, -10}
     * gives bars at x 0, 1, 2 of heights 0, 64 and -10, so heights range from -128 to 127.
     */
    private void updateWaveform(byte[] audioData) {
        entries.clear();
        for (int i = 0; i < audioData.length; i++) {
            entries.add(new BarEntry(i, audioData[i]));
        }
        // After the shared list is refilled, the data set, the chart data and the chart are each
        // refreshed before the redraw.
        dataSet.R();
        chartData.r();
        chart.q();
        chart.invalidate();
    }

    /**
     * The device mic turns SCO off and starts immediately. The earphone mic first needs SCO to be
     * available off-call, and the service starts only after the controller's connect callback fires.
     */
    private void startRecording() {
        int micStatus = prefs.getInt("mic_enable_status", 0);
        if (micStatus == 0) {
            bluetoothScoController.disconnect(audioManager);
            startRecordingService();
        } else {
            // The earphone path stops here with a toast if SCO cannot be used off-call, so the
            // service never starts.
            if (!audioManager.isBluetoothScoAvailableOffCall()) {
                Toast.makeText(testActivity.this, R.string.external_mic_not_connected, Toast.LENGTH_LONG).show();
                return;
            }
            bluetoothScoController.connect(this, getLifecycle(), audioManager, this::onScoConnected);
        }
    }

    private void startRecordingService() {
        Intent recordIntent = new Intent(getApplicationContext(), Record.class);
        // Started as a foreground service so it keeps running after unbinding, then bound so
        // onServiceConnected can attach the chart.
        startForegroundService(recordIntent);
        testActivity.this.bindService(recordIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Unbinds first if bound, then stops the service, drops SCO, shows save/discard in place of
     * the toggle, resets the button animation to its first frame, and releases any effects still
     * held.
     */
    private void stopRecording() {
        if (serviceConnection != null && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), Record.class);
            // Any exception from stopping the service is swallowed, so the UI reset below still
            // runs.
            stopService(serviceIntent);
        } catch (Exception ignored) {
        }
        bluetoothScoController.disconnect(audioManager);
        saveDiscardLayout.setVisibility(View.VISIBLE);
        toggleButton.setVisibility(View.GONE);
        ((AnimationDrawable) toggleButton.getBackground()).selectDrawable(0);
        ((AnimationDrawable) toggleButton.getBackground()).stop();
        toggleButton.setText(R.string.start);
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
    }

    private void onAudioData(byte[] audioData) {
        runOnUiThread(() -> updateWaveform(audioData));
    }

    /**
     * These static helpers let the nested connection and ToggleRecordingCallback reach this
     * screen's private members.
     */
    static BarChart getChart(testActivity activity) {
        return activity.chart;
    }

    static void startRecordingFromCallback(testActivity activity) {
        activity.startRecording();
    }

    static void stopRecordingFromCallback(testActivity activity) {
        activity.stopRecording();
    }

    static void forwardAudioData(testActivity activity, byte[] audioData) {
        activity.onAudioData(audioData);
    }

    /**
     * The list depends on the API level: on 33 and up it is POST_NOTIFICATIONS, READ_MEDIA_AUDIO
     * and RECORD_AUDIO; on 32 it is READ_EXTERNAL_STORAGE and RECORD_AUDIO; on 29 the write
     * permission is added before RECORD_AUDIO.
     */
    private List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // For Android 12L (API 32) and below this covers reading public storage
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Android 10 and below
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // RECORD_AUDIO is always required
        permissions.add(Manifest.permission.RECORD_AUDIO);

        return permissions;
    }

    /** Unbinds without stopping a running recording, and lets go of this screen's chart. */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        Record.setDataCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a premium change made on the paywall screen shows when the
        // user comes back.
        removeAdsIcon.setVisibility(PremiumManager.isPremium() ? View.GONE : View.VISIBLE);
    }
}
