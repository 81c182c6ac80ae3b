package voice.decoder;

/**
 * One frame in which a track was seen, and the row seen then.
 */
public class FrequencyMatch implements Comparable<FrequencyMatch> {
    long timeIdx;
    int frequency;

    public FrequencyMatch(long timeIdx, int frequency) {
        this.timeIdx = timeIdx;
        this.frequency = frequency;
    }

    @Override
    public int compareTo(FrequencyMatch o) {
        return Long.compare(timeIdx, o.timeIdx);
    }
}
