/*
 * Extension point that starts and stops scheduled reporting, or reports the given items once.
 */
package com.evdaro.common.metrics.reportor;

import com.evdaro.common.metrics.metric.MetricItem;

/**
 * 定时上报指标的扩展点
 */
public interface ScheduledMetricsReporter {

    void start();

    void stop();

    void report(Iterable<MetricItem<?>> metricItemIterable);
}
