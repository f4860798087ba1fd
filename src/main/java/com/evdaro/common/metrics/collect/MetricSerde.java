/*
 * Turns a sequence of metric items into serialized text strings.
 */
package com.evdaro.common.metrics.collect;

import com.evdaro.common.metrics.metric.MetricItem;

/**
 * 指标序列化
 */
public interface MetricSerde {

    Iterable<String> serialize(Iterable<MetricItem<?>> metricItemIterable);
}
