/*
 * Runs the reporters, loaded by name, against a local HTTP server that records the path and body
 * of each request. It covers four cases. The local reporter writes to standard error. The HTTP
 * reporter pushes JSON to the default machine or to per-ldc machines, with retries. The adaptive
 * reporter picks one by setting. start and stop control the scheduling thread. The tests steer the
 * reporters by changing the MapConfig maps in place; after each test the maps are cleared along
 * with env.ldc.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.metrics.TestCounter;
import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.metrics.tag.DefaultTag;
import com.evdaro.common.metrics.tag.DefaultTagList;
import com.evdaro.common.microkernel.extension.ServiceLoader;
import com.evdaro.config.client.conf.support.MapConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReporterTest {

    /**
     * Reporters are looked up below by name: local, http, and * for the adaptive one.
     */
    private static final ServiceLoader<ScheduledMetricsReporter> REPORTERS = ServiceLoader.load(ScheduledMetricsReporter.class);
    private final Map<String, String> pushMachines = MapConfig.get("fd_common_metric", "push_machine.properties").asMap();
    private final Map<String, String> pushHttp = MapConfig.get("fd_common_metric", "push_http_client.properties").asMap();
    private final Map<String, String> base = MapConfig.get("fd_common_metric", "base.properties").asMap();
    private final List<MetricItem<?>> items = ImmutableList.of(
            new TestCounter(new MetricConfig("orders", new DefaultTagList(new DefaultTag("shop", "s1"))), false, 3),
            new TestCounter(new MetricConfig("refunds", new DefaultTagList()), false, 1));

    private HttpServer server;
    private String serverUrl;
    /**
     * volatile because the server's handler thread reads the status that the test thread sets.
     */
    private volatile int status = 200;
    /**
     * Each request the server got, as "path body".
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 takes any free port; serverUrl then uses the port the system picked.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().getPath() + " "
                    + new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // A length of -1 sends the answer with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            // only once answered, so that stopping the server cuts off no answer that a test waited for
            received.add(request);
        });
        server.start();
        serverUrl = "http://localhost:" + server.getAddress().getPort();
        // Every test starts with the default push machine pointing at this server.
        pushMachines.put("default", serverUrl + "/default");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
        pushMachines.clear();
        pushHttp.clear();
        base.clear();
        System.clearProperty("env.ldc");
    }

    /**
     * Swaps System.err for a buffer while the action runs and restores it in finally, so a failing
     * action cannot leave it redirected. It returns what was written as text.
     */
    private static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void localReporterLogsOneInfoLinePerMetric() {
        String log = logged(() -> REPORTERS.get("local").report(items));

        assertTrue(log.contains("INFO " + LocalLogReporter.class.getName() + " - orders|shop=s1|COUNTER|3\n"), log);
        assertTrue(log.contains("INFO " + LocalLogReporter.class.getName() + " - refunds||COUNTER|1\n"), log);
        // Exactly two lines: nothing besides the two metric lines is logged.
        assertEquals(2, log.split("\n").length);
    }

    @Test
    void httpReporterPushesAllMetricsAsOneJsonBodyToTheDefaultMachine() throws Exception {
        REPORTERS.get("http").report(items);

        String request = received.poll(5, TimeUnit.SECONDS);
        assertTrue(request.startsWith("/default {"), request);
        // The body is JSON, so the newlines inside metricData arrive escaped as backslash-n.
        assertTrue(request.contains("\"metricData\":\"orders|shop=s1|COUNTER|3\\nrefunds||COUNTER|1\\n\""), request);
    }

    @Test
    void httpReporterUsesTheLdcMachinesInTurnAndFailsWithNoMachine() throws Exception {
        System.setProperty("env.ldc", "ldc-a");
        // Two machines for the ldc named by env.ldc, separated by a comma and a space.
        pushMachines.put("ldc-a", serverUrl + "/a, " + serverUrl + "/b");
        ScheduledMetricsReporter reporter = REPORTERS.get("http");
        reporter.report(items);
        reporter.report(items);
        // The comparison uses a set, so the test checks only that two reports reach both machines,
        // not in which order.
        assertEquals(ImmutableSet.of("/a", "/b"), ImmutableSet.of(
                received.poll(5, TimeUnit.SECONDS).split(" ")[0], received.poll(5, TimeUnit.SECONDS).split(" ")[0]));

        // An empty machine list for the ldc falls back to the default machine.
        pushMachines.put("ldc-a", "");
        reporter.report(items);
        assertTrue(received.poll(5, TimeUnit.SECONDS).startsWith("/default "));

        pushMachines.remove("default");
        // With neither an ldc machine nor a default one, report throws IllegalStateException in
        // the calling thread.
        assertThrows(IllegalStateException.class, () -> reporter.report(items));
    }

    @Test
    void httpReporterRetriesANon200AnswerUpToMaxRetry() throws Exception {
        status = 500;
        // One retry means a 500 answer leads to exactly two requests, and no third arrives within
        // a second.
        pushHttp.put("max.request.retry", "1");
        REPORTERS.get("http").report(items);

        assertTrue(received.poll(5, TimeUnit.SECONDS).startsWith("/default "));
        assertTrue(received.poll(5, TimeUnit.SECONDS).startsWith("/default "));
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void adaptiveReporterFollowsTheSettingAndDefaultsToTheLocalLog() throws Exception {
        ScheduledMetricsReporter adaptive = REPORTERS.get("*");
        // Without the setting, the adaptive reporter logs locally and sends nothing to the server.
        base.remove("client.reporter.method");
        assertTrue(logged(() -> adaptive.report(items)).contains(LocalLogReporter.class.getName() + " - refunds||COUNTER|1"));
        assertTrue(received.isEmpty());

        base.put("client.reporter.method", "http");
        // With http chosen, nothing goes to standard error and the push reaches the server.
        assertEquals("", logged(() -> adaptive.report(items)));
        String request = received.poll(5, TimeUnit.SECONDS);
        assertTrue(request.contains("refunds||COUNTER|1"), request);
    }

    @Test
    void startSchedulesReportsOnItsOwnThreadAndStopEndsIt() throws Exception {
        // Scheduling threads are found by the push_metric- name prefix.
        Supplier<Boolean> running = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("push_metric-") && thread.isAlive());
        // with no push machine, a push that starts at once fails before it sends anything
        pushMachines.clear();
        for (ScheduledMetricsReporter reporter : ImmutableList.of(new LocalLogReporter(), new HTTPScheduledMetricsReporter())) {
            // stop before start must not fail and leaves no thread running.
            reporter.stop();
            assertFalse(running.get());

            reporter.start();
            assertTrue(running.get());
            reporter.stop();
            // The thread may take a while to end after stop, so the test polls up to 50 times at
            // 100 ms, about five seconds.
            for (int i = 0; i < 50 && running.get(); i++) {
                Thread.sleep(100);
            }
            assertFalse(running.get());
        }
    }
}
