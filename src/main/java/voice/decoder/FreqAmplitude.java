/*
 * Carries one row's amplitude plus the labels the analyser sets. FrequencyInfo.addTime counts
 * matches whose peakType or order is 1.
 */
package voice.decoder;

/**
 * One pixel row of one frame.
 */
public class FreqAmplitude {
    int frequencyY;
    float amplitude;
    int amplitudeColor;
    int peakType;// 1: the strongest row, with no rival above half of it; 2: a peak with a rival
    int order;// 1: the strongest, 2: the second or third
    float relative;

    public FreqAmplitude(int frequencyY, float amplitude, int amplitudeColor) {
        this.frequencyY = frequencyY;
        this.amplitude = amplitude;
        this.amplitudeColor = amplitudeColor;
    }
}
