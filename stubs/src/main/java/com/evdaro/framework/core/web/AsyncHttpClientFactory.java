/*
 * Stand-in for the maker's framework (not available here): the extension that hands out the
 * shared HTTP client.
 */
package com.evdaro.framework.core.web;

import com.evdaro.common.microkernel.extension.SPI;

import org.asynchttpclient.AsyncHttpClient;

@SPI("default")
public interface AsyncHttpClientFactory {

    AsyncHttpClient getAsyncHttpClient();
}
