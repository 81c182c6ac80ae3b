/*
 * Converts an audio stream to big-endian signed 16-bit mono at 44.1 kHz and slides a window of
 * bufferSize samples forward by bufferSize minus overlap samples per frame. Each full window goes
 * through JTransforms' real FFT and is reduced to bufferSize/2 magnitudes. Those magnitudes are
 * passed to SignalAnalyser.analyFFT with a copy of the window. After the last whole frame, one
 * call with nulls marks the end of input. Results reach the caller only through the listener set
 * on the analyser, which main prints.
 */
package voice.decoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * The program's start: cuts 16-bit mono PCM at 44.1 kHz into overlapping frames and feeds their
 * spectra to a SignalAnalyser, no faster than the audio's own time.
 */
public class FFTVoiceRecognition {

    /**
     * Receives each utterance's result. On failure the test listener sees indexs as null; on
     * success only the first count entries of indexs are meaningful.
     */
    public interface RecognitionListener {
        void onStartRecognition();

        void onStopRecognition(int recogStatus, int[] indexs, int count);
    }

    SignalAnalyser analyser;

    public FFTVoiceRecognition(SignalAnalyser analyser) {
        this.analyser = analyser;
    }

    /**
     * The code table 15000 + 200·i Hz (i = 0..18) in the band 14800-18800 Hz, FFT size 2048 with
     * overlap 1024.
     */
    static SignalAnalyser createAnalyser() {
        int[] codes = new int[19];
        for (int i = 0; i < codes.length; i++) {
            // i = 0 gives 15000 Hz and i = 18 gives 18600 Hz, both inside the 14800-18800 band
            // below.
            codes[i] = 15000 + 200 * i;
        }
        // Hop is 2048 - 1024 = 1024, so each new frame shares half its samples with the previous
        // one.
        return new SignalAnalyser(codes, 14800, 18800, 2048, 1024);
    }

    public void recognize(AudioInputStream stream) throws IOException, InterruptedException {
        // AudioSystem throws IllegalArgumentException when it cannot convert to this format; main
        // catches that.
        DataInputStream in = new DataInputStream(new BufferedInputStream(AudioSystem.getAudioInputStream(new AudioFormat(44100f, 16, 1, true, true), stream)));
        int bufferSize = analyser.bufferSize;
        int hop = bufferSize - analyser.overlap;
        FloatFFT_1D fft = new FloatFFT_1D(bufferSize);
        float[] samples = new float[bufferSize];
        int filled = 0;
        long samplesRead = 0;
        long start = System.currentTimeMillis();
        try {
            while (true) {
                // The first frame reads all bufferSize samples; later frames start at filled =
                // bufferSize - hop and read only hop new samples.
                for (; filled < bufferSize; filled++, samplesRead++) {
                    // Dividing by 32768 maps shorts to [-1, 1). readShort throws EOFException
                    // mid-frame, so a partial last frame is dropped.
                    samples[filled] = in.readShort() / 32768f;
                }
                // Paces processing to real time. After 2048 samples, 2048*1000/44100 truncates to
                // 46 ms; if less time has passed since start, the loop sleeps the difference.
                long wait = start + (long) (samplesRead * 1000 / analyser.sampleRate) - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                // realForward transforms in place, so it works on a copy and the raw window stays
                // intact for the shift below.
                float[] spectrum = samples.clone();
                fft.realForward(spectrum);
                float[] amplitudes = new float[bufferSize / 2];
                // realForward packs Re[0] at index 0 and Re[n/2] at index 1, so bin 0 is the DC
                // magnitude and the Nyquist term is not kept.
                amplitudes[0] = Math.abs(spectrum[0]);
                for (int k = 1; k < amplitudes.length; k++) {
                    // Bin k stands for k*44100/2048 Hz; for example bin 687 is about 14793 Hz.
                    amplitudes[k] = (float) Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);
                }
                analyser.analyFFT(new AudioData(samples.clone()), amplitudes, bufferSize);
                // Moves the last bufferSize - hop samples to the front. With 2048/1024, samples
                // 1024..2047 become 0..1023.
                System.arraycopy(samples, hop, samples, 0, bufferSize - hop);
                filled = bufferSize - hop;
            }
        } catch (EOFException end) {
            // no whole frame is left
        }
        // Signals end of input. The tests show an utterance still open at the end of the stream is
        // reported after this call.
        analyser.analyFFT(null, null, bufferSize);
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 1) {
            System.err.println("usage: FFTVoiceRecognition <16-bit mono 44.1 kHz WAV file>");
            System.exit(1);
        }
        SignalAnalyser analyser = createAnalyser();
        analyser.setListener(new RecognitionListener() {
            @Override
            public void onStartRecognition() {
                System.out.println("start");
            }

            @Override
            public void onStopRecognition(int recogStatus, int[] indexs, int count) {
                // Only a successful status carries indexes; any other status prints its code.
                if (recogStatus != SignalAnalyser.Recog_Success) {
                    System.out.println("failed: " + recogStatus);
                    return;
                }
                StringBuilder line = new StringBuilder("recognised:");
                for (int i = 0; i < count; i++) {
                    line.append(' ').append(indexs[i]);
                }
                System.out.println(line);
            }
        });
        try {
            // Any InterruptedException from pacing escapes main uncaught.
            new FFTVoiceRecognition(analyser).recognize(AudioSystem.getAudioInputStream(new File(args[0])));
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            System.err.println(args[0] + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
