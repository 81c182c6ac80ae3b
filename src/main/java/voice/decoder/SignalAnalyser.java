/*
 * Turns a stream of FFT magnitude frames into a decoded sequence of code-tone indexes. Each
 * analyFFT call folds the bins between minFreqIdx and maxFreqIdx into pixel rows and accepts up to
 * three peaks. It caches the strongest two peaks per frame in idx2Times, then extends or starts
 * tone tracks in checkingFreq and moves finished tracks to signals. When amplitudes is null, or no
 * frame has had a valid peak for maxSignalEventCount frames, the collected signals are ordered and
 * overlapping ones marked nested. The list is then cut between header and tail tones, split or
 * padded towards protocolLength, mapped through CODE_Y and reported to the listener. CODE_Y is
 * built once from the table given to the constructor or setFreqs, so that table must be in place
 * before the first analyFFT call.
 */
package voice.decoder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import voice.LogHelper;

/**
 * One instance keeps state across analyFFT calls for one stream. signals and checkingFreq are
 * cleared only when a recognition pass ends, while timeIdx, idx2Times and the calibrated ratios
 * carry on into later passes.
 */
public class SignalAnalyser {

    /**
     * Orders peaks by ascending amplitude, so first() of a TreeSet built with it is the weakest
     * and last() the strongest.
     */
    private static class FreqAmplitudeComparator implements Comparator<FreqAmplitude> {

        @Override
        public int compare(FreqAmplitude o1, FreqAmplitude o2) {
            double r = o1.amplitude - o2.amplitude;
            if (r > 0) {
                return 1;
            } else if (r == 0) {
                // Equal amplitudes fall back to a hashCode difference, so two distinct peaks of
                // the same strength are not merged into one TreeSet element.
                if (o1 == o2) {
                    return 0;
                } else {
                    return o1.hashCode() - o2.hashCode();
                }
            } else {
                return -1;
            }
        }
    }
    /**
     * The zero point of hertzToAbsoluteCent: passing exactly this frequency yields 0 cents.
     */
    private final static double REF_FREQ = 8.17579892; // 440 / 32.0 / 1.6818;
    /**
     * Divides a natural log to get a base-2 log, one octave per unit.
     */
    private final static double LOG_TWO = Math.log(2);
    FFTVoiceRecognition.RecognitionListener listener;// 识别监听器;
    /**
     * Index 0 is read as the header tone and the last index as the tail tone. The indexes in
     * between are decoded to characters.
     */
    int[] CODE_FREQUENCY = null; // 编码频率表;
    /**
     * Both bounds are overwritten by the constructor and widened by setFreqs.
     */
    int minFrequency = 14800;
    int maxFrequency = 18800;
    int minFreqPixY = 0;// 根据最小频率换算成图像坐标的Y;
    int maxFreqPixY = 0;// 根据最大频率换算成图像坐标的Y;
    /**
     * Filled lazily by initCodeY. getIdxFromFrequency binary-searches it, so the entries from 1 to
     * length-2 must be ascending.
     */
    int[] CODE_Y = null;// 各个频率的图像Y坐标
    private final static char[] CODE_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private final static String CODEBOOK = "0123456789abcdef";
    int totalSignalCount = 0;
    int okSignalCount = 0;
    //以上为业务相关变量;

    List<FrequencyInfo> signals = new ArrayList<FrequencyInfo>();
    /**
     * Membership tests through contains use FrequencyInfo's own ordering, not this class's
     * comparators.
     */
    TreeSet<FrequencyInfo> checkingFreq = new TreeSet<FrequencyInfo>();// 检测中的信号频率的列表;
    List<FrequencyInfo> checkedFreqs = new ArrayList<FrequencyInfo>(20); // 上一次检测后剩在信号的列表;
    /**
     * Incremented before first use, so the first frame is 1. It is also the key into idx2Times.
     */
    long timeIdx = 0;// 时间下标;
    long time = 0;// 当前时间;
    /**
     * Rows cover 50 to 22000 Hz at about 17.6 Hz each, because frequencyToBin divides by 22000
     * rather than by the range width.
     */
    int imageHeight = 1250; // 频率图像的高度;
    /**
     * There is one slot per pixel row. frequencyToBin returns at most 1248, so imageHeight
     * entries suffice. Changing imageHeight later does not resize this array.
     */
    FreqAmplitude[] pixeledAmplitudes = new FreqAmplitude[imageHeight];

    //以下变量取值跟随协议而定;
    protected final static int maxMainMatchCount = 5;// 符合最强信号数条的最大数量;每次检查场景都会加一;
    protected final int maxValidFreqCount = 1;// 有效匹配频率个数，现在只匹配最强的频率;
    /**
     * A track must reach this howLongTime before it is kept in signals.
     */
    protected final int freqCountLong = 3;// 采样数达到这个阈限,此频率有资格作为保留信号参与最终的识别;
    /**
     * A track ending with at least this orderMatchCount goes to checkedFreqs, where it suppresses
     * nearby tracks and peaks for the rest of the frame.
     */
    protected final static int maxShortFreqCount = 2; //有一个强频率，一个弱频率
    /**
     * Two rows at most this far apart, about 88 Hz, are treated as the same tone throughout
     * matching, nesting and decoding.
     */
    protected final static int maxFreqYDistance = 5;
    protected final static int normalFreqYDistance = 4;
    /**
     * In the nesting pass each signal is compared with at most this many following signals.
     */
    protected final static int minPruneSignalEventCount = 4;
    protected final static int maxPruneSignalEventCount = 5;
    /**
     * Serves twice: as the bigMatchCount that triggers a warning log, and as the smallest frame
     * gap that the gap-filling step will fill.
     */
    protected final static int minBigMatchCount = 2;// 重复次数
    /**
     * A pass ends once this many frames go by without a valid peak. With the check at the end of a
     * frame, a last valid frame at 40 ends the pass at frame 47.
     */
    protected final static int maxSignalEventCount = 7;// 中断次数
    //获取到的结果

    public final static int Recog_Success = 0;
    public final static int Recog_NotEnoughSignal = 100;
    public final static int Recog_NotHeaderOrTail = 101;
    public final static int Recog_RecogCountZero = 105;
    //以上为算法相关变量;

