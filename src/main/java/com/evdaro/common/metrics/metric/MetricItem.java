package com.evdaro.common.metrics.metric;

/**
 * 指标项：一个指标配置及其取值
 */
public interface MetricItem<T> {

    MetricConfig getMetricConfig();

    MetricType getType();

    /**
     * Reads the value; an item that resets starts a new period here.
     */
    T getValue();

    /**
     * Reads the value and resets nothing.
     */
    T peekValue();
}
