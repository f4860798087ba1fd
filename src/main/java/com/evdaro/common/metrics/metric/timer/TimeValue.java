/*
 * Holds one period's timer figures as its creator set them and hands them out through getters or,
 * by ValueType, as a double through resolveValue.
 */
package com.evdaro.common.metrics.metric.timer;

import com.evdaro.common.metrics.metric.gauge.ValueType;

/**
 * 定时器一个周期的统计值；max、p99、p995、avg 以毫秒计
 */
public class TimeValue {

    private final long max;

    private final long p99;

    private final long p995;

    private final long avg;

    /**
     * qps is the only fractional figure, for example 2.5; the others are whole milliseconds or a
     * count.
     */
    private final double qps;

    private final long count;

    /**
     * Null when the config named no extra percentiles; otherwise the values follow the config's
     * percentile order.
     */
    private final double[] extraPercentileValues;

    public TimeValue(long max, long p99, long p995, long avg, double qps, long count, double[] extraPercentileValues) {
        this.max = max;
        this.p99 = p99;
        this.p995 = p995;
        this.avg = avg;
        this.qps = qps;
        this.count = count;
        this.extraPercentileValues = extraPercentileValues;
    }

    public long getMax() {
        return max;
    }

    public long getP99() {
        return p99;
    }

    public long getP995() {
        return p995;
    }

    public long getAvg() {
        return avg;
    }

    public double getQps() {
        return qps;
    }

    public long getCount() {
        return count;
    }

    /**
     * @return the values of the config's extra percentiles in its order, null when it names none
     */
    public double[] getExtraPercentileValues() {
        return extraPercentileValues;
    }

    /**
     * 按字段取值
     */
    public double resolveValue(ValueType valueType) {
        // Longs widen to double, so COUNT 4 reads back as 4.0; the extra percentiles have no
        // ValueType and cannot be reached here. A null valueType throws NullPointerException at
        // the switch.
        switch (valueType) {
            case MAX:
                return max;
            case P99:
                return p99;
            case P995:
                return p995;
            case QPS:
                return qps;
            case AVG:
                return avg;
            case COUNT:
                return count;
            default:
                // Reached only by a ValueType constant that has no case above.
                throw new IllegalArgumentException("unknown value type " + valueType);
        }
    }
}
