/*
 * Checks MetricRegistries with real timers. One test feeds a timer known durations, checks each
 * figure that peekValue derives, and then checks that getValue starts an empty period. The other
 * test checks three things: equal name and tags reuse a timer, a different tag makes a new timer,
 * and allMetrics keeps registration order. The registry is static and shared, so each test uses
 * its own metric names.
 */
package com.evdaro.common.metrics.metric;

import com.evdaro.common.metrics.metric.timer.DefaultTimer;
import com.evdaro.common.metrics.metric.timer.TimeValue;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.metrics.tag.DefaultTag;
import com.evdaro.common.metrics.tag.DefaultTagList;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricRegistriesTest {

    @Test
    void timerRecordsOnePeriodAndGetValueStartsTheNext() {
        Timer timer = MetricRegistries.timer(new MetricConfig("registry.timer",
                new DefaultTagList(new DefaultTag("k", "v")), 0.5, 0.9));
        assertInstanceOf(DefaultTimer.class, timer);
        for (long duration = 1; duration <= 200; duration++) {
            timer.update(duration, TimeUnit.MILLISECONDS);
        }
        // Two seconds record as 2000 ms, which makes it the max and lifts the average.
        timer.update(2, TimeUnit.SECONDS);

        TimeValue peeked = timer.peekValue();
        assertEquals(2000, peeked.getMax());
        // Sorted durations are 1..200 and then 2000. ceil(0.99*201) = 199 picks 199, and
        // ceil(0.995*201) = 200 picks 200.
        assertEquals(199, peeked.getP99());
        assertEquals(200, peeked.getP995());
        // The sum of 1..200 is 20100; adding 2000 gives 22100, and integer division by 201 gives
        // 109.
        assertEquals((20100 + 2000) / 201, peeked.getAvg());
        assertEquals(201, peeked.getCount());
        assertTrue(peeked.getQps() > 0);
        // For 0.5, ceil(100.5) = 101 picks 101; for 0.9, ceil(180.9) = 181 picks 181.
        assertArrayEquals(new double[]{101, 181}, peeked.getExtraPercentileValues());

        assertEquals(201, timer.getValue().getCount());
        TimeValue next = timer.peekValue();
        // After getValue the list is empty, so every figure falls back to 0.
        assertEquals(0, next.getCount());
        assertEquals(0, next.getMax());
        assertEquals(0.0, next.getQps());
    }

    @Test
    void sameNameAndTagsGiveTheRegisteredTimerInRegistrationOrder() {
        MetricConfig config = new MetricConfig("registry.same", new DefaultTagList(new DefaultTag("a", "1")));
        Timer first = MetricRegistries.timer(config);
        Timer second = MetricRegistries.timer(new MetricConfig("registry.same", new DefaultTagList(new DefaultTag("a", "2"))));

        assertSame(first, MetricRegistries.timer(new MetricConfig("registry.same", new DefaultTagList(new DefaultTag("a", "1")))));
        assertNotSame(first, second);
        // No extra percentiles were given, so both the config and the value hold null.
        assertNull(first.getMetricConfig().getExtraPercentiles());
        assertNull(first.peekValue().getExtraPercentileValues());
        int firstIndex = -1;
        int secondIndex = -1;
        int index = 0;
        for (MetricItem<?> item : MetricRegistries.allMetrics()) {
            firstIndex = item == first ? index : firstIndex;
            secondIndex = item == second ? index : secondIndex;
            index++;
        }
        // The LinkedHashMap keeps insertion order, so the first timer comes before the second.
        assertTrue(firstIndex >= 0 && firstIndex < secondIndex);
    }
}
