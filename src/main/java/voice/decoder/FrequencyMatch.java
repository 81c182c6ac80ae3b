/*
 * Orders matches by timeIdx alone, so a TreeSet holds at most one match per frame and drops any
 * later one for that frame.
 */
package voice.decoder;

/**
 * One frame in which a track was seen, and the row seen then.
 */
public class FrequencyMatch implements Comparable<FrequencyMatch> {
    long timeIdx;
    int frequencyY;

    public FrequencyMatch(long timeIdx, int frequencyY) {
        this.timeIdx = timeIdx;
        this.frequencyY = frequencyY;
    }

    @Override
    public int compareTo(FrequencyMatch o) {
        return Long.compare(timeIdx, o.timeIdx);
    }
}
