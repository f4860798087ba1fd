/*
 * Records each duration in whole milliseconds into a list for the current period. peekValue sorts
 * a copy of that list and derives the max, nearest-rank percentiles, the average, the count and
 * the calls per second since the period began. getValue returns that same snapshot, then swaps in
 * an empty list and a fresh start time. All three are synchronized on the timer, so an update
 * never falls between reading a period and starting the next.
 */
package com.evdaro.common.metrics.metric.timer;

import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 默认的定时器：保存当前周期的耗时，getValue 计算后开始新的周期
 */
public class DefaultTimer implements Timer {

    private final MetricConfig metricConfig;

    private List<Long> durations = new ArrayList<>();

    /**
     * Set when the timer is built and again at each getValue; qps is measured from here.
     */
    private long periodStartNanos = System.nanoTime();

    public DefaultTimer(MetricConfig metricConfig) {
        this.metricConfig = metricConfig;
    }

    @Override
    public MetricConfig getMetricConfig() {
        return metricConfig;
    }

    @Override
    public MetricType getType() {
        return MetricType.TIMER;
    }

    @Override
    public synchronized void update(long duration, TimeUnit unit) {
        // toMillis truncates, so 1500 microseconds records as 1 and anything under a millisecond
        // as 0.
        durations.add(unit.toMillis(duration));
    }

    @Override
    public synchronized TimeValue getValue() {
        TimeValue value = peekValue();
        // The reset runs after the snapshot under the same lock, so no duration is lost between
        // reading and clearing.
        durations = new ArrayList<>();
        periodStartNanos = System.nanoTime();
        return value;
    }

    @Override
    public synchronized TimeValue peekValue() {
        List<Long> sorted = new ArrayList<>(durations);
        Collections.sort(sorted);
        long count = sorted.size();
        long sum = 0;
        for (long duration : sorted) {
            sum += duration;
        }
        // Elapsed seconds of the period; for example, 10 durations over 2.5 s give a qps of 4.
        double seconds = (System.nanoTime() - periodStartNanos) / 1e9;
        // An empty period gives 0 rather than dividing 0 by the elapsed time.
        double qps = count == 0 ? 0 : count / seconds;

        double[] extraPercentiles = metricConfig.getExtraPercentiles();
        double[] extraPercentileValues = null;
        if (extraPercentiles != null) {
            extraPercentileValues = new double[extraPercentiles.length];
            for (int i = 0; i < extraPercentiles.length; i++) {
                extraPercentileValues[i] = percentile(sorted, extraPercentiles[i]);
            }
        }
        // avg uses integer division, so durations 1 and 2 average to 1.
        return new TimeValue(count == 0 ? 0 : sorted.get(sorted.size() - 1), percentile(sorted, 0.99),
                percentile(sorted, 0.995), count == 0 ? 0 : sum / count, qps, count, extraPercentileValues);
    }

    /**
     * Nearest rank: the smallest duration with at least that share of the durations at or below
     * it; 0 for an empty period.
     */
    private static long percentile(List<Long> sorted, double percentile) {
        if (sorted.isEmpty()) {
            return 0;
        }
        // With 201 durations and 0.99, ceil(198.99) = 199, which picks the 199th smallest;
        // clamping to 1..size keeps a share of 0 or above 1 inside the list.
        int rank = (int) Math.ceil(percentile * sorted.size());
        return sorted.get(Math.min(Math.max(rank, 1), sorted.size()) - 1);
    }
}
