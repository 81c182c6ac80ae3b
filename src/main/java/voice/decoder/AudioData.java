/*
 * A plain holder for one frame's samples. FFTVoiceRecognition passes a fresh copy for every frame,
 * so a later window shift never changes it.
 */
package voice.decoder;

/**
 * The block of samples whose spectrum is handed to SignalAnalyser.analyFFT beside it.
 */
public class AudioData {
    float[] samples;

    public AudioData(float[] samples) {
        this.samples = samples;
    }
}
