/*
 * Pushes a batch of metrics as one JSON POST to a push machine chosen for the active data center,
 * retrying failed sends. report builds the context, serializes it once and starts an
 * HttpRetryAbleRequest. That request calls buildRequest, and so getURL, again on every attempt. A
 * shared async handler maps the response status to success or retry.
 */
package com.evdaro.common.metrics.reportor.support;

import com.evdaro.common.converter.util.Jsons;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.reportor.MetricContextCreator;
import com.evdaro.common.metrics.reportor.MetricsReporterContext;
import com.evdaro.common.metrics.reportor.ScheduledMetricsReporter;
import com.evdaro.common.microkernel.auto.AutoService;
import com.evdaro.common.microkernel.extension.ServiceLoader;
import com.evdaro.config.client.conf.support.MapConfig;
import com.evdaro.framework.core.common.utils.EnvUtils;
import com.evdaro.framework.core.common.utils.Splitters;
import com.evdaro.framework.core.web.AsyncHttpClientFactory;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.asynchttpclient.AsyncCompletionHandler;
import org.asynchttpclient.AsyncHandler;
import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.ListenableFuture;
import org.asynchttpclient.Request;
import org.asynchttpclient.RequestBuilder;
import org.asynchttpclient.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AutoService(spi = ScheduledMetricsReporter.class, name = "http")
public class HTTPScheduledMetricsReporter extends AbstractScheduledMetricsReporter {
    private static final Logger logger = LoggerFactory.getLogger(HTTPScheduledMetricsReporter.class);
    private static final String DEFAULT_IDC_NAME = "default";
    /**
     * Static, so every instance shares one selection state when picking a push URL.
     */
    private static final SelectStrategy<String> SELECT_STRATEGY = new RoundRobinSelectStrategy<>();
    private static final String HTTP_JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * Shared by all requests: status 200 completes with an empty string, and any other status is
     * logged and completes with null, which the listener in request treats as a reason to retry.
     */
    private static final AsyncHandler<String> AHC_INVOKE_HANDLER = new AsyncCompletionHandler<String>() {

        public void onThrowable(Throwable t) {
        }

        public String onCompleted(Response response) throws Exception {
            int statusCode = response.getStatusCode();
            if (statusCode == 200) {
                return "";
            }
            logger.warn("push metrics error! statusCode={}", statusCode);
            return null;
        }
    };
    private final AsyncHttpClient httpClient;
    /**
     * Keyed by data-center name, with each value a comma-separated list of push URLs; the second
     * map holds settings such as max.request.retry.
     */
    private final Map<String, String> pushMachineConfigMap = MapConfig.get("fd_common_metric", "push_machine.properties").asMap();
    private final Map<String, String> pushHttpParamConfigMap = MapConfig.get("fd_common_metric", "push_http_client.properties").asMap();

    private final MetricContextCreator metricContextCreator = new DefaultMetricContextCreator();

    public HTTPScheduledMetricsReporter() {
        httpClient = ServiceLoader.load(AsyncHttpClientFactory.class).getDefault().getAsyncHttpClient();
    }

    @Override
    public void report(Iterable<MetricItem<?>> metricItemIterable) {
        MetricsReporterContext reporterContext = metricContextCreator.create(metricItemIterable);
        if (logger.isDebugEnabled()) {
            logger.debug("content is {}", Jsons.toJsonString(reporterContext));
        }
        // The body is built once and reused by every attempt; a null JSON result fails at once
        // with NullPointerException.
        byte[] bodyBytes = Objects.requireNonNull(Jsons.toJsonString(reporterContext)).getBytes(StandardCharsets.UTF_8);
        // With the default of 2, a report is sent at most three times.
        int maxRetry = getHttpIntConfig("max.request.retry", 2);
        new HttpRetryAbleRequest(httpClient, maxRetry) {
            @Override
            protected Request buildRequest() {
                return new RequestBuilder().setMethod("POST")
                        .addHeader(CONTENT_TYPE_HEADER, HTTP_JSON_CONTENT_TYPE)
                        .setUrl(getURL()).setBody(bodyBytes).build();
            }
        }.request();
    }

    private String getURL() {
        String currentIDC = EnvUtils.getEnvironmentResource().getActiveLdc();
        String machineListString = pushMachineConfigMap.get(currentIDC);
        if (machineListString == null || machineListString.isEmpty()) {
            machineListString = pushMachineConfigMap.get(DEFAULT_IDC_NAME);
            if (machineListString == null || machineListString.isEmpty()) {
                throw new IllegalStateException("push machine url not config!");
            }
        }
        return select(machineListString);
    }

    private String select(String machineListString) {
        List<String> machineList = Splitters.SPLITTER_COMMA.splitToList(machineListString);
        return SELECT_STRATEGY.doSelect(machineList);
    }

    private int getHttpIntConfig(String key, int defaultValue) {
        String value = getFromConfig(key);
        if (value != null && !value.isEmpty()) {
            // A non-numeric value throws NumberFormatException instead of falling back to the
            // default.
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    private String getFromConfig(String key) {
        return pushHttpParamConfigMap.get(key);
    }

    /**
     * 信息发送失败时尝试重试
     */
    abstract static class HttpRetryAbleRequest {
        private final int maxRetry;
        private final AsyncHttpClient httpClient;
        private int retries = 0;
        private volatile Throwable lastThrowable;

        HttpRetryAbleRequest(AsyncHttpClient httpClient, int maxRetry) {
            this.httpClient = httpClient;
            this.maxRetry = maxRetry;
        }

        public void request() {
            // The check compares the count before incrementing it. With maxRetry 2, the calls that
            // see 0, 1 and 2 send a request, and the fourth call sees 3 and stops, logging the
            // last recorded exception.
            if (retries++ > maxRetry) {
                logger.warn("request exceeded max retry times, request failed!", lastThrowable);
                return;
            }
            Request request = buildRequest();
            ListenableFuture<String> future =
                    httpClient.executeRequest(request, AHC_INVOKE_HANDLER);
            // Through directExecutor, the listener runs on the thread that completes the future,
            // and any retry is issued directly from inside it.
            future.addListener(() -> {
                try {
                    String result = future.get();
                    if (result == null) {
                        request();
                    }
                } catch (Throwable e) {
                    // Recorded so the final give-up log can include the cause.
                    lastThrowable = e;
                    logger.warn("get response error, try to fail over, {}, {}", e.getClass(), e.getMessage());
                    request();
                }
            }, directExecutor);
        }

        abstract Request buildRequest();
    }

    /**
     * Runs each task immediately on the calling thread; toString only gives it a readable label.
     */
    static final Executor directExecutor = new Executor() {
        public void execute(Runnable command) {
            command.run();
        }

        public String toString() {
            return "MoreExecutors.directExecutor()";
        }
    };


}
