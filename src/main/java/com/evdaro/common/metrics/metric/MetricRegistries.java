package com.evdaro.common.metrics.metric;

import com.evdaro.common.metrics.constructor.TimerMetricConstructor;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.microkernel.extension.ServiceLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 指标注册中心，按注册顺序保存所有指标
 */
public class MetricRegistries {

    private static final Map<MetricConfig, MetricItem<?>> METRICS = new LinkedHashMap<>();

    private MetricRegistries() {
    }

    /**
     * @return a copy of every registered item, in registration order
     */
    public static synchronized Iterable<MetricItem<?>> allMetrics() {
        return new ArrayList<>(METRICS.values());
    }

    /**
     * 注册调用方自己的指标
     */
    public static synchronized void register(MetricItem<?> metricItem) {
        METRICS.put(metricItem.getMetricConfig(), metricItem);
    }

    /**
     * Builds the timer through the default TimerMetricConstructor extension; the same name and
     * tags give back the timer already registered.
     */
    public static synchronized Timer timer(MetricConfig metricConfig) {
        MetricItem<?> metricItem = METRICS.get(metricConfig);
        if (metricItem == null) {
            metricItem = ServiceLoader.load(TimerMetricConstructor.class).getDefault().construct(metricConfig);
            METRICS.put(metricConfig, metricItem);
        }
        return (Timer) metricItem;
    }
}
