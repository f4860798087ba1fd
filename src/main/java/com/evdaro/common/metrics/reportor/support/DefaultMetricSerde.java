/*
 * Turns each metric into one line of the form name|tags|TYPE|value. Tags are key=value pairs
 * joined by commas, and the value text is left to serializeValue. The lines come back as a lazy
 * view over the input, so nothing is built until iteration.
 */
package com.evdaro.common.metrics.reportor.support;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.evdaro.common.metrics.collect.MetricSerde;
import com.evdaro.common.metrics.metric.MetricConfig;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.tag.Tag;
import com.evdaro.common.metrics.tag.TagList;

public class DefaultMetricSerde implements MetricSerde {

    private static final Joiner VERTICAL_JOINER = Joiner.on("|");

    private static final Joiner COMMA_JOINER = Joiner.on(",");

    /**
     * A tag with key host and value a becomes host=a, and a null key or value prints as null.
     */
    private static final Function<Tag, String> TAG_STRING_FUNCTION = new Function<Tag, String>() {
        @Override
        public String apply(Tag tag) {
            return tag.key() + "=" + tag.value();
        }
    };

    /**
     * 序列化：name|key1=value1,key2=value2,key3=value3|TYPE|value
     *
     * @param metricItemIterable
     * @return
     */
    @Override
    public Iterable<String> serialize(Iterable<MetricItem<?>> metricItemIterable) {
        return Iterables.transform(metricItemIterable, new Function<MetricItem, String>() {
            @Override
            public String apply(MetricItem metricItem) {
                MetricConfig metricConfig = metricItem.getMetricConfig();
                MetricType type = metricItem.getType();
                TagList tags = metricConfig.getTags();
                // For example, metric qps with tags host=a and env=prod, type COUNTER and value 5
                // gives qps|host=a,env=prod|COUNTER|5. With no tags it gives qps||COUNTER|5.
                // Guava's Joiner throws NullPointerException if the name or value text is null.
                return VERTICAL_JOINER.join(metricConfig.getMetricName(),
                        COMMA_JOINER.join(Iterables.transform(tags, TAG_STRING_FUNCTION)),
                        type.name(), serializeValue(metricItem));
            }
        });
    }

    /**
     * 序列化MetricItem的value属性值，被子类复盖，以改变序列化的值
     *
     * @param metricItem
     * @return
     */
    protected String serializeValue(MetricItem<?> metricItem) {
        return ValueSerde.serialize(metricItem);
    }


}
