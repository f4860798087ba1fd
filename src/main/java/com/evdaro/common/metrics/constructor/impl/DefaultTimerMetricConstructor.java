/*
 * Default timer factory, registered as the "default" TimerMetricConstructor, which builds a
 * DefaultTimer from the given configuration.
 */
package com.evdaro.common.metrics.constructor.impl;

import com.evdaro.common.metrics.constructor.TimerMetricConstructor;
import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.timer.DefaultTimer;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.microkernel.auto.AutoService;

/**
 * 默认的定时器构造器
 */
@AutoService(spi = TimerMetricConstructor.class, name = "default")
public class DefaultTimerMetricConstructor implements TimerMetricConstructor {
    @Override
    public Timer construct(MetricConfig metricConfig) {
        // A new timer is created on every call, and nothing is cached.
        return new DefaultTimer(metricConfig);
    }
}
