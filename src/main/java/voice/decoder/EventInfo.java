package voice.decoder;

/**
 * One cached frame: its wall-clock time in milliseconds and its accepted peaks (p2 may be null).
 */
public class EventInfo {
    long timeIdx;
    FreqAmplitude p1, p2;

    public EventInfo(long timeIdx, FreqAmplitude p1, FreqAmplitude p2) {
        this.timeIdx = timeIdx;
        this.p1 = p1;
        this.p2 = p2;
    }
}
