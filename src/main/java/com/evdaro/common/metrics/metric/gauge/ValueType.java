/*
 * Names the fields of a timer's value that TimeValue resolves.
 */
package com.evdaro.common.metrics.metric.gauge;

/**
 * 定时器取值的各个字段
 */
public enum ValueType {
    MAX, P99, P995, QPS, AVG, COUNT
}
