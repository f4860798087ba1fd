/*
 * Checks the Prometheus text output. Metrics sharing a name fall into one HELP/TYPE block, and
 * rates and timers render their numbers. Serializing with true resets a counter, while serializing
 * with false leaves it alone.
 */
package com.evdaro.common.metrics.reportor.support.prometheus;

import com.evdaro.common.metrics.TestCounter;
import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricRegistries;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.metric.timer.Timer;
import com.evdaro.common.metrics.tag.DefaultTag;
import com.evdaro.common.metrics.tag.DefaultTagList;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrometheusTest {

    @Test
    void oneBlockPerNameWithHelpByResetAndBracesOnlyForTags() {
        // Both series share "http.requests", and the dot comes out as an underscore. The expected
        // text ties the boolean to the HELP wording: true gives "The Duration Count" and false
        // gives "The Total Count".
        TestCounter tagged = new TestCounter(new MetricConfig("http.requests",
                new DefaultTagList(new DefaultTag("code", "200"), new DefaultTag("path", "/a"))), true, 5);
        TestCounter untagged = new TestCounter(new MetricConfig("http.requests", new DefaultTagList()), true, 6);
        TestCounter total = new TestCounter(new MetricConfig("jobs", new DefaultTagList()), false, 9);
        // The untagged series comes after "jobs" in the list yet still lands in the http_requests
        // block, so grouping goes by name, not list order.
        List<MetricItem<?>> items = ImmutableList.of(tagged, total, untagged);

        // Comparing as a set leaves the order of the two blocks unchecked. Labels appear in
        // braces, quoted and comma-separated, only on the tagged series.
        assertEquals(ImmutableSet.of(
                "# HELP http_requests The Duration Count\n"
                        + "# TYPE http_requests gauge\n"
                        + "http_requests{code=\"200\",path=\"/a\"} 5\n"
                        + "http_requests 6\n",
                "# HELP jobs The Total Count\n"
                        + "# TYPE jobs gauge\n"
                        + "jobs 9\n"), ImmutableSet.copyOf(new PrometheusMetricSerde(false).serialize(items)));
        assertEquals(5, tagged.count);

        // The output is ignored here; only the reset side effect is checked, which takes the
        // tagged count from 5 to 0.
        new PrometheusMetricSerde(true).serialize(items);
        assertEquals(0, tagged.count);
    }

    @Test
    void rateGivesItsNumber() {
        // The anonymous subclass turns the counter into a RATE, whose HELP line carries no text
        // after the name.
        TestCounter rate = new TestCounter(new MetricConfig("hits.rate", new DefaultTagList()), false, 7) {
            @Override
            public MetricType getType() {
                return MetricType.RATE;
            }
        };
        assertEquals("# HELP hits_rate\n# TYPE hits_rate gauge\nhits_rate 7\n",
                PrometheusValueSerde.serializeValue("hits.rate", ImmutableList.of(rate)));
    }

    @Test
    void timerGivesSixSamplesInSecondsInTheContext() {
        // Samples of 250 and 750 ms give max 0.75 s, avg (0.25 + 0.75) / 2 = 0.5 and count 2. With
        // only two samples, both percentiles land on 0.75.
        Timer timer = MetricRegistries.timer(new MetricConfig("rpc.call", new DefaultTagList(new DefaultTag("m", "get"))));
        timer.update(250, TimeUnit.MILLISECONDS);
        timer.update(750, TimeUnit.MILLISECONDS);

        String text = new PrometheusMetricContextCreator(new PrometheusMetricSerde(false)).create(ImmutableList.of(timer)).getMetricData();
        String[] lines = text.split("\n");
        assertEquals("# HELP rpc_call_seconds", lines[0]);
        assertEquals("# TYPE rpc_call_seconds summary", lines[1]);
        assertEquals("rpc_call_seconds_max{m=\"get\"} 0.75", lines[2]);
        assertEquals("rpc_call_seconds_p99{m=\"get\"} 0.75", lines[3]);
        assertEquals("rpc_call_seconds_p995{m=\"get\"} 0.75", lines[4]);
        // Only the prefix of the qps line is checked, since its value depends on timing.
        assertTrue(lines[5].startsWith("rpc_call_seconds_qps{m=\"get\"} "));
        assertEquals("rpc_call_seconds_avg{m=\"get\"} 0.5", lines[6]);
        assertEquals("rpc_call_seconds_count{m=\"get\"} 2", lines[7]);
        // split drops trailing empty strings, so the blank line closing the block is checked on
        // the raw text below.
        assertEquals(8, lines.length);
        assertTrue(text.endsWith("\n\n"));
    }
}
