/*
 * Holds constants for this package: file names, a monitor app name, and the setting key and
 * default name that AdaptiveScheduledMetricsReporter uses to choose a reporter extension.
 */
package com.evdaro.common.metrics.reportor.support;

class ReportConstants {

    //监控专用appName
    public static final String MONITOR_APPNAME = "fd_monitor";

    public static final String CLIENT_COMMON_CONFIG_FILE_NAME = "client_common_config.properties";

    public static final String PUSH_MACHINE_CONFIG_FILE_NAME = "client_push_machine.properties";

    public static final String CLIENT_PUSH_HTTP_CONFIG_FILE_NAME = "client_push_http.properties";

    /**
     * 汇报方式
     */
    public static final String CLIENT_REPORTER_METHOD = "client.reporter.method";
    /**
     * 默认，不汇报
     */
    public static final String DEFAULT_METHOD = "none";

}
