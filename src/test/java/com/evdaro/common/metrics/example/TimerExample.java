package com.evdaro.common.metrics.example;

import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricRegistries;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.metrics.reportor.support.DefaultMetricCollector;
import com.evdaro.common.metrics.reportor.support.prometheus.PrometheusMetricSerde;
import com.evdaro.common.metrics.tag.DefaultTag;
import com.evdaro.common.metrics.tag.DefaultTagList;
import com.evdaro.common.microkernel.extension.ServiceLoader;

import java.util.concurrent.TimeUnit;

/**
 * Example: times the durations (milliseconds) given as arguments, prints them as lines and as
 * Prometheus text, then reports once through the reporter that the settings choose.
 */
public class TimerExample {

    public static void main(String[] args) throws InterruptedException {
        Timer timer = MetricRegistries.timer(new MetricConfig("order.create",
                new DefaultTagList(new DefaultTag("service", "order"), new DefaultTag("method", "create")), 0.5));
        for (String arg : args) {
            timer.update(Long.parseLong(arg), TimeUnit.MILLISECONDS);
        }

        System.out.println("-- Prometheus text (peekValue: the period goes on):");
        for (String line : new PrometheusMetricSerde(false).serialize(MetricRegistries.allMetrics())) {
            System.out.print(line);
        }
        System.out.println("-- lines (getValue: a new period starts):");
        for (String line : DefaultMetricCollector.getInstance().collect()) {
            System.out.println(line);
        }

        for (String arg : args) {
            timer.update(Long.parseLong(arg), TimeUnit.MILLISECONDS);
        }
        System.out.println("-- the same durations again, reported through the adaptive reporter:");
        ServiceLoader.load(ScheduledMetricsReporter.class).get("*").report(MetricRegistries.allMetrics());
        // An HTTP push is sent in the background; give it a moment before the program ends.
        Thread.sleep(1000);
    }
}
