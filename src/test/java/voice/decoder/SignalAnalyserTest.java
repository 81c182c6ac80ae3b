/*
 * Builds test audio with a continuous sine and seeded noise, then decodes it through the same path
 * as the program. Expectations cover successful decoding, failure codes, lost or held tones, other
 * code tables, protocol length, quiet-frame calibration, and unit conversions. Every recognize
 * call resets the buffer, so one test can decode several streams in turn.
 */
package voice.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.jupiter.api.Test;

/**
 * Each test makes its audio here, 16-bit mono at 44.1 kHz with noise of 0.01 standard
 * deviation throughout, and decodes it through FFTVoiceRecognition.recognize.
 */
class SignalAnalyserTest {
    /**
     * The code table comes from createAnalyser, so tests and program use the same frequencies.
     */
    private static final int[] CODES = FFTVoiceRecognition.createAnalyser().CODE_FREQUENCY;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * A fixed seed makes the noise, and so each expectation, repeat exactly.
     */
    private final Random random = new Random(7);
    /**
     * Phase carries over between tones and streams, so the sine has no jump at tone boundaries.
     */
    private double phase;

    private SignalAnalyserTest tone(double frequency, double amplitude, double seconds) {
        // A 65 ms tone is 2867 samples, about 2.8 hops of 1024.
        for (long i = Math.round(seconds * 44100); i > 0; i--) {
            phase += 2 * Math.PI * frequency / 44100;
            int sample = (int) Math.round((amplitude * Math.sin(phase) + 0.01 * random.nextGaussian()) * 32767);
            pcm.write(sample >> 8);
            // Writes the high byte first and then the low byte, matching the big-endian format
            // used below.
            pcm.write(sample);
        }
        return this;
    }

    private SignalAnalyserTest noise(double seconds) {
        // With frequency 0 the sine term stays 0, so only noise is written.
        return tone(0, 0, seconds);
    }

    /** 65 ms tones of the table's codes, one after another. */
    private SignalAnalyserTest tones(int[] table, double amplitude, int... codes) {
        for (int code : codes) {
            tone(table[code], amplitude, 0.065);
        }
        return this;
    }

    private SignalAnalyserTest tones(int... codes) {
        return tones(CODES, 0.3, codes);
    }

    /** What the listener heard: "start", then the status and the indexes of each stop. */
    private List<String> recognize(SignalAnalyser analyser) throws Exception {
        final List<String> heard = new ArrayList<String>();
        analyser.setListener(new FFTVoiceRecognition.RecognitionListener() {
            @Override
            public void onStartRecognition() {
                heard.add("start");
            }

            @Override
            public void onStopRecognition(int recogStatus, int[] indexs, int count) {
                // Only the first count indexes are shown; null status arrays print as null.
                heard.add(recogStatus + " " + (indexs == null ? null : Arrays.toString(Arrays.copyOf(indexs, count))));
            }
        });
        byte[] bytes = pcm.toByteArray();
        pcm.reset();
        // Two bytes per sample, so the frame count is bytes.length / 2.
        new FFTVoiceRecognition(analyser).recognize(new AudioInputStream(new ByteArrayInputStream(bytes), new AudioFormat(44100f, 16, 1, true, true), bytes.length / 2));
        return heard;
    }

    private List<String> recognize() throws Exception {
        return recognize(FFTVoiceRecognition.createAnalyser());
    }

    @Test
    void decodesUtterancesOneAfterAnother() throws Exception {
        // The first ends on seven quiet frames, the second at the end of the stream.
        noise(0.3).tones(0, 5, 12, 17, 3, 9, 1, 14, 6, 18).noise(0.3).tones(0, 16, 2, 8, 11, 4, 13, 7, 10, 18).noise(0.1);
        assertEquals(Arrays.asList("start", "0 [0, 5, 12, 17, 3, 9, 1, 14, 6, 18]", "start", "0 [0, 16, 2, 8, 11, 4, 13, 7, 10, 18]"), recognize());
    }

    @Test
    void reportsFailedUtterances() throws Exception {
        // The first utterance lacks the leading 0 and trailing 18 the passing ones carry; the
        // second has only five tones.
        noise(0.3).tones(3, 9, 1, 14, 6, 12, 5, 10, 2, 7).noise(0.3).tones(0, 4, 11, 2, 9).noise(0.3);
        assertEquals(Arrays.asList("start", SignalAnalyser.Recog_NotHeaderOrTail + " null", "start", SignalAnalyser.Recog_NotEnoughSignal + " null"), recognize());
    }

