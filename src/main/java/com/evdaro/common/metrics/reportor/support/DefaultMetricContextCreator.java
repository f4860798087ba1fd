/*
 * Builds the MetricsReporterContext a reporter sends. It holds the application's name, port and
 * profile, host data read from the environment, the process id, a timestamp, and all given metrics
 * joined into one text block. The serializer is DefaultMetricSerde unless one is passed in, and
 * the two protected methods let subclasses change how metrics become text.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.MetricContextCreator;
import com.evdaro.common.metrics.reportor.MetricsReporterContext;
import com.evdaro.framework.core.common.utils.EnvUtils;
import com.evdaro.framework.core.common.utils.SystemUtils;
import com.evdaro.framework.core.domain.ApplicationInfo;
import com.evdaro.framework.core.service.resource.EnvironmentResource;

/**
 * 默认的指标上下文信息创建类
 */
public class DefaultMetricContextCreator implements MetricContextCreator {

    private DefaultMetricSerde metricItemSerializer;

    public DefaultMetricContextCreator() {
        metricItemSerializer = new DefaultMetricSerde();
    }

    public DefaultMetricContextCreator(DefaultMetricSerde metricItemSerializer) {
        this.metricItemSerializer = metricItemSerializer;
    }

    /**
     * 创建指标上下文
     *
     * @param metricItemIterable 指标数据
     * @return
     */
    @Override
    public MetricsReporterContext create(Iterable<MetricItem<?>> metricItemIterable) {
        return buildReportContext(metricItemIterable);
    }

    private MetricsReporterContext buildReportContext(Iterable<MetricItem<?>> metricItemIterable) {
        MetricsReporterContext context = new MetricsReporterContext();

        EnvironmentResource environmentResource = EnvUtils.getEnvironmentResource();
        ApplicationInfo applicationInfo = environmentResource.getApplicationInfo();
        context.setAppName(applicationInfo.getName());
        // The ip, host and logical group come from the raw keys server.clientIP, server.hostname
        // and ENV_LGROUP of the environment resource.
        context.setIp(environmentResource.getString("server.clientIP"));
        context.setHost(environmentResource.getString("server.hostname"));
        context.setProfile(environmentResource.getActiveProfile());
        context.setLogicallyGroup(environmentResource.getString("ENV_LGROUP"));
        context.setPort(applicationInfo.getPort());
        context.setMetricData(toMetricsString(metricItemIterable));
        context.setPid(SystemUtils.getPid());
        // The timestamp marks when the context was built, not when the metrics were taken, and the
        // version is always 1 here.
        context.setTimestamp(System.currentTimeMillis());
        context.setVersion((byte) 1);
        return context;
    }

    protected String toMetricsString(Iterable<MetricItem<?>> metricItemIterable) {
        Iterable<String> stringIterable = toIterableString(metricItemIterable);
        StringBuilder result = new StringBuilder();
        // Every line ends with a newline, the last one included. So lines a and b give a\nb\n, and
        // no metrics give an empty string.
        for (String s : stringIterable) {
            result.append(s).append("\n");
        }
        return result.toString();
    }

    protected Iterable<String> toIterableString(Iterable<MetricItem<?>> metricItemIterable) {
        return metricItemSerializer.serialize(metricItemIterable);
    }
}
