/*
 * Mutable holder for one report. It carries who sends it (application name, port, IP, host name,
 * profile, group and process id), when it was made, the format version and the metric text. Every
 * field is null or zero until a setter runs.
 */
package com.evdaro.common.metrics.reportor;

/**
 * 一次上报的内容：应用与主机信息和指标文本
 */
public class MetricsReporterContext {

    private String appName;

    private String ip;

    private String host;

    private String profile;

    private String logicallyGroup;

    private int port;

    /**
     * The serialized metrics, with every line ending in a newline, the last one included; the
     * tests expect a||COUNTER|1\nb||COUNTER|2\n.
     */
    private String metricData;

    private int pid;

    /**
     * Milliseconds since the epoch, as set by the creator; the test checks this value against
     * System.currentTimeMillis.
     */
    private long timestamp;

    /**
     * Format version; the test expects 1 from the default creator.
     */
    private byte version;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getLogicallyGroup() {
        return logicallyGroup;
    }

    public void setLogicallyGroup(String logicallyGroup) {
        this.logicallyGroup = logicallyGroup;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMetricData() {
        return metricData;
    }

    public void setMetricData(String metricData) {
        this.metricData = metricData;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }
}
