/*
 * Stand-in for the maker's framework (not available here): one shared real AsyncHttpClient. Its
 * threads are daemons, so they do not keep a finished program alive.
 */
package com.evdaro.framework.core.web;

import com.evdaro.common.microkernel.auto.AutoService;

import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.DefaultAsyncHttpClientConfig;
import org.asynchttpclient.Dsl;

@AutoService(spi = AsyncHttpClientFactory.class, name = "default")
public class DefaultAsyncHttpClientFactory implements AsyncHttpClientFactory {

    private final AsyncHttpClient asyncHttpClient = Dsl.asyncHttpClient(new DefaultAsyncHttpClientConfig.Builder()
            .setThreadFactory(runnable -> {
                Thread thread = new Thread(runnable, "async-http-client");
                thread.setDaemon(true);
                return thread;
            }).build());

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }
}
