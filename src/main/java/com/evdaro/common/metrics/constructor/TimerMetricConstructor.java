/*
 * Declares the extension point that builds timers from a metric configuration, with "default" as
 * the implementation name used by default.
 */
package com.evdaro.common.metrics.constructor;

import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.microkernel.extension.SPI;

@SPI("default")
public interface TimerMetricConstructor {

    /**
     * 构造定时器
     *
     * @param metricConfig 指标配置
     */
    Timer construct(MetricConfig metricConfig);
}
