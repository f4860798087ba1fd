/*
 * Forwards report, start and stop to a reporter chosen by name from configuration, so callers need
 * not know the backend. It is registered under the name "*" and resolves the target through the
 * ScheduledMetricsReporter service loader. The names "local" and "http" match the registrations of
 * LocalLogReporter and HTTPScheduledMetricsReporter.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.microkernel.auto.AutoService;
import com.evdaro.common.microkernel.extension.ServiceLoader;
import com.evdaro.config.client.conf.support.MapConfig;

import java.util.Map;

@AutoService(spi = ScheduledMetricsReporter.class, name = "*")
public class AdaptiveReporter implements ScheduledMetricsReporter {
    private final Map<String, String> configMap;
    public AdaptiveReporter() {
        // Configuration is loaded once here, and later calls only read this map.
        configMap = MapConfig.get("fd_common_metric", "base.properties").asMap();
    }

    @Override
    public void report(Iterable<MetricItem<?>> metricItemIterable) {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.report(metricItemIterable);
    }

    @Override
    public void start() {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.start();
    }

    @Override
    public void stop() {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.stop();
    }

    /**
     * This field is set with the other field initializers before the constructor body runs, even
     * though it is declared below it.
     */
    private final ServiceLoader<ScheduledMetricsReporter> serviceLoader = ServiceLoader.load(ScheduledMetricsReporter.class);
    /**
     * 自适应后台上报实现
     *
     * @return reporter
     */
    private ScheduledMetricsReporter getScheduledMetricsReporter() {
        // The reporter is looked up again on every call, using "local" when the key is unset.
        return  serviceLoader.get(configMap.getOrDefault(ReportConstants.CLIENT_REPORTER_METHOD, "local"));
    }
}