    float eventTotalAmplitude = 0;//最近一次检查场景内检到的各频率的总共有效信号强度;
    int protocolLength = 10;// 数据协议长度，即识别到一段完整的数据需要的信号个数;这个值与业务一对一;
    final int duration = 65;// 单个信号的持续时间,ms;
    /**
     * Used by binToHz and the timing estimates. The constructor and setFreqs use a fixed 44100
     * instead when they derive the bin indexes.
     */
    float sampleRate = 44100f;// 采样率;
    /**
     * bufferSize minus overlap is the hop between frames, which sets the frames-per-second
     * estimate during recognition.
     */
    int bufferSize = 0;//每次检查场景FFT的长度
    int overlap = 0;
    /**
     * Integer division: 14800 * 4096 / 44100 gives bin 1374. The scan stops before maxFreqIdx.
     */
    int minFreqIdx = 0;// 由最低频率算出的信号下标;
    int maxFreqIdx = 0;// 由最高频率算出的信号下标;
    /**
     * Only written to the log.
     */
    int pitchDistance = 0;// 信号间的Y坐标距离
    FileOutputStream fos = null;
    /**
     * Once the cache holds this many frames, each new frame evicts the oldest key.
     */
    int maxIdx2TimeCount = 200;// 保留多少个checkFreq调用的缓存数据;
    /**
     * The last frame key evicted from idx2Times, or -1 before any eviction. Keys above it are
     * still cached, which is why comparisons against it guard later lookups.
     */
    long preDelTimeIdx = -1;
    /**
     * Per frame: wall-clock time, strongest peak, and the second peak or null. Later used to
     * backfill new tracks, estimate timing and fill gaps.
     */
    Map<Long, EventInfo> idx2Times = new HashMap<Long, EventInfo>(350);
    StringBuffer sb = new StringBuffer(20480);

    /**
     * The peak-to-average thresholds start at 20 and 28 and are recalibrated once from quiet
     * frames.
     */
    boolean normalAmplitudeTop2AvgInited = false;
    int minNormalAmplitudeCount = 50;
    /**
     * Collects ratios below 12 from consecutive frames. Any frame at 12 or more empties it, so
     * calibration needs 50 quiet frames in a row.
     */
    List<Double> findNormalAmplitudeTop2Avg = new ArrayList<Double>(100);
    double normalAmplitudeTop2Avg = 20;// 正常强弱比
    double minPeakAmplitudeTop2Avg = normalAmplitudeTop2Avg * 1.4;// 最小强弱比，为实际强弱比1.4倍

    /**
     * Frame index, not milliseconds, of the last time a track was moved to signals.
     */
    long preSignalTime = 0;
    /**
     * Frame index of the last frame whose peak-to-average ratio passed minPeakAmplitudeTop2Avg.
     * freqTruncate is measured from it.
     */
    long preValidFreqAmplitudeTime = 0;
    int AudioBufferSize = 512000;
    ByteArrayOutputStream bos = null;

    boolean logErrorSignals = false;
    boolean logEvents = true;

