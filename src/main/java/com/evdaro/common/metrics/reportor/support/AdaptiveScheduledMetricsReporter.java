/*
 * Delegates start, stop and report to a ScheduledMetricsReporter extension picked by name from the
 * client.reporter.method setting, with the name none when the setting is absent. The extension is
 * looked up afresh on each call rather than held, so if the setting changes between start and
 * stop, a different extension is selected.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.MetricsResource;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.microkernel.extension.ServiceLoader;

/**
 * 自适应，动态加载插件
 */
public class AdaptiveScheduledMetricsReporter implements ScheduledMetricsReporter {

    private final MetricsResource resource;

    public AdaptiveScheduledMetricsReporter() {
        resource = MetricsResource.getInstance();
    }

    /**
     * do start
     */
    @Override
    public void start() {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.start();
    }

    /**
     * do stop
     */
    @Override
    public void stop() {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.stop();
    }

    /**
     * Loads the extensions and reads the setting again on every call, then passes the resulting
     * name straight to ServiceLoader.get.
     */
    private ScheduledMetricsReporter getScheduledMetricsReporter(){
        ServiceLoader<ScheduledMetricsReporter> serviceLoader = ServiceLoader.load(ScheduledMetricsReporter.class);

        String method = resource.getString(ReportConstants.CLIENT_REPORTER_METHOD, ReportConstants.DEFAULT_METHOD);

        return serviceLoader.get(method);
    }

    /**
     * report metrics
     *
     * @param metricItemIterable
     */
    @Override
    public void report(Iterable<MetricItem<?>> metricItemIterable) {
        ScheduledMetricsReporter reporter = getScheduledMetricsReporter();
        reporter.report(metricItemIterable);
    }
}
