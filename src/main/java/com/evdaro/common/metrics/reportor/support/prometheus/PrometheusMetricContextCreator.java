/*
 * Builds one MetricsReporterContext for a batch of metric items. The application name and port
 * come from the application info, and the IP, host, profile and logical group come from the
 * environment resource. The injected MetricSerde turns the items into text blocks, which are
 * joined into a single metric payload. The process id, current time and a fixed version of 1 are
 * then stamped on. create delegates to buildReportContext, which reaches the serde through the
 * protected toMetricsString and toIterableString methods.
 */
package com.evdaro.common.metrics.reportor.support.prometheus;

import com.evdaro.common.metrics.collect.MetricSerde;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.MetricContextCreator;
import com.evdaro.common.metrics.reportor.MetricsReporterContext;
import com.evdaro.framework.core.common.utils.EnvUtils;
import com.evdaro.framework.core.common.utils.SystemUtils;
import com.evdaro.framework.core.domain.ApplicationInfo;
import com.evdaro.framework.core.service.resource.EnvironmentResource;

public class PrometheusMetricContextCreator implements MetricContextCreator {

    /**
     * Decides the text format and value-reading behaviour of every payload this creator builds,
     * because toIterableString passes all items straight to it.
     */
    private final MetricSerde metricSerde;

    public PrometheusMetricContextCreator(MetricSerde metricSerde) {
        this.metricSerde = metricSerde;
    }

    @Override
    public MetricsReporterContext create(Iterable<MetricItem<?>> metricItemIterable) {
        return buildReportContext(metricItemIterable);
    }

    private MetricsReporterContext buildReportContext(Iterable<MetricItem<?>> metricItemIterable) {
        MetricsReporterContext context = new MetricsReporterContext();
        EnvironmentResource environmentResource = EnvUtils.getEnvironmentResource();
        ApplicationInfo applicationInfo = environmentResource.getApplicationInfo();
        context.setAppName(applicationInfo.getName());
        // IP, host and logical group are read as plain string properties under these exact keys,
        // so renaming a key silently changes what the context carries.
        context.setIp(environmentResource.getString("server.clientIP"));
        context.setHost(environmentResource.getString("server.hostname"));
        context.setProfile(environmentResource.getActiveProfile());
        context.setLogicallyGroup(environmentResource.getString("ENV_LGROUP"));
        context.setPort(applicationInfo.getPort());

        context.setMetricData(toMetricsString(metricItemIterable));

        context.setPid(SystemUtils.getPid());
        // The timestamp is taken after serialization, so it marks when the payload was finished
        // rather than when building began.
        context.setTimestamp(System.currentTimeMillis());
        context.setVersion((byte) 1);

        return context;
    }

    /**
     * Each serialized block is appended with its own trailing "\n". PrometheusValueSerde blocks
     * already end in "\n", so blocks "a\n" and "b\n" become "a\n\nb\n\n", with a blank line
     * between metrics. An empty iterable gives "".
     */
    protected String toMetricsString(Iterable<MetricItem<?>> metricItemIterable) {
        Iterable<String> stringIterable = toIterableString(metricItemIterable);
        StringBuilder result = new StringBuilder();
        for (String s : stringIterable) {
            result.append(s).append("\n");
        }
        return result.toString();
    }

    /**
     * Serializes the metric items with the configured serde.
     *
     * @param metricItemIterable metric items to serialize
     * @return the serialized text blocks
     */
    protected Iterable<String> toIterableString(Iterable<MetricItem<?>> metricItemIterable) {
        return metricSerde.serialize(metricItemIterable);
    }
}