    /**
     * Defaults to protocolLength. setProtocolLength resets it, so call setMinRegcoSignalCount
     * after setProtocolLength to keep a different value.
     */
    int minRegcoSignalCount = protocolLength;
    StringBuffer logBuffer = new StringBuffer();
    /**
     * True between onStartRecognition and the end of the pass. Only then does a failed pass send a
     * failure callback.
     */
    boolean recoging = false;
    Comparator freqAmplitudeComparator = new FreqAmplitudeComparator();
    Comparator freqYComparator = new Comparator<FreqAmplitude>() {
        @Override
        public int compare(FreqAmplitude o1, FreqAmplitude o2) {
            return o1.frequencyY - o2.frequencyY;
        }
    };
    /**
     * Peaks accepted in the current frame, one to three, weakest first.
     */
    TreeSet<FreqAmplitude> validFreqs = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);
    /**
     * The two strongest rows of the frame. They are taken out of the average so that the peaks do
     * not inflate it.
     */
    TreeSet<FreqAmplitude> top2Freqs = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);

    /**
     * Stores the frequency array reference as given. Unlike setFreqs, it does not pad the band by
     * 200 Hz.
     */
    public SignalAnalyser(int[] _frequencies, int _minFrequency, int _maxFrequency, int _bufferSize, int _overlap) {
        CODE_FREQUENCY = _frequencies;
        minFrequency = _minFrequency;
        maxFrequency = _maxFrequency;
        bufferSize = _bufferSize;
        overlap = _overlap;
        minFreqIdx = minFrequency * bufferSize / 44100;
        maxFreqIdx = maxFrequency * bufferSize / 44100;
    }

    /**
     * The bounds only ever widen: the current min and max are compared with the table, then padded
     * by 200 Hz on each call. From 14800 with a lowest tone of 15000, min becomes 14600, and a
     * second call makes it 14400. CODE_Y is not rebuilt here.
     */
    public void setFreqs(int[] _freqs) {
        this.CODE_FREQUENCY = _freqs;
        for (int i = 0; i < _freqs.length; i++) {
            if (_freqs[i] < minFrequency) {
                this.minFrequency = _freqs[i];
            }
            if (_freqs[i] > maxFrequency) {
                this.maxFrequency = _freqs[i];
            }
        }
        minFrequency -= 200;
        maxFrequency += 200;
        minFreqIdx = minFrequency * bufferSize / 44100;
        maxFreqIdx = maxFrequency * bufferSize / 44100;
    }

    public void setMinRegcoSignalCount(int minRegcoSignalCount) {
        this.minRegcoSignalCount = minRegcoSignalCount;
    }

    /**
     * Also resets minRegcoSignalCount to the same value.
     */
    public void setProtocolLength(int protocolLength) {
        this.protocolLength = protocolLength;
        this.minRegcoSignalCount = protocolLength;
    }

    /**
     * Frequency at the centre of an FFT bin: 1374 * 44100 / 4096 is about 14793.3 Hz.
     */
    public double binToHz(final int binIndex, final float sampleRate, final int _fftSize) {
        return (double) (binIndex * sampleRate) / _fftSize;
    }

    /**
     * 每届fft后，通过它处理频率;
     *
     * @param _fftSize
     */
    public void analyFFT(AudioData audioEvent, float[] amplitudes, int _fftSize) {
        // A null amplitudes array marks end of input and skips straight to recognition.
        boolean finished = null == amplitudes;
        // Captured before this frame adds signals, so onStartRecognition fires only in the frame
        // where the count first passes 3.
        boolean hasSignalAtStart = signals.size() > 3;
        boolean hasValidAmplitude = false;
        boolean freqTruncate = false;
        boolean signalTruncate = false;
        if (!finished) {
            if (this.logErrorSignals) {
            }

            timeIdx++;
            long preEventTime = time;
            time = System.currentTimeMillis();
            // After 200 frames, frame 201 evicts key 1, frame 202 evicts key 2, and so on. The
            // cache always holds keys preDelTimeIdx+1 through timeIdx.
            if (idx2Times.size() >= maxIdx2TimeCount) {
                if (preDelTimeIdx < 0) {
                    preDelTimeIdx = 1;
                } else {
                    preDelTimeIdx++;
                }
                idx2Times.remove(preDelTimeIdx);
            }
            double maxAmplitude = 0;
            FreqAmplitude maxFreqAmplitude = null, max2FreqAmplitude = null, max3FreqAmplitude = null;
            // Builds CODE_Y only on the first call.
            initCodeY();

            // Slots are reused across frames, so leftover amplitudes must be cleared before
            // summing.
            Arrays.fill(pixeledAmplitudes, null);

            // Several FFT bins can land on one row. At 4096 points and 44100 Hz, bins are about
            // 10.8 Hz apart against rows of about 17.6 Hz, so their amplitudes are summed per row.
            // Rows rise with bin index, so each row's bins are contiguous and the running maximum
            // ends on the row with the largest total.
            for (int i = minFreqIdx; i < maxFreqIdx && i < amplitudes.length; i++) {
                int pixelY = frequencyToBin(binToHz(i, sampleRate, _fftSize));
                if (pixeledAmplitudes[pixelY] == null) {
                    pixeledAmplitudes[pixelY] = new FreqAmplitude(pixelY, 0.0f, 0);
                }
                pixeledAmplitudes[pixelY].amplitude += amplitudes[i];
                if (maxFreqAmplitude == null || pixeledAmplitudes[pixelY].amplitude > maxFreqAmplitude.amplitude) {
                    maxFreqAmplitude = pixeledAmplitudes[pixelY];
                }
            }

            // The strongest row is tagged as the main peak.
            if (maxFreqAmplitude != null) {
                maxAmplitude = maxFreqAmplitude.amplitude;
                maxFreqAmplitude.amplitudeColor = 255;
                maxFreqAmplitude.peakType = 1;
                maxFreqAmplitude.order = 1;
            }
            hasValidAmplitude = false;

            validFreqs.clear();
            top2Freqs.clear();
            // The band edges are converted to rows each frame. For 14600 to 19000 Hz this gives
            // rows 827 to 1077.
            minFreqPixY = frequencyToBin(minFrequency);
            maxFreqPixY = frequencyToBin(maxFrequency);
            sb.setLength(0);
            eventTotalAmplitude = 0;

            // One pass sums the band and keeps the two strongest rows. It also finds the strongest
            // row lying more than maxFreqYDistance rows from the main peak.
            for (int i = minFreqPixY; i <= maxFreqPixY && i < pixeledAmplitudes.length; i++) {
                if (pixeledAmplitudes[i] != null) {
                    eventTotalAmplitude += pixeledAmplitudes[i].amplitude;
                    // top2Freqs is ordered weakest first, so a stronger row replaces first().
                    if (top2Freqs.size() < 2 || pixeledAmplitudes[i].amplitude > top2Freqs.first().amplitude) {
                        if (top2Freqs.size() >= 2) {
                            top2Freqs.pollFirst();
                        }
                        top2Freqs.add(pixeledAmplitudes[i]);
                    }
                    if (Math.abs(maxFreqAmplitude.frequencyY - pixeledAmplitudes[i].frequencyY) > maxFreqYDistance) {
                        if (max2FreqAmplitude == null || pixeledAmplitudes[i].amplitude > max2FreqAmplitude.amplitude) {
                            max2FreqAmplitude = pixeledAmplitudes[i];
                        }
                    }
                }
            }
            // Needs a populated row more than maxFreqYDistance rows away from the main peak.
            max2FreqAmplitude.peakType = 2;
            max2FreqAmplitude.order = 2;
            // The third peak must lie more than maxFreqYDistance rows from both earlier peaks.
            for (int i = minFreqPixY; i <= maxFreqPixY && i < pixeledAmplitudes.length; i++) {
                if (pixeledAmplitudes[i] != null && Math.abs(maxFreqAmplitude.frequencyY - pixeledAmplitudes[i].frequencyY) > maxFreqYDistance && Math.abs(max2FreqAmplitude.frequencyY - pixeledAmplitudes[i].frequencyY) > maxFreqYDistance) {
                    if (max3FreqAmplitude == null || pixeledAmplitudes[i].amplitude > max3FreqAmplitude.amplitude) {
                        max3FreqAmplitude = pixeledAmplitudes[i];
                    }
                }
            }
            max3FreqAmplitude.peakType = 2;
            max3FreqAmplitude.order = 2;

            // The divisor equals the rows in the band minus the two strongest. Rows 827 to 1077
            // hold 251 rows, giving 249. Empty rows count as zero.
            float avgAmplitude = (eventTotalAmplitude - top2Freqs.first().amplitude - top2Freqs.last().amplitude) / (maxFreqPixY - minFreqPixY - 1);
            double amplitudeTop2Avg = maxAmplitude / avgAmplitude;// 最高强度与平均强度的比

            // A frame counts as valid when its strongest row beats the average by the calibrated
            // minimum ratio. Only valid frames hold off freqTruncate.
            if (amplitudeTop2Avg >= minPeakAmplitudeTop2Avg) {
                hasValidAmplitude = true;
            } else {
                hasValidAmplitude = false;
            }

            // Runs until calibration succeeds. If 50 consecutive ratios average 8,
            // normalAmplitudeTop2Avg becomes 8 and minPeakAmplitudeTop2Avg 11.2, and neither
            // changes afterwards.
            if (!normalAmplitudeTop2AvgInited) {
                if (findNormalAmplitudeTop2Avg.size() >= minNormalAmplitudeCount) {//凑够50个强弱比，设置正常的，最小的强弱比
                    double tempNormalAmplitudeTop2Avg = 0;
                    for (int i = 0; i < findNormalAmplitudeTop2Avg.size(); i++) {
                        tempNormalAmplitudeTop2Avg += findNormalAmplitudeTop2Avg.get(i);
                    }
                    tempNormalAmplitudeTop2Avg = tempNormalAmplitudeTop2Avg / findNormalAmplitudeTop2Avg.size();
                    normalAmplitudeTop2Avg = tempNormalAmplitudeTop2Avg;
                    minPeakAmplitudeTop2Avg = normalAmplitudeTop2Avg * 1.4;
                    normalAmplitudeTop2AvgInited = true;
                } else {
                    if (amplitudeTop2Avg < 12) {
                        findNormalAmplitudeTop2Avg.add(amplitudeTop2Avg);
                    } else {
                        findNormalAmplitudeTop2Avg.clear();
                    }
                }
            }

            // Each peak's strength relative to the main one, or for the main peak relative to the
            // second.
            maxFreqAmplitude.relative = maxFreqAmplitude.amplitude / max2FreqAmplitude.amplitude;
            max2FreqAmplitude.relative = max2FreqAmplitude.amplitude / maxFreqAmplitude.amplitude;
            max3FreqAmplitude.relative = max3FreqAmplitude.amplitude / maxFreqAmplitude.amplitude;

            // Acceptance with average 1 and normal ratio 8: the main peak needs at least 11.2. The
            // second needs at least 8 and more than 0.33 of the main peak. The third needs at
            // least 8, over 0.8 of the second, and the second must exceed 0.7 of the main.
            if (maxFreqAmplitude.amplitude >= avgAmplitude * minPeakAmplitudeTop2Avg) {
                validFreqs.add(maxFreqAmplitude);
                float max2_max = 0;
                if (max2FreqAmplitude.amplitude >= avgAmplitude * normalAmplitudeTop2Avg && (max2_max = (max2FreqAmplitude.amplitude / maxFreqAmplitude.amplitude)) > 0.33) {
                    max2FreqAmplitude.amplitudeColor = 0;
                    if (maxAmplitude > 0) {
                        // The second peak's share of the maximum on a log scale. A share of 0.5
                        // gives ln 1.5 / ln 2 * 255, about 149.
                        max2FreqAmplitude.amplitudeColor = (int) (Math.log1p(max2FreqAmplitude.amplitude / maxAmplitude) / Math.log1p(1.0000001) * 255);
                    }
                    validFreqs.add(max2FreqAmplitude);
                    // Two peaks of similar strength: the main peak is retagged as type 2.
                    if (max2_max > 0.5) {
                        maxFreqAmplitude.peakType = 2;
                    }
                    if (max3FreqAmplitude.amplitude >= avgAmplitude * normalAmplitudeTop2Avg) {
                        float max3_max2 = max3FreqAmplitude.amplitude / max2FreqAmplitude.amplitude;
                        if (max3_max2 > 0.8 && max2_max > 0.7) {
                            validFreqs.add(max3FreqAmplitude);
                        }
                    }
                } else {
                    // A rejected second peak is recorded as null, so idx2Times then holds only the
                    // strongest row for this frame.
                    max2FreqAmplitude = null;
                }
            } else {
                max2FreqAmplitude = null;
            }

            // Cached whether or not a peak passed, so later backfill and gap filling can read any
            // recent frame.
            idx2Times.put(timeIdx, new EventInfo(time, maxFreqAmplitude, max2FreqAmplitude));

            boolean checkingFreqHasSignal = false;
            // Tracks are updated only in frames with an accepted peak. Other frames just advance
            // timeIdx.
            if (validFreqs.size() > 0) {
                checkedFreqs.clear();
                Iterator<FrequencyInfo> itor = checkingFreq.iterator();
                while (itor.hasNext()) {
                    FrequencyInfo fi = itor.next();
                    // A track that checkFreq reports as not continued is closed. It is kept only
                    // if long enough and its last frame is still cached.
                    if (!fi.checkFreq(timeIdx, validFreqs)) {
                        if (fi.howLongTime() >= freqCountLong && fi.times.last().timeIdx > preDelTimeIdx) {
                            preSignalTime = timeIdx;
                            signals.add(fi.removeSmallMatch());
                            if (fi.orderMatchCount >= maxShortFreqCount) {
                                checkedFreqs.add(fi);
                            }
                        }
                        itor.remove();
                    }
                }

                // 移除与己有有频率太接近的频率;
                itor = checkingFreq.iterator();
                while (itor.hasNext()) {
                    FrequencyInfo fi = itor.next();
                    int i = 0;
                    while (i < checkedFreqs.size()) {
                        FrequencyInfo checkedFreq = checkedFreqs.get(i);
                        if (Math.abs(fi.frequencyY - checkedFreq.frequencyY) > maxFreqYDistance) {
                            i++;
                            continue;
                        }
                        fi.endReason = 7;
                        if (fi.howLongTime() >= freqCountLong) {
                            preSignalTime = timeIdx;
                            signals.add(fi.removeSmallMatch());
                        }
                        itor.remove();
                        if (fi.bigMatchCount >= minBigMatchCount) {
                            logBuffer.setLength(0);
                            logBuffer.append("warning:" + checkedFreq.frequencyY + " checked cause " + fi.frequencyY + " removed:");
                            for (FrequencyMatch time : checkedFreq.times) {
                                EventInfo ei = idx2Times.get(time.timeIdx);
                                logBuffer.append(time.timeIdx + "(" + (ei == null ? "" : ei.p1.frequencyY + (ei.p2 == null ? "" : ":" + ei.p2.frequencyY + "=" + String.format("%.1f", ei.p1.amplitude / ei.p2.amplitude))) + "),");
                            }
                            logBuffer.append("->");
                            for (FrequencyMatch time : fi.times) {
                                EventInfo ei = idx2Times.get(time.timeIdx);
                                logBuffer.append(time.timeIdx + "(" + (ei == null ? "" : ei.p1.frequencyY + (ei.p2 == null ? "" : ":" + ei.p2.frequencyY + "=" + String.format("%.1f", ei.p1.amplitude / ei.p2.amplitude))) + "),");
                            }
                            info(logBuffer.toString());
                        }

                        // fi has been removed, so no other checked track needs testing against it.
                        break;
                    }
                    // Reached for every track visited, including one just removed. The flag
                    // records whether any reaches 5 real frames.
                    if (!checkingFreqHasSignal) {
                        checkingFreqHasSignal = fi.realHowLongTime() >= 5;
                    }
                }

                // A reusable probe: only frequencyY is set per peak, to ask checkingFreq whether a
                // track already covers that row.
                FrequencyInfo fi = new FrequencyInfo(0);
                for (FreqAmplitude freq : validFreqs) {
                    fi.frequencyY = freq.frequencyY;
                    boolean freqRemoved = false;
                    // Peaks near a track that just ended strongly are not restarted as new tracks
                    // in this frame.
                    for (int i = 0; i < checkedFreqs.size(); i++) {
                        if (Math.abs(fi.frequencyY - checkedFreqs.get(i).frequencyY) <= maxFreqYDistance) {
                            freqRemoved = true;
                            break;
                        }
                    }
                    if (!freqRemoved) {
                        // A new track is backfilled from the cache. It starts at the earliest
                        // first frame of any cached live track within 4 rows and replays each
                        // cached frame through checkFreq, clearing its history on any miss. If
                        // such a track began at frame 120 and this is frame 125, frames 120 to 124
                        // are replayed.
                        if (!checkingFreq.contains(fi)) {
                            // check a new freq;
                            FrequencyInfo tempFI = new FrequencyInfo(freq.frequencyY);
                            long earliesTime = Long.MAX_VALUE;
                            Iterator<FrequencyInfo> itor2 = checkingFreq.iterator();
                            while (itor2.hasNext()) {
                                FrequencyInfo similarFI = itor2.next();
                                if (Math.abs(similarFI.frequencyY - tempFI.frequencyY) <= 4) {
                                    long firstFITime = similarFI.times.first().timeIdx;
                                    if (firstFITime < earliesTime && firstFITime > preDelTimeIdx) {
                                        earliesTime = firstFITime;
                                    }
                                }
                            }
                            if (earliesTime < Long.MAX_VALUE) {
                                Set<FreqAmplitude> tempValidFreqs = new TreeSet<FreqAmplitude>(freqAmplitudeComparator);

                                // Every key from earliesTime to timeIdx-1 is above preDelTimeIdx,
                                // so each lookup finds an entry.
                                for (long i = earliesTime; i < timeIdx; i++) {
                                    tempValidFreqs.clear();
                                    EventInfo ei = idx2Times.get(i);

                                    tempValidFreqs.add(ei.p1);
                                    if (ei.p2 != null) {
                                        tempValidFreqs.add(ei.p2);
                                    }
                                    boolean valid = tempFI.checkFreq(i, tempValidFreqs);
                                    if (!valid) {
                                        tempFI.times.clear();
                                    }
                                }
                            }
                            // The current frame is added last, after the replayed history.
                            tempFI.addTime(timeIdx, freq);
                            checkingFreq.add(tempFI);
                        }
                    }
                }
            }

            if (!hasValidAmplitude) {
                maxAmplitude = 0;
            } else {
                preValidFreqAmplitudeTime = timeIdx;
            }
            if (!hasSignalAtStart && signals.size() > 3) {
                recoging = true;
                if (listener != null) {
                    listener.onStartRecognition();
                }
            }
            // freqTruncate alone, together with end of input, starts recognition.
            freqTruncate = timeIdx - preValidFreqAmplitudeTime >= maxSignalEventCount;
            signalTruncate = (timeIdx - preSignalTime >= maxSignalEventCount) && (!checkingFreqHasSignal);
        }
        // Tracks still open are flushed if long enough. Here no check is made that they are still
        // cached.
        if (finished || freqTruncate) {
            int recogStatus = Recog_NotEnoughSignal;
            Iterator<FrequencyInfo> itor = checkingFreq.iterator();
            while (itor.hasNext()) {
                FrequencyInfo fi = itor.next();
                if (fi.howLongTime() >= freqCountLong) {
                    signals.add(fi.removeSmallMatch());
                }
            }
            List<FrequencyInfo> validSignals = new ArrayList<FrequencyInfo>(signals.size());
            // Fewer than minRegcoSignalCount signals are discarded without decoding.
            if (signals.size() >= minRegcoSignalCount) {
                info("结束频率检查，开始信号识别:" + (freqTruncate ? "频率被截断" : "信号被截断"));
                // Ascending first frame. Signals starting in the same frame put the higher
                // preciseFreqCount first.
                Collections.sort(signals, new Comparator<FrequencyInfo>() {
                    @Override
                    public int compare(FrequencyInfo o1, FrequencyInfo o2) {
                        int r = (int) (o1.times.first().timeIdx - o2.times.first().timeIdx);
                        if (r == 0) {
                            r = -(o1.preciseFreqCount - o2.preciseFreqCount);
                        }
                        return r;
                    }
                });
                int validFreqCount = 0;
                int signalCount = signals.size();
                // Each signal is compared with up to the next four to mark duplicates as nested.
                // Every signal, nested or not, still goes into validSignals with idx set to its
                // sorted position.
                for (int i = 0; i < signalCount; i++) {
                    FrequencyInfo fi = signals.get(i);
                    int k = 0;
                    for (int j = i + 1; j < signalCount && k < minPruneSignalEventCount; j++, k++) {
                        FrequencyInfo nextFI = signals.get(j);
                        long minTime = Long.max(fi.times.first().timeIdx, nextFI.times.first().timeIdx);
                        long maxTime = Long.min(fi.times.last().timeIdx, nextFI.times.last().timeIdx);
                        long overlapTime = maxTime - minTime;
                        long realOverlapTime = 0;
                        double fiOverlap = 0;
                        double nextFIOverlap = 0;
                        // Signals on nearly the same row are compared over their realTimes spans,
                        // and others over times. The overlap counts frames inclusively.
                        if (Math.abs(fi.frequencyY - nextFI.frequencyY) <= maxFreqYDistance) {
                            minTime = Long.max(fi.realTimes.first().timeIdx, nextFI.realTimes.first().timeIdx);
                            maxTime = Long.min(fi.realTimes.last().timeIdx, nextFI.realTimes.last().timeIdx);
                            overlapTime = (maxTime - minTime);
                            realOverlapTime = overlapTime >= 0 ? overlapTime + 1 : 0;
                            fiOverlap = realOverlapTime / (double) (fi.realTimes.last().timeIdx - fi.realTimes.first().timeIdx + 1);
                            nextFIOverlap = realOverlapTime / (double) (nextFI.realTimes.last().timeIdx - nextFI.realTimes.first().timeIdx + 1);
                        } else {
                            realOverlapTime = overlapTime >= 0 ? overlapTime + 1 : 0;
                            fiOverlap = realOverlapTime / (double) (fi.times.last().timeIdx - fi.times.first().timeIdx + 1);
                            nextFIOverlap = realOverlapTime / (double) (nextFI.times.last().timeIdx - nextFI.times.first().timeIdx + 1);
                        }
                        double maxOverlapValve = 0.5;
                        double minOverlapValve = 0.33;
                        // A signal is nested when at least half of it lies under a neighbour that
                        // is less than half covered and has avgMatchDistance below 3. For frames
                        // 10 to 19 against 15 to 30, the overlap is 5: 0.5 of the first, so it is
                        // nested.
                        if (fiOverlap >= maxOverlapValve && nextFIOverlap < maxOverlapValve && nextFI.avgMatchDistance() < 3) {
                            if (!fi.isNested) {
                                fi.isNested = true;
                                fi.nestedBy = j;
                                fi.nestReason = 1;
                            }
                        } else if (fiOverlap < maxOverlapValve && nextFIOverlap >= maxOverlapValve && fi.avgMatchDistance() < 3) {
                            if (!nextFI.isNested) {
                                nextFI.isNested = true;
                                nextFI.nestedBy = i;
                                nextFI.nestReason = 1;
                            }
                        } else if (fiOverlap >= maxOverlapValve && nextFIOverlap >= maxOverlapValve) {
                            if (fi.bigMatchCount * 100 + fi.orderMatchCount * 10 + fi.preciseFreqCount >= nextFI.bigMatchCount * 100 + nextFI.orderMatchCount * 10 + nextFI.preciseFreqCount && fi.avgMatchDistance() < 3) {
                                if (!nextFI.isNested) {
                                    nextFI.isNested = true;
                                    nextFI.nestedBy = i;
                                    nextFI.nestReason = 2;
                                }
                            } else {
                                if (nextFI.avgMatchDistance() < 3 && !fi.isNested) {
                                    fi.isNested = true;
                                    fi.nestedBy = j;
                                    fi.nestReason = 2;
                                }
                            }
                        }
                    }

                    validSignals.add(fi);
                    fi.idx = validFreqCount;
                    validFreqCount++;
                }
                info("valid signal count:" + validFreqCount);
                double timePerProtocol = protocolLength * duration / 1000.0; // 每组数据所占用的时间;
                // Frames per second from the hop. With 4096 and overlap 2048 this is about 21.5,
                // so one 65 ms tone spans about 1.4 frames.
                double eventPerSecond = sampleRate / (double) (bufferSize - overlap); //每秒钟的采样数;
                double eventPerSignal = (eventPerSecond * duration) / 1000.0; //每个频率占用的采样数;
                double eventPerProtocol = timePerProtocol * eventPerSecond; // 每组数据占用的采样数;
                // Pixel rows of the header tone and the tail tone.
                int header = frequencyToBin(CODE_FREQUENCY[0]);
                int tail = frequencyToBin(CODE_FREQUENCY[this.CODE_FREQUENCY.length - 1]);
                int signalStart = -1, signalEnd = -1;
                // Scanning non-nested signals from the end, the latest header keeps replacing
                // signalStart until a tail after it is found. Tails count only in the later half
                // of the list. With size 12, a header at 1 and a tail at 10 give 1 and 10.
                for (int i = validSignals.size() - 1; i >= 0; i--) {
                    FrequencyInfo fi = validSignals.get(i);
                    if (!fi.isNested) {
                        if ((signalStart < 0 || signalStart >= signalEnd) && Math.abs(fi.frequencyY - header) <= maxFreqYDistance) {
                            signalStart = i;
                        } else if (Math.abs(fi.frequencyY - tail) <= maxFreqYDistance && (i > validSignals.size() / 2)) {
                            signalEnd = i;
                        }
                        if (signalStart >= 0 && signalEnd > 0 && signalStart < signalEnd) {
                            break;
                        }
                    }
                }
                // Fails if neither edge tone was found or they are out of order. With only one
                // found, the list end on the other side is used.
                if ((signalStart < 0 && signalEnd < 0) || (signalStart >= 0 && signalEnd >= 0 && signalStart >= signalEnd)) {
                    info("data error:signalStart:" + signalStart + ",signalEnd:" + signalEnd);
                    recogStatus = Recog_NotHeaderOrTail;
                } else {
                    // A subList view, so the adds and removes below go through to the underlying
                    // list.
                    validSignals = validSignals.subList(signalStart < 0 ? 0 : signalStart, signalEnd < 0 ? validSignals.size() : signalEnd + 1);
                    long lastTimeIdx = validSignals.get(validSignals.size() - 1).times.last().timeIdx;
                    long firstTimeIdx = validSignals.get(0).times.first().timeIdx;
                    double totalEvent = lastTimeIdx - firstTimeIdx + 1;
                    // These lookups are null when either frame has left the cache, and the nominal
                    // eventPerSignal is then kept.
                    EventInfo realLastTime = idx2Times.get(lastTimeIdx);
                    EventInfo realFirstTime = idx2Times.get(firstTimeIdx);
                    double realEventPerSignal = eventPerSignal;
                    if (realLastTime != null && realFirstTime != null && (realLastTime.time > realFirstTime.time) && lastTimeIdx > firstTimeIdx) {
                        // realEventPerSignal = duration / (difference of the EventInfo time
                        // values / difference of frame indexes), using long division. A difference
                        // of 1300 over 20 frames gives 65, so 65 / 65 = 1.0.
                        realEventPerSignal = duration / (double) ((realLastTime.time - realFirstTime.time) / (lastTimeIdx - firstTimeIdx));
                    }
                        info("header:" + header + ",tail:" + tail + ",eventPerSignal:" + eventPerSignal + ",realEventPerSignal:" + realEventPerSignal + ",pitchDistance:" + this.pitchDistance);
                        double needEvent = validSignals.size() * realEventPerSignal;
                        info("event count * realEventPerSignal:" + needEvent + ",actual event count:" + totalEvent + ",signalStart:" + signalStart + ",signalEnd:" + signalEnd);
                        // Too long a span means merged tones. The longest signal is split into
                        // round(span / realEventPerSignal) parts. At 1.0 frame per tone, 14 frames
                        // against 12 signals gives 2 > 1, so a split happens. The loop ends when
                        // the excess is at most one tone or the longest rounds to one part.
                        while ((totalEvent - needEvent) / realEventPerSignal > 1) {
                            long maxFreqTime = 0;
                            int maxFreqIdx = -1;
                            for (int i = 0; i < validSignals.size(); i++) {
                                FrequencyInfo fi = validSignals.get(i);
                                long freqTime = fi.times.last().timeIdx - fi.times.first().timeIdx;
                                if (freqTime > maxFreqTime) {
                                    maxFreqIdx = i;
                                    maxFreqTime = freqTime;
                                }
                            }
                            long freqCount = Math.round(maxFreqTime / realEventPerSignal);
                            if (freqCount <= 1) {
                                break;
                            }
                            FrequencyInfo splitFI = validSignals.get(maxFreqIdx);
                            info(splitFI.frequencyY + " split to:" + freqCount);
                            validSignals.remove(maxFreqIdx);
                            long timeStart = splitFI.times.first().timeIdx;

                            long splitTimeStart = splitFI.times.first().timeIdx;
                            long splitTimeEnd = splitFI.times.last().timeIdx;

                            FrequencyMatch fm = splitFI.times.first();
                            // Part ends fall at equal fractions of the span. For frames 10 to 19
                            // and 3 parts the ends are 13, 16 and 19, so parts are 10-13, 14-16
                            // and 17-19. Every part keeps the original idx.
                            for (int i = 0; i < freqCount; i++) {
                                double dtimeEnd = splitTimeStart + (splitTimeEnd - splitTimeStart) * (i + 1) / (double) freqCount;
                                long timeEnd = (long) dtimeEnd;
                                FrequencyInfo newFI = new FrequencyInfo(splitFI.frequencyY, timeStart, fm.frequencyY);
                                newFI.idx = splitFI.idx;
                                while (splitFI.times.size() > 0 && splitFI.times.first().timeIdx <= timeEnd) {
                                    newFI.addTime(fm = splitFI.times.pollFirst());
                                }
                                validSignals.add(maxFreqIdx + i, newFI);
                                timeStart = timeEnd + 1;
                            }
                            needEvent = validSignals.size() * realEventPerSignal;
                            info("event count * realEventPerSignal:" + needEvent + ",actual event count:" + totalEvent);
                        }
                        boolean shortSignal = true;
                        // While fewer than protocolLength non-nested signals remain, the widest
                        // gap between neighbours still cached is filled, provided it spans at least
                        // minBigMatchCount frames. The new signal is built from the cached frames
                        // in that gap and inserted before the later neighbour.
                        while (shortSignal) {
                            int validSignalCount = 0;
                            long maxShort = 0;
                            int maxShortIdx = -1;
                            int shortPreIdx = -1;
                            int preSignalIdx = -1;
                            for (int i = 0; i < validSignals.size(); i++) {
                                FrequencyInfo fi = validSignals.get(i);
                                FrequencyInfo preFI = null;
                                if (preSignalIdx >= 0) {
                                    preFI = validSignals.get(preSignalIdx);
                                }
                                if (!fi.isNested) {
                                    validSignalCount++;
                                    long shortTime = 0;
                                    // A gap is measured only when the earlier neighbour's last
                                    // frame is at or above preDelTimeIdx. The frames filled start
                                    // after it, so all of them are cached.
                                    if (preFI != null && preFI.times.last().timeIdx >= preDelTimeIdx) {
                                        shortTime = fi.times.first().timeIdx - preFI.times.last().timeIdx;
                                    }
                                    if (shortTime > maxShort) {
                                        maxShort = shortTime;
                                        maxShortIdx = i;
                                        shortPreIdx = preSignalIdx;
                                    }
                                    preSignalIdx = i;
                                }
                            }
                            shortSignal = validSignalCount < protocolLength;
                            if (shortSignal && maxShort >= minBigMatchCount) {
                                FrequencyInfo fi = validSignals.get(maxShortIdx);
                                FrequencyInfo preFI = validSignals.get(shortPreIdx);

                                FrequencyInfo newFI = new FrequencyInfo(fi.frequencyY);
                                newFI.idx = fi.idx;
                                int freqY = 0;
                                // For each gap frame the cached second peak is used if it lies
                                // more than maxFreqYDistance rows from both neighbours, otherwise
                                // such a strongest peak. If neither qualifies the strongest is
                                // kept anyway. The new signal takes the row of the last qualifying
                                // peak, or the later neighbour's row when none qualified.
                                for (long time = preFI.times.last().timeIdx + 1, endTime = fi.times.first().timeIdx; time < endTime; time++) {
                                    EventInfo ei = idx2Times.get(time);
                                    FreqAmplitude valideFA = ei.p1;
                                    if (ei.p2 != null && Math.abs(ei.p2.frequencyY - fi.frequencyY) > maxFreqYDistance && Math.abs(ei.p2.frequencyY - preFI.frequencyY) > maxFreqYDistance) {
                                        valideFA = ei.p2;
                                        freqY = valideFA.frequencyY;
                                    } else if (ei.p1 != null && Math.abs(ei.p1.frequencyY - fi.frequencyY) > maxFreqYDistance && Math.abs(ei.p1.frequencyY - preFI.frequencyY) > maxFreqYDistance) {
                                        valideFA = ei.p1;
                                        freqY = valideFA.frequencyY;
                                    }
                                    newFI.addTime(time, valideFA);
                                }
                                if (freqY > 0) {
                                    newFI.frequencyY = freqY;
                                }
                                info("insert new signal:" + newFI.idx + "(" + newFI.frequencyY + ")");
                                validSignals.add(maxShortIdx, newFI);
                                validSignalCount++;
                                shortSignal = validSignalCount < protocolLength;
                            } else {
                                break;
                            }
                        }
                        // Each non-nested signal is mapped to a code index. indexs collects every
                        // matched index, header and tail included. Only middle indexes produce
                        // characters, and index 17 repeats the previous character. Unmatched rows
                        // log as 'x'.
                        StringBuffer chars = new StringBuffer(30);
                        int[] indexs = new int[validSignals.size()];
                        int indexIdx = 0;
                        char preChar = (char) 0;
                        for (int i = 0; i < validSignals.size(); i++) {
                            FrequencyInfo fi = validSignals.get(i);
                            char c = 0;
                            String y = "   ";
                            if (!fi.isNested) {
                                int idx = getIdxFromFrequency(fi.frequencyY);
                                if (idx >= 0 && idx < CODE_Y.length) {
                                    indexs[indexIdx++] = idx;
                                    if (idx > 0 && idx < CODE_Y.length - 1) {
                                        y = (CODE_Y[idx - 1] + "");
                                        if (idx == 17) {
                                            c = preChar;
                                        } else {
                                            c = CODE_CHAR[idx - 1];
                                        }
                                        preChar = c;
                                    }
                                } else {
                                    c = 'x';
                                }
                                if (c != 0) {
                                    chars.append(c);
                                }
                            }

                            logBuffer.setLength(0);
                            logBuffer.append((fi.idx < 10 ? "0" : "") + fi.idx + ":" + fi.frequencyY + String.format("(end:%d,matchDistance:%.1f)", fi.endReason, fi.avgMatchDistance())
                                    + "(" + y + "->" + c + ")" + ":ok:" + (fi.isNested ? 0 : 1) + "(" + (fi.isNested ? String.format("%2d", fi.nestedBy) : "  ") + ")" + "(" + fi.realHowLongTime() + "," + fi.howLongTime() + "," + fi.bigMatchCount + "," + fi.orderMatchCount + "," + fi.preciseFreqCount + ")" + ":");
                            for (FrequencyMatch time : fi.times) {
                                EventInfo ei = idx2Times.get(time.timeIdx);
                                logBuffer.append(time.timeIdx + "(" + (ei == null ? "" : ei.p1.frequencyY + (ei.p2 == null ? String.format("(%.2f)", ei.p1.amplitude) : ":" + ei.p2.frequencyY + "=" + String.format("%.2f/%.2f=%.2f", ei.p1.amplitude, ei.p2.amplitude, ei.p1.amplitude / ei.p2.amplitude))) + "),");
                            }
                            info(logBuffer.toString());
                        }
                        info("real valid signal count:" + validSignals.size() + ", chars:" + chars);
                        // This branch always reports success once header or tail bounds were
                        // found, whatever was decoded.
                        recogStatus = Recog_Success;
                        if (listener != null && recogStatus == Recog_Success) {
                            listener.onStopRecognition(recogStatus, indexs, indexIdx);
                        }
                }
                // Counts passes that reached decoding, whether or not the edges were found.
                totalSignalCount++;
            } else if (signals.size() > 0) {
                info("not enough signals,all signal discards:" + signals.size());
            }

            // Failure is reported only if onStartRecognition was sent for this pass.
            if (listener != null && recogStatus != Recog_Success && recoging) {
                listener.onStopRecognition(recogStatus, null, 0);
            }
            // Ends the pass. Tracks and signals are dropped, while timeIdx and idx2Times continue
            // so backfill keeps working.
            recoging = false;
            signals.clear();
            checkingFreq.clear();
            if (this.bos != null) {
                bos.reset();
            }
        }
    }

    /**
     * Runs once. pitchDistance assumes at least three code frequencies.
     */
    private void initCodeY() {
        if (this.CODE_Y == null) {
            CODE_Y = new int[CODE_FREQUENCY.length];
            for (int i = 0; i < CODE_FREQUENCY.length; i++) {
                CODE_Y[i] = frequencyToBin(CODE_FREQUENCY[i]);
            }
            pitchDistance = CODE_Y[2] - CODE_Y[1];
        }
    }

    /**
     * Searches CODE_Y[1..length-2] and returns an absolute index. A miss takes the nearer
     * neighbour of the insertion point, ties going left, if it is within maxFreqYDistance rows;
     * otherwise it returns -1. The neighbours can be index 0 or length-1, so near matches may
     * return the header or tail index. Row 1003 between 1000 and 1010 returns the left index.
     */
    private int getIdxFromFrequency(int _pitch) {
        int pos = Arrays.binarySearch(CODE_Y, 1, CODE_Y.length - 1, _pitch);
        if (pos >= 0) {
            return pos;
        }
        int insertPos = -(pos + 1);
        int leftDistance = insertPos == 0 ? 1000 : _pitch - CODE_Y[insertPos - 1];
        int rightDistance = insertPos >= CODE_Y.length ? 1000 : CODE_Y[insertPos] - _pitch;
        if (leftDistance <= rightDistance) {
            if (leftDistance <= maxFreqYDistance) {
                return insertPos - 1;
            } else {
                return -1;
            }
        } else {
            if (rightDistance <= maxFreqYDistance) {
                return insertPos;
            } else {
                return -1;
            }
        }
    }

    protected void info(String _info) {
        LogHelper.i("signalAnalyser", _info);
    }

    /**
     * Sums the rows within 5 of _freqIdx whose amplitude exceeds four times _avgAmplitude,
     * ignoring rows outside the array.
     */
    private float sumFreqRangeAmplitude(FreqAmplitude[] _freqs, int _freqIdx, float _avgAmplitude) {
        float minValideAmplitude = _avgAmplitude * 4;
        float sumFreqRangeRmplitude = 0;
        for (int i = _freqIdx - 5; i <= _freqIdx + 5; i++) {
            if (i >= 0 && i < _freqs.length) {
                FreqAmplitude fa = _freqs[i];
                if (fa != null && fa.amplitude > minValideAmplitude) {
                    sumFreqRangeRmplitude += fa.amplitude;
                }
            }
        }
        return sumFreqRangeRmplitude;
    }

    /**
     * 440 Hz is 53.8 times REF_FREQ, about 5.75 octaves, so it gives about 6900 cents. Zero,
     * negative and NaN input throw.
     */
    public static double hertzToAbsoluteCent(double hertzValue) {
        double pitchInAbsCent = 0;
        if (hertzValue > 0) {
            //  log is log with base e. Use that log(2) is one octave = 12 * 100 cents
            pitchInAbsCent = 1200.0 * Math.log(hertzValue / REF_FREQ) / LOG_TWO;
        } else {
            throw new IllegalArgumentException("Pitch in Hz schould be greater than zero, is " + hertzValue);
        }
        return pitchInAbsCent;
    }

    /**
     * The local bounds hide the fields of the same name. Frequencies at or below 50 Hz, or at or
     * above 22000 Hz, give row 0. 18000 Hz gives 17950 / 22000 * 1250 = 1019.9, so row 1020. The
     * highest possible row is 1248.
     */
    private int frequencyToBin(final double frequency) {
        final double minFrequency = 50.0;
        final double maxFrequency = 22000.0;

        int bin = 0;
        if (frequency != 0 && frequency > minFrequency && frequency < maxFrequency) {
            double binEstimate = (frequency - minFrequency) / maxFrequency * imageHeight;
            bin = (int) binEstimate + 1;
        }

        return bin;
    }

    public int getMinFreqIdx() {
        return minFreqIdx;
    }

    public int getMaxFreqIdx() {
        return this.maxFreqIdx;
    }

    public FFTVoiceRecognition.RecognitionListener getListener() {
        return listener;
    }

    /**
     * Listener callbacks run synchronously inside analyFFT.
     */
    public void setListener(FFTVoiceRecognition.RecognitionListener listener) {
        this.listener = listener;
    }

    public boolean isLogErrorSignals() {
        return logErrorSignals;
    }

    public void setLogErrorSignals(boolean logErrorSignals) {
        this.logErrorSignals = logErrorSignals;
    }
}
