/*
 * Callback that MicrophoneInput.run calls on the capture thread, once per nonempty read.
 */
package app.noise.ui;

/**
 * Receives each buffer of 16-bit PCM samples that the microphone capture reads.
 */
public interface AudioSamplesListener {
    void onAudioSamples(short[] samples);
}
