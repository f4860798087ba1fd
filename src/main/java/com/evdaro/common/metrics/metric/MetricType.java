package com.evdaro.common.metrics.metric;

import com.evdaro.common.metrics.metric.gauge.ValueType;

/**
 * 指标类型
 */
public enum MetricType {
    GAUGE,
    COUNTER,
    RATE,
    /**
     * The value types give the order in which the serializers write a timer's fields.
     */
    TIMER(ValueType.MAX, ValueType.P99, ValueType.P995, ValueType.QPS, ValueType.AVG, ValueType.COUNT);

    private final ValueType[] valueTypes;

    MetricType(ValueType... valueTypes) {
        this.valueTypes = valueTypes;
    }

    public ValueType[] getValueTypes() {
        return valueTypes.clone();
    }
}
