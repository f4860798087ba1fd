/*
 * Runs a subclass's report method on a background thread, handing it every metric from
 * MetricRegistries once a minute. start builds a one-thread executor and schedules the task. stop
 * cancels the task and shuts the executor down. Both fields stay null until start has run.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.Metrics;
import com.evdaro.common.metrics.metric.MetricRegistries;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.framework.core.common.concurrent.thread.NamedThreadFactory;

import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScheduledMetricsReporter implements ScheduledMetricsReporter {

    private static final Logger logger = LoggerFactory.getLogger(AbstractScheduledMetricsReporter.class);

    private ScheduledFuture<?> scheduledFuture;

    private ScheduledExecutorService scheduledExecutor;

    /**
     * do start
     */
    @Override
    public void start() {
        NamedThreadFactory factory = new NamedThreadFactory("push_metric");
        this.scheduledExecutor = Metrics.wrap(new ScheduledThreadPoolExecutor(1,
                Metrics.wrap(factory)), factory.getPrefix());

        // random initial delay spreads the pushes of different instances
        final Random random = new Random();
        // The first run waits 0 to 29 seconds, drawn by nextInt(30), then runs repeat every 60
        // seconds. A run that overruns delays the next one, so runs never overlap.
        this.scheduledFuture = scheduledExecutor.scheduleAtFixedRate(() -> {
            // Every Throwable is caught here because ScheduledThreadPoolExecutor never runs a
            // periodic task again once it throws, which would end reporting for good.
            try {
                report(MetricRegistries.allMetrics());
            } catch (Throwable e) {
                logger.error("push metric error!", e);
            }
        }, random.nextInt(30), 60L, TimeUnit.SECONDS);
    }

    /**
     * do stop
     */
    @Override
    public void stop() {
        // The null checks make stop a no-op when start was never called. cancel(true) interrupts a
        // report that is in progress.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
        }
    }

}
