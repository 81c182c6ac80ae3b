/*
 * Unit tests for FrequencyInfo's nearest-peak choice, track ending, and trimming.
 */
package voice.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class FrequencyInfoTest {

    @Test
    void checkFreqTakesTheNearestPeakWithinReach() {
        FrequencyInfo fi = new FrequencyInfo(900);
        // Row 898 at distance 2 beats 903 at distance 3 even though 903 is louder.
        assertTrue(fi.checkFreq(1, new HashSet<FreqAmplitude>(Arrays.asList(new FreqAmplitude(903, 9f, 0), new FreqAmplitude(898, 1f, 0), new FreqAmplitude(950, 20f, 0)))));
        assertEquals(898, fi.times.first().frequencyY);
        // A peak one row beyond reach ends the track with endReason 1 and adds no match.
        assertFalse(fi.checkFreq(2, new HashSet<FreqAmplitude>(Arrays.asList(new FreqAmplitude(900 + SignalAnalyser.normalFreqYDistance + 1, 9f, 0)))));
        assertEquals(1, fi.endReason);
        assertEquals(1, fi.howLongTime());
    }

    @Test
    void removeSmallMatchTrimsOffRowMatchesFromBothEnds() {
        FrequencyInfo fi = new FrequencyInfo(900, 1, 904);
        // Adds frames 2..6, each one past the current last frame.
        for (int frequencyY : new int[] {903, 901, 904, 899, 896}) {
            fi.addTime(new FrequencyMatch(fi.times.last().timeIdx + 1, frequencyY));
        }
        fi.removeSmallMatch();
        assertEquals(3, fi.times.first().timeIdx);
        assertEquals(5, fi.times.last().timeIdx);
        assertEquals(3, fi.howLongTime());
    }
}
