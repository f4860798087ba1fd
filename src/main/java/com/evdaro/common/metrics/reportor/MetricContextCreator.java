/*
 * Builds the context for one report from a sequence of metric items.
 */
package com.evdaro.common.metrics.reportor;

import com.evdaro.common.metrics.metric.MetricItem;

/**
 * 创建一次上报的上下文
 */
public interface MetricContextCreator {

    MetricsReporterContext create(Iterable<MetricItem<?>> metricItemIterable);
}
