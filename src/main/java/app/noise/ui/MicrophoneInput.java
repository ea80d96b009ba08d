/*
 * Capture loop meant for a thread of its own: the owner sets running, runs run() on a thread and
 * clears running to end it, and the public thread field is never set here.
 */
package app.noise.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Reads the microphone as mono 16-bit PCM in 20 ms buffers while running is set, handing each
 * buffer to the listener on this runnable's thread.
 */
public class MicrophoneInput implements Runnable {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 44100 / 50 = 882 samples, so each read covers 20 ms.
     */
    private static final int BUFFER_SAMPLES = SAMPLE_RATE / 50;

    private final AudioSamplesListener listener;

    /**
     * Cleared by the owner to end the capture; run() then stops and releases the recorder.
     */
    public volatile boolean running;

    public Thread thread;

    public MicrophoneInput(AudioSamplesListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int minBufferBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The recorder gets at least 882 × 4 = 3528 bytes, room for two reads of 2-byte samples,
        // or the device minimum if that is larger.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferBytes, BUFFER_SAMPLES * 4));
        short[] buffer = new short[BUFFER_SAMPLES];
        try {
            recorder.startRecording();
            while (running) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    // A full read passes the reused buffer itself, which the next read overwrites;
                    // a short read passes a trimmed copy, and negative error results are skipped.
                    listener.onAudioSamples(read == buffer.length ? buffer : Arrays.copyOf(buffer, read));
                }
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
    }
}
