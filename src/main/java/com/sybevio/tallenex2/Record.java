/*
 * Records 16-bit mono microphone audio at 44100 Hz as a foreground service, echoes it through an
 * AudioTrack and hands it to a BufferedFileWriter on recording.pcm in the cache folder.
 * onStartCommand builds the audio objects and starts capture, which loops until onDestroy clears
 * isRunning. Both sides lock on the service, so the audio objects are not released in the middle
 * of a read. Other screens reach isRecording, audioSessionId and the data callback through static
 * fields. A bound client can call saveRecording to wrap the PCM in a WAV header.
 */
package com.sybevio.tallenex2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import androidx.lifecycle.LifecycleService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import app.tallenex.BufferedFileWriter;
import app.tallenex.UtilsKt;
import kotlin.Unit;

/**
 * Foreground service that captures the microphone, plays it back live on its own audio session,
 * sends each buffer to the main screen and keeps it in a temp file until saved as WAV.
 */
public class Record extends LifecycleService {
    static final int SAMPLE_RATE = 44100;
    /**
     * Static and volatile, so screens and tests can see whether capture is active without a
     * service reference.
     */
    static volatile boolean isRecording;
    /**
     * Session of the playback track, which the effect screens attach their effects to.
     */
    static int audioSessionId;
    private static volatile Consumer<byte[]> dataCallback;
    volatile boolean isRunning;
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private BufferedFileWriter writer;

    /**
     * Hands the running service itself to clients bound in the same process.
     */
    class LocalBinder extends Binder {
        Record getService() {
            return Record.this;
        }
    }

    static void setDataCallback(Consumer<byte[]> callback) {
        dataCallback = callback;
    }

    /** The folder that saved recordings go to and that RecordedFiles lists. */
    static File recordingsFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                context.getString(R.string.app_name));
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A second start command while capture runs does nothing more.
        if (isRunning) return START_NOT_STICKY;
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("record",
                getString(R.string.recording), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "record")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(getString(R.string.recording)).build();
        startForeground(1, notification);

        // The minimum record buffer size also sets the playback buffer and each read, so capture
        // and echo move in chunks of the same size.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(size).build();
        audioSessionId = audioTrack.getAudioSessionId();
        writer = new BufferedFileWriter(new File(getCacheDir(), "recording.pcm"));
        audioRecord.startRecording();
        audioTrack.play();
        // Set only after both audio objects have started, so the capture loop finds them ready.
        isRecording = isRunning = true;
        UtilsKt.launch(this, active -> {
            capture(size);
            return Unit.INSTANCE;
        });
        return START_NOT_STICKY;
    }

    /** Each buffer read goes to the screen, to the live playback and to the temp file. */
    private void capture(int size) {
        byte[] buffer = new byte[size];
        while (isRunning) {
            synchronized (this) {
                // Rechecked under the lock, because onDestroy may have cleared the flag and
                // released the recorder between the loop test and here.
                if (!isRunning) break;
                int read = audioRecord.read(buffer, 0, size);
                // A read of zero bytes or a negative error code skips this pass and reads again.
                if (read <= 0) continue;
                // Read once into a local, so a callback swapped out concurrently cannot change
                // between the null check and the call.
                Consumer<byte[]> callback = dataCallback;
                // The screen gets its own copy trimmed to the bytes read, because the buffer is
                // reused on the next pass.
                if (callback != null) callback.accept(Arrays.copyOf(buffer, read));
                audioTrack.write(buffer, 0, read);
                writer.write(buffer, 0, read);
            }
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        isRecording = false;
        // Waits for the buffer being read, then frees the audio.
        synchronized (this) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioTrack.stop();
                audioTrack.release();
            }
        }
        super.onDestroy();
    }

    /** Writes what was captured as a WAV file named by date and time. */
    void saveRecording() {
        byte[] pcm = writer.readBytes();
        writer.close();
        File folder = recordingsFolder(this);
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        // The header fields are for mono 16-bit PCM: the RIFF size is 36 plus the data length, the
        // byte rate is 44100 × 2 = 88200 and the block align is 2. For 6 bytes of audio, the RIFF
        // size is 42 and the file is 50 bytes long.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".wav"))) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            // A failed write is printed to the error stream and is not reported to the caller.
            e.printStackTrace();
        }
    }
}
