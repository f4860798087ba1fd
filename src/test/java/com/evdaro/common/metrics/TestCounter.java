/*
 * Test counter that exposes a public count. getValue returns the count and, when the counter is
 * built with reset true, zeroes it; peekValue leaves it as it is. This lets tests tell which read
 * a serializer used.
 */
package com.evdaro.common.metrics;

import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.metric.Resettable;

/**
 * A caller's own counter for the tests; getValue starts it again from zero when it resets.
 */
public class TestCounter implements MetricItem<Long>, Resettable {

    private final MetricConfig metricConfig;

    private final boolean reset;

    /**
     * Public so tests can check it directly after a serializer has read it.
     */
    public long count;

    public TestCounter(MetricConfig metricConfig, boolean reset, long count) {
        this.metricConfig = metricConfig;
        this.reset = reset;
        this.count = count;
    }

    @Override
    public MetricConfig getMetricConfig() {
        return metricConfig;
    }

    @Override
    public MetricType getType() {
        return MetricType.COUNTER;
    }

    @Override
    public Long getValue() {
        // With reset true and count 12, getValue returns 12 and leaves 0.
        long value = count;
        if (reset) {
            count = 0;
        }
        return value;
    }

    @Override
    public Long peekValue() {
        return count;
    }

    @Override
    public boolean isReset() {
        return reset;
    }
}
