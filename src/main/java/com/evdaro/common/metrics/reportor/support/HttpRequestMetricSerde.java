/*
 * A shared single-instance variant of DefaultMetricSerde that writes the same line format. It
 * reads each value through MetricItem.peekValue instead of getValue, via ValueSerde.serializePeek.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.metric.MetricItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestMetricSerde extends DefaultMetricSerde {
    private static final Logger logger = LoggerFactory.getLogger(HttpRequestMetricSerde.class);

    private static final HttpRequestMetricSerde INSTANCE = new HttpRequestMetricSerde();

    private HttpRequestMetricSerde() {
    }

    public static HttpRequestMetricSerde getInstance() {
        return INSTANCE;
    }

    @Override
    protected String serializeValue(MetricItem<?> metricItem) {
        return ValueSerde.serializePeek(metricItem);
    }

}
