package com.evdaro.common.metrics.collect;

/**
 * 指标收集器
 */
public interface MetricCollector {

    /**
     * @return every registered metric, serialized
     */
    Iterable<String> collect();
}
