package com.evdaro.common.metrics.metric.timer;

import com.evdaro.common.metrics.metric.MetricItem;

import java.util.concurrent.TimeUnit;

/**
 * 定时器
 */
public interface Timer extends MetricItem<TimeValue> {

    /**
     * 记录一次耗时
     */
    void update(long duration, TimeUnit unit);
}
