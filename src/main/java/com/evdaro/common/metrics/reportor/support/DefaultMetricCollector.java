/*
 * A shared single instance that turns every registered metric into one text line per metric using
 * DefaultMetricSerde. Get it through getInstance, because the constructor is private.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.collect.MetricCollector;
import com.evdaro.common.metrics.collect.MetricSerde;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricRegistries;

/**
 * 默认的指标收集器实现
 */
public class DefaultMetricCollector implements MetricCollector {

    private static final DefaultMetricCollector INSTANCE = new DefaultMetricCollector();

    private MetricSerde metricSerde = new DefaultMetricSerde();

    private DefaultMetricCollector() {
    }

    public static DefaultMetricCollector getInstance() {
        return INSTANCE;
    }

    /**
     * collect metrics
     *
     * @return
     */
    @Override
    public Iterable<String> collect() {
        // The result is a lazy Guava view, so the lines are built when the caller iterates it, and
        // built again on each further iteration.
        Iterable<MetricItem<?>> metricItems = MetricRegistries.allMetrics();
        return metricSerde.serialize(metricItems);
    }

}
