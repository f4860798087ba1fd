package com.evdaro.common.metrics.metric;

import com.evdaro.common.metrics.tag.TagList;
import com.evdaro.common.metrics.tools.Names;

import java.util.Objects;

/**
 * 指标配置：名称、标签，定时器还可带额外的百分位（如 0.5、0.9）
 */
public class MetricConfig {

    private final String metricName;

    private final TagList tags;

    private final double[] extraPercentiles;

    public MetricConfig(String metricName, TagList tags, double... extraPercentiles) {
        // An empty or null name becomes "EMPTY".
        this.metricName = Names.checkNotEmpty(metricName);
        this.tags = tags;
        this.extraPercentiles = extraPercentiles == null || extraPercentiles.length == 0 ? null : extraPercentiles.clone();
    }

    public String getMetricName() {
        return metricName;
    }

    public TagList getTags() {
        return tags;
    }

    /**
     * @return the extra percentiles in the caller's order, null when none are named
     */
    public double[] getExtraPercentiles() {
        return extraPercentiles == null ? null : extraPercentiles.clone();
    }

    /**
     * Two configs name the same metric when name and tags are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetricConfig)) {
            return false;
        }
        MetricConfig that = (MetricConfig) o;
        return metricName.equals(that.metricName) && tags.equals(that.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metricName, tags);
    }
}
