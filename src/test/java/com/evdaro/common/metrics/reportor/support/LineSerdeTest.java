/*
 * Checks the serializers of this package and the context creator. It covers the value format for
 * timers and for other items, the name|tags|type|value line format, and which line serializer
 * resets an item. It also covers the EMPTY substitution, the collector over the shared registry,
 * and a report context filled from system properties and the runtime.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.TestCounter;
import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricRegistries;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.metric.timer.TimeValue;
import com.evdaro.common.metrics.reportor.MetricsReporterContext;
import com.evdaro.common.metrics.tag.DefaultTag;
import com.evdaro.common.metrics.tag.DefaultTagList;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LineSerdeTest {

    private static final MetricConfig TIMER_CONFIG = new MetricConfig("rpc.call", new DefaultTagList());

    /**
     * A timer item with fixed figures, so the written fields can be checked one by one.
     */
    private static MetricItem<TimeValue> fixedTimer(MetricType type, double[] extraPercentileValues) {
        // max 300, p99 250, p995 280, avg 150, qps 2.5, count 4. All differ, so a misplaced field
        // shows in the text.
        TimeValue value = new TimeValue(300, 250, 280, 150, 2.5, 4, extraPercentileValues);
        // getValue and peekValue return the same object, so either read gives the same figures.
        return new MetricItem<TimeValue>() {
            public MetricConfig getMetricConfig() {
                return TIMER_CONFIG;
            }

            public MetricType getType() {
                return type;
            }

            public TimeValue getValue() {
                return value;
            }

            public TimeValue peekValue() {
                return value;
            }
        };
    }

    @Test
    void valueSerdesWriteTimerFieldsThenExtraPercentilesAndOtherTypesByToString() {
        MetricItem<TimeValue> withExtras = fixedTimer(MetricType.TIMER, new double[]{120.0, 200.0});
        MetricItem<TimeValue> plain = fixedTimer(MetricType.TIMER, null);
        TestCounter counter = new TestCounter(TIMER_CONFIG, false, 7);

        // The order follows MetricType.TIMER: MAX, P99, P995, QPS, AVG, COUNT, each as a double,
        // then the extra percentiles. So qps 2.5 comes before avg 150.
        assertEquals("300.0,250.0,280.0,2.5,150.0,4.0,120.0,200.0", ValueSerde.serialize(withExtras));
        // Without extra percentiles, only the six fields appear.
        assertEquals("300.0,250.0,280.0,2.5,150.0,4.0", ValueSerde.serializePeek(plain));
        // A counter's Long 7 is written as 7, not 7.0.
        assertEquals("7", ValueSerde.serialize(counter));
        // The class of the same name in the parent package must give identical text.
        assertEquals("300.0,250.0,280.0,2.5,150.0,4.0,120.0,200.0", com.evdaro.common.metrics.ValueSerde.serialize(withExtras));
        assertEquals("300.0,250.0,280.0,2.5,150.0,4.0", com.evdaro.common.metrics.ValueSerde.serializePeek(plain));
        assertEquals("7", com.evdaro.common.metrics.ValueSerde.serialize(counter));
        // A null metric type is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ValueSerde.serialize(fixedTimer(null, null)));
    }

    @Test
    void linesKeepTagOrderAndHttpSerdeReadsWithoutReset() {
        TestCounter counter = new TestCounter(new MetricConfig("qps",
                new DefaultTagList(new DefaultTag("zone", "b"), new DefaultTag("host", "a"))), true, 12);
        List<MetricItem<?>> items = Collections.singletonList(counter);

        // Tags keep the given order, zone before host, without sorting. HttpRequestMetricSerde
        // leaves the resetting counter at 12.
        assertEquals("qps|zone=b,host=a|COUNTER|12", Iterables.getOnlyElement(HttpRequestMetricSerde.getInstance().serialize(items)));
        assertEquals(12, counter.count);
        assertEquals("qps|zone=b,host=a|COUNTER|12", Iterables.getOnlyElement(new DefaultMetricSerde().serialize(items)));
        // DefaultMetricSerde reads in a way that zeroes a counter built with reset true.
        assertEquals(0, counter.count);
    }

    @Test
    void emptyNameAndTagValueBecomeEmpty() {
        // An empty name and a null tag value both become EMPTY in the line.
        TestCounter counter = new TestCounter(new MetricConfig("", new DefaultTagList(new DefaultTag("host", null))), false, 3);

        assertEquals("EMPTY|host=EMPTY|COUNTER|3",
                Iterables.getOnlyElement(new DefaultMetricSerde().serialize(ImmutableList.of(counter))));
    }

    @Test
    void collectorGivesALineForEveryRegisteredMetric() {
        // The registry is static, so metrics from other tests may appear too. This test checks
        // only that these two lines exist and in which order.
        MetricRegistries.register(new TestCounter(new MetricConfig("collected.one", new DefaultTagList()), false, 1));
        MetricRegistries.register(new TestCounter(new MetricConfig("collected.two", new DefaultTagList()), false, 2));

        List<String> lines = ImmutableList.copyOf(DefaultMetricCollector.getInstance().collect());
        // An empty tag list leaves nothing between the two bars.
        assertTrue(lines.indexOf("collected.one||COUNTER|1") >= 0);
        assertTrue(lines.indexOf("collected.one||COUNTER|1") < lines.indexOf("collected.two||COUNTER|2"));
    }

    @Test
    void contextCarriesTheApplicationHostAndMetricText() {
        // System properties are global to the JVM, so the finally block clears them again.
        System.setProperty("app.name", "orders");
        System.setProperty("app.port", "8080");
        System.setProperty("server.clientIP", "127.0.0.1");
        System.setProperty("server.hostname", "host-1");
        System.setProperty("env.profile", "test");
        System.setProperty("ENV_LGROUP", "group-a");
        try {
            long before = System.currentTimeMillis();
            MetricsReporterContext context = new DefaultMetricContextCreator().create(ImmutableList.of(
                    new TestCounter(new MetricConfig("a", new DefaultTagList()), false, 1),
                    new TestCounter(new MetricConfig("b", new DefaultTagList()), false, 2)));

            assertEquals("orders", context.getAppName());
            assertEquals(8080, context.getPort());
            assertEquals("127.0.0.1", context.getIp());
            assertEquals("host-1", context.getHost());
            assertEquals("test", context.getProfile());
            assertEquals("group-a", context.getLogicallyGroup());
            // Each item's line ends with a newline, the last one included.
            assertEquals("a||COUNTER|1\nb||COUNTER|2\n", context.getMetricData());
            // The expected pid is the part of the runtime MXBean name before the @.
            assertEquals(ManagementFactory.getRuntimeMXBean().getName().split("@")[0], String.valueOf(context.getPid()));
            assertTrue(context.getTimestamp() >= before);
            assertEquals(1, context.getVersion());
        } finally {
            for (String key : new String[]{"app.name", "app.port", "server.clientIP", "server.hostname", "env.profile", "ENV_LGROUP"}) {
                System.clearProperty(key);
            }
        }
    }
}
