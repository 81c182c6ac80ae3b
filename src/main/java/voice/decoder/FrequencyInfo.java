/*
 * Follows one spectrum row across frames. checkFreq picks the nearest accepted peak each frame and
 * extends the track, or ends it. addTime keeps all matches, those within one row, and counters of
 * peak kinds. removeSmallMatch then trims the track's ends to frames near its own row.
 */
package voice.decoder;

import java.util.Set;
import java.util.TreeSet;

/**
 * A track: one pixel row followed from frame to frame. Ordered by frequencyY alone.
 */
public class FrequencyInfo implements Comparable<FrequencyInfo> {
    int frequencyY;
    TreeSet<FrequencyMatch> times = new TreeSet<FrequencyMatch>();// every match
    TreeSet<FrequencyMatch> realTimes = new TreeSet<FrequencyMatch>();// the matches within one row of frequencyY
    int idx, nestedBy, nestReason, endReason;
    boolean isNested;
    /**
     * Counts matches whose peakType is 1, matches whose order is 1, and matches exactly on
     * frequencyY.
     */
    int bigMatchCount, orderMatchCount, preciseFreqCount;

    public FrequencyInfo(int frequencyY) {
        this.frequencyY = frequencyY;
    }

    public FrequencyInfo(int frequencyY, long timeStart, int matchFrequencyY) {
        this(frequencyY);
        addTime(new FrequencyMatch(timeStart, matchFrequencyY));
    }

    /**
     * Records the accepted peak nearest to frequencyY within normalFreqYDistance rows. With none,
     * the track ends with endReason 1.
     */
    public boolean checkFreq(long timeIdx, Set<FreqAmplitude> validFreqs) {
        FreqAmplitude nearest = null;
        for (FreqAmplitude fa : validFreqs) {
            int distance = Math.abs(fa.frequencyY - frequencyY);
            // Amplitude plays no part here. Because of the strict <, the first peak met in set
            // iteration wins a distance tie.
            if (distance <= SignalAnalyser.normalFreqYDistance && (nearest == null || distance < Math.abs(nearest.frequencyY - frequencyY))) {
                nearest = fa;
            }
        }
        if (nearest == null) {
            endReason = 1;
            return false;
        }
        // endReason is set only on failure and never reset here.
        addTime(timeIdx, nearest);
        return true;
    }

    public void addTime(long timeIdx, FreqAmplitude fa) {
        addTime(new FrequencyMatch(timeIdx, fa.frequencyY));
        if (fa.peakType == 1) {
            bigMatchCount++;
        }
        if (fa.order == 1) {
            orderMatchCount++;
        }
    }

    /**
     * Both sets compare by timeIdx alone, so a second match in the same frame is not stored, yet
     * preciseFreqCount still increases.
     */
    public void addTime(FrequencyMatch m) {
        times.add(m);
        if (Math.abs(m.frequencyY - frequencyY) <= 1) {
            realTimes.add(m);
        }
        if (m.frequencyY == frequencyY) {
            preciseFreqCount++;
        }
    }

    public int howLongTime() {
        return times.size();
    }

    public int realHowLongTime() {
        return realTimes.size();
    }

    public double avgMatchDistance() {
        double sum = 0;
        for (FrequencyMatch m : times) {
            sum += Math.abs(m.frequencyY - frequencyY);
        }
        // With no matches this is 0/0, which gives NaN.
        return sum / times.size();
    }

    /**
     * Trims times at both ends to the frames where the track's own row was seen.
     */
    public FrequencyInfo removeSmallMatch() {
        // Matching is by timeIdx, so realTimes ends up holding only frames still present in times.
        realTimes.retainAll(times);
        // Frames 1..6 on rows 904, 903, 901, 904, 899, 896 around 900 leave near-row frames 3 and
        // 5, so frames 3..5 remain.
        while (!times.isEmpty() && !realTimes.contains(times.first())) {
            times.pollFirst();
        }
        while (!times.isEmpty() && !realTimes.contains(times.last())) {
            times.pollLast();
        }
        return this;
    }

    @Override
    public int compareTo(FrequencyInfo o) {
        // Tracks on the same row compare as equal, so a sorted set holds only one of them.
        return frequencyY - o.frequencyY;
    }
}
