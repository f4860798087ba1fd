package com.evdaro.common.metrics;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Hooks for what runs the scheduled reports; they hand back what they are given.
 */
public class Metrics {

    public static ThreadFactory wrap(ThreadFactory threadFactory) {
        return threadFactory;
    }

    public static ScheduledExecutorService wrap(ScheduledExecutorService scheduledExecutorService, String name) {
        return scheduledExecutorService;
    }
}
