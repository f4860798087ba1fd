/*
 * Writes each metric item as one INFO log line, using a MetricSerde to turn the items into
 * strings. It is registered under its own class and as the "local" scheduled reporter. The
 * no-argument constructor uses DefaultMetricSerde, and the other constructor takes a serializer
 * from the caller.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.collect.MetricSerde;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.microkernel.auto.AutoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AutoService(spi = {LocalLogReporter.class, ScheduledMetricsReporter.class}, name = "local")
public class LocalLogReporter extends AbstractScheduledMetricsReporter {
    private static final Logger logger = LoggerFactory.getLogger(LocalLogReporter.class);
    private final MetricSerde metricSerde;

    /**
     * 无参构造函数，供spi使用
     */
    public LocalLogReporter() {
        this.metricSerde = new DefaultMetricSerde();
    }

    /**
     * 指定序列化工具，供代码调用
     *
     * @param metricSerde MetricSerde
     */
    public LocalLogReporter(MetricSerde metricSerde) {
        this.metricSerde = metricSerde;
    }

    @Override
    public void report(Iterable<MetricItem<?>> metricItemIterable) {
        // Lines are logged in the order the serializer yields them.
        Iterable<String> iterable = metricSerde.serialize(metricItemIterable);
        for (String item : iterable) {
            logger.info("{}", item);
        }
    }
}
