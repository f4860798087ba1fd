/*
 * Serializes metric items by grouping them on the metric name in each item's config and rendering
 * each group as one text block through PrometheusValueSerde. The grouping uses a default
 * groupingBy map, so block order does not follow input order, while items inside a group keep
 * their encounter order.
 */
package com.evdaro.common.metrics.reportor.support.prometheus;

import com.evdaro.common.metrics.collect.MetricSerde;
import com.evdaro.common.metrics.metric.MetricItem;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class PrometheusMetricSerde implements MetricSerde {

    /**
     * True routes groups to serializeValue and false routes them to serializePeekValue. These
     * differ in whether counters and timers read getValue or peekValue.
     */
    public final boolean reset;

    public PrometheusMetricSerde(boolean reset) {
        this.reset = reset;
    }

    @Override
    public Iterable<String> serialize(Iterable<MetricItem<?>> metricItemIterable) {
        //group metric items by metric name
        return StreamSupport
                .stream(
                        metricItemIterable.spliterator(), false)
                .collect(
                        Collectors.groupingBy(val -> val.getMetricConfig().getMetricName())
                )
                .entrySet().stream()
                .map(entry -> {
                    if (reset) {
                        return PrometheusValueSerde.serializeValue(entry.getKey(), entry.getValue());
                    }
                    return PrometheusValueSerde.serializePeekValue(entry.getKey(), entry.getValue());
                })
                .collect(Collectors.toList());
    }
}