    @Test
    void recoversALostTone() throws Exception {
        // Tone 11 is at 1/25 of the others. Nine clear tones meet a minimum of 8, and 11 is still
        // expected in the result.
        noise(0.3).tones(0, 4).tones(CODES, 0.3 / 25, 11).tones(2, 9, 16, 7, 13, 5, 18).noise(0.3);
        SignalAnalyser analyser = FFTVoiceRecognition.createAnalyser();
        analyser.setMinRegcoSignalCount(8);
        assertEquals(Arrays.asList("start", "0 [0, 4, 11, 2, 9, 16, 7, 13, 5, 18]"), recognize(analyser));
    }

    @Test
    void splitsAHeldTone() throws Exception {
        // The three 4s form one 195 ms tone with no boundary, so the split must come from
        // duration.
        noise(0.3).tones(0, 4, 4, 4, 9, 1, 14, 6, 12, 18).noise(0.3);
        SignalAnalyser analyser = FFTVoiceRecognition.createAnalyser();
        analyser.setMinRegcoSignalCount(8);
        assertEquals(Arrays.asList("start", "0 [0, 4, 4, 4, 9, 1, 14, 6, 12, 18]"), recognize(analyser));
    }

    @Test
    void decodesAnotherCodeTable() throws Exception {
        int[] table = new int[19];
        for (int i = 0; i < table.length; i++) {
            table[i] = 14000 + 250 * i;
        }
        noise(0.3).tones(table, 0.3, 0, 5, 12, 17, 3, 9, 1, 14, 6, 18).noise(0.3);
        SignalAnalyser analyser = FFTVoiceRecognition.createAnalyser();
        // The new table runs from 14000 to 18500 Hz in 250 Hz steps.
        analyser.setFreqs(table);
        assertEquals(Arrays.asList("start", "0 [0, 5, 12, 17, 3, 9, 1, 14, 6, 18]"), recognize(analyser));
    }

    @Test
    void followsTheProtocolLength() throws Exception {
        // The sixth tone is lost, and filled in up to the protocol length.
        noise(0.3).tones(0, 5, 12, 17, 3).tones(CODES, 0.3 / 25, 9).tones(1, 14, 6, 11, 2, 18).noise(0.3).tones(0, 5, 12, 17, 3, 9, 1, 14, 6, 18).noise(0.3);
        SignalAnalyser analyser = FFTVoiceRecognition.createAnalyser();
        // Twelve codes are expected; the first utterance has 11 clear tones out of 12 and meets
        // the minimum of 11, while the second has only 10.
        analyser.setProtocolLength(12);
        analyser.setMinRegcoSignalCount(11);
        assertEquals(Arrays.asList("start", "0 [0, 5, 12, 17, 3, 9, 1, 14, 6, 11, 2, 18]", "start", SignalAnalyser.Recog_NotEnoughSignal + " null"), recognize(analyser));
    }

    @Test
    void calibratesThePeakThresholdOnQuietFrames() throws Exception {
        // After 2 s of noise, tones at 0.012 amplitude, barely above the 0.01 noise, are expected
        // to decode.
        noise(2).tones(CODES, 0.012, 0, 5, 12, 17, 3, 9, 1, 14, 6, 18).noise(0.3);
        assertEquals(Arrays.asList("start", "0 [0, 5, 12, 17, 3, 9, 1, 14, 6, 18]"), recognize());
        // With only 0.33 s of noise first, the same tones are expected to yield nothing, not even
        // a start.
        noise(0.33).tones(CODES, 0.012, 0, 5, 12, 17, 3, 9, 1, 14, 6, 18).noise(0.3);
        assertEquals(Arrays.asList(), recognize());
    }

    @Test
    void convertsFrequencies() {
        SignalAnalyser analyser = FFTVoiceRecognition.createAnalyser();
        // 1374 * 44100 / 4096 is about 14793.2 Hz.
        assertEquals(14793, analyser.binToHz(1374, 44100f, 4096), 1);
        // The expectation puts 16.35 Hz one octave, 1200 cents, above the reference.
        assertEquals(1200, SignalAnalyser.hertzToAbsoluteCent(16.35), 0.5);
        assertThrows(IllegalArgumentException.class, () -> SignalAnalyser.hertzToAbsoluteCent(0));
        // Integer division gives 30310400 / 44100 = 687 and 38502400 / 44100 = 873.
        assertEquals(14800 * 2048 / 44100, analyser.getMinFreqIdx());
        assertEquals(18800 * 2048 / 44100, analyser.getMaxFreqIdx());
    }
}
