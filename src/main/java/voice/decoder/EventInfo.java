/*
 * Pairs a frame time with up to two peaks. All fields are package-private and set only in the
 * constructor.
 */
package voice.decoder;

/**
 * One cached frame: its wall-clock time in milliseconds and its accepted peaks (p2 may be null).
 */
public class EventInfo {
    long time;
    FreqAmplitude p1, p2;

    public EventInfo(long time, FreqAmplitude p1, FreqAmplitude p2) {
        this.time = time;
        this.p1 = p1;
        this.p2 = p2;
    }
}
