/*
 * Renders a group of same-named metric items as a Prometheus text block: HELP and TYPE header
 * lines, then sample lines built from TEMPLATE. The first item's MetricType picks a
 * ValueSerializer from one of two static maps. The maps differ only in whether counters and timers
 * read peekValue or getValue; gauges and rates read getValue in both. Dots in names become
 * underscores, and tags render as comma-joined key="value" pairs in braces, left out entirely when
 * there are none.
 */
package com.evdaro.common.metrics.reportor.support.prometheus;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.metric.Resettable;
import com.evdaro.common.metrics.metric.timer.TimeValue;
import com.evdaro.common.metrics.tag.Tag;
import com.evdaro.common.metrics.tag.TagList;
import com.evdaro.framework.core.common.utils.Safes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrometheusValueSerde {
    private static final Function<Tag, String> TAG_STRING_FUNCTION = new Function<Tag, String>() {
        @Override
        public String apply(Tag tag) {
            // A tag with key region and value east renders as region="east".
            return tag.key() + "=\"" + tag.value() + "\"";
        }
    };
    private static final Joiner COMMA_JOINER = Joiner.on(",");
    /**
     * Placeholders are replaced by plain string replace: name http_requests, tags {a="1"} and
     * value 5 give http_requests{a="1"} 5. The tags sit directly against the name, and a single
     * space separates the value.
     */
    private static final String TEMPLATE = "#{METRIC_NAME}#{TAGS} #{VALUE}";
    /**
     * Used by serializeValue; counters and timers here read getValue.
     */
    private static final Map<MetricType, ValueSerializer> serializerMap = new HashMap<>();
    /**
     * Used by serializePeekValue; counters and timers here read peekValue.
     */
    private static final Map<MetricType, ValueSerializer> serializerPeekMap = new HashMap<>();

    static {

        serializerMap.put(MetricType.COUNTER, new CountValueSerializer(false));
        serializerMap.put(MetricType.GAUGE, new GaugeValueSerializer());
        serializerMap.put(MetricType.TIMER, new TimeValueSerializer(false));
        serializerMap.put(MetricType.RATE, new RateValueSerializer());

        serializerPeekMap.put(MetricType.COUNTER, new CountValueSerializer(true));
        serializerPeekMap.put(MetricType.GAUGE, new GaugeValueSerializer());
        serializerPeekMap.put(MetricType.TIMER, new TimeValueSerializer(true));
        serializerPeekMap.put(MetricType.RATE, new RateValueSerializer());

    }


    public static String serializePeekValue(String name, List<MetricItem<?>> metricItems) {
        // The whole group is handled by the first item's type and reset flag, so one serializer is
        // chosen per metric name.
        MetricItem<?> first = Safes.first(metricItems);

        MetricType type = first.getType();
        // Items that do not implement Resettable count as not reset. Only the counter serializer
        // uses this flag, and only to choose its help text.
        boolean isReset = false;
        if (first instanceof Resettable) {
            isReset = ((Resettable) first).isReset();
        }
        // Only the four types registered in the static block can be serialized; any other type
        // gets null from the map and throws NullPointerException here.
        return serializerPeekMap.get(type).serialize(name, isReset, metricItems);
    }

    public static String serializeValue(String name, List<MetricItem<?>> metricItems) {
        MetricItem<?> first = Safes.first(metricItems);

        MetricType type = first.getType();
        boolean isReset = false;
        if (first instanceof Resettable) {
            isReset = ((Resettable) first).isReset();
        }
        return serializerMap.get(type).serialize(name, isReset, metricItems);
    }

    interface ValueSerializer {

        /**
         * Receives the dotted metric name, the first item's reset flag and the grouped items, and
         * returns a block in which every line, including the last, ends with "\n".
         */
        String serialize(String name, boolean isReset, List<MetricItem<?>> metricItems);
    }

    static class CountValueSerializer implements ValueSerializer {

        public boolean peek;

        public CountValueSerializer(boolean peek) {
            this.peek = peek;
        }

        @Override
        public String serialize(String name, boolean isReset, List<MetricItem<?>> metricItems) {
            // A name such as http.req.count becomes http_req_count, both in the header and in
            // every sample line.
            name = name.replace(".", "_");
            StringBuilder builder = new StringBuilder();
            // The reset flag changes only the HELP text; the TYPE is gauge either way.
            if (isReset) {
                builder.append("# HELP ").append(name).append(" ").append("The Duration Count").append("\n");
                builder.append("# TYPE ").append(name).append(" ").append("gauge").append("\n");
            } else {
                builder.append("# HELP ").append(name).append(" ").append("The Total Count").append("\n");
                builder.append("# TYPE ").append(name).append(" ").append("gauge").append("\n");
            }

            for (MetricItem<?> metricItem : metricItems) {
                TagList tags = metricItem.getMetricConfig().getTags();
                Object value;
                // The flag is fixed per instance: the peek map holds a true instance and
                // serializerMap holds a false one.
                if (peek) {
                    value = metricItem.peekValue();
                } else {
                    value = metricItem.getValue();
                }
                String tagStr = PrometheusValueSerde.COMMA_JOINER.join(Iterables.transform(tags, TAG_STRING_FUNCTION));
                // With no tags the braces are dropped, giving a line such as name 5.
                tagStr = tagStr.isEmpty() ? "" : String.format("{%s}", tagStr);
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", name)
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(value))
                ).append("\n");
            }

            return builder.toString();
        }
    }

    static class GaugeValueSerializer implements ValueSerializer {

        @Override
        public String serialize(String name, boolean isReset, List<MetricItem<?>> metricItems) {
            // Unlike counters, the HELP line carries only the name, with no description.
            name = name.replace(".", "_");
            StringBuilder builder = new StringBuilder();
            builder.append("# HELP ").append(name).append("\n");
            builder.append("# TYPE ").append(name).append(" ").append("gauge").append("\n");
            for (MetricItem<?> metricItem : metricItems) {
                TagList tags = metricItem.getMetricConfig().getTags();
                // Reads getValue even from serializePeekValue, since both maps share this format.
                Object value = metricItem.getValue();
                String tagStr = PrometheusValueSerde.COMMA_JOINER.join(Iterables.transform(tags, TAG_STRING_FUNCTION));
                tagStr = tagStr.isEmpty() ? "" : String.format("{%s}", tagStr);
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", name)
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(value))
                ).append("\n");

            }

            return builder.toString();
        }
    }

    static class TimeValueSerializer implements ValueSerializer {

        public boolean peek;

        public TimeValueSerializer(boolean peek) {
            this.peek = peek;
        }

        @Override
        public String serialize(String name, boolean isReset, List<MetricItem<?>> metricItems) {
            name = name.replace(".", "_");
            StringBuilder builder = new StringBuilder();
            // Each item yields six lines under this _seconds name, with suffixes _max, _p99,
            // _p995, _qps, _avg and _count, all declared as one summary.
            String metricName = name + "_seconds";

            builder.append("# HELP ").append(metricName).append("\n");
            builder.append("# TYPE ").append(metricName).append(" ").append("summary").append("\n");

            for (MetricItem<?> metricItem : metricItems) {
                TagList tags = metricItem.getMetricConfig().getTags();
                TimeValue value = getTimeValue(metricItem);
                //max
                double max = (double) value.getMax() / 1000;
                // Built once per item and reused for all six lines.
                String tagStr = PrometheusValueSerde.COMMA_JOINER.join(Iterables.transform(tags, TAG_STRING_FUNCTION));
                tagStr = tagStr.isEmpty() ? "" : String.format("{%s}", tagStr);
                // max, p99, p995 and avg are divided by 1000 as doubles, so a raw 1500 is written
                // as 1.5.
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_max")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(max))
                ).append("\n");
                //p99
                double p99 = (double) value.getP99() / 1000;
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_p99")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(p99))
                ).append("\n");
                //p995
                double p995 = (double) value.getP995() / 1000;
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_p995")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(p995))
                ).append("\n");
                //qps
                double qps = value.getQps();
                // qps is written as read, without the division by 1000.
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_qps")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(qps))
                ).append("\n");
                //avg
                double avg = (double) value.getAvg() / 1000;
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_avg")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(avg))
                ).append("\n");
                //count
                long count = value.getCount();
                // count stays a long, so it prints without a decimal point, for example 42.
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", metricName + "_count")
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(count))
                ).append("\n");

            }

            return builder.toString();
        }

        /**
         * The value must be a TimeValue; any other value type fails the cast with
         * ClassCastException.
         */
        private TimeValue getTimeValue(MetricItem<?> metricItem) {
            if (peek) {
                return (TimeValue) metricItem.peekValue();
            } else {
                return (TimeValue) metricItem.getValue();
            }
        }
    }

    static class RateValueSerializer implements ValueSerializer {

        @Override
        public String serialize(String name, boolean isReset, List<MetricItem<?>> metricItems) {
            // Same layout as gauges: dotted name converted, a bare HELP line, a gauge TYPE, and
            // one line per item.
            name = name.replace(".", "_");
            StringBuilder builder = new StringBuilder();
            builder.append("# HELP ").append(name).append("\n");
            builder.append("# TYPE ").append(name).append(" ").append("gauge").append("\n");
            for (MetricItem<?> metricItem : metricItems) {
                TagList tags = metricItem.getMetricConfig().getTags();
                // Always reads getValue, whichever map selected this serializer.
                Object value = metricItem.getValue();
                String tagStr = PrometheusValueSerde.COMMA_JOINER.join(Iterables.transform(tags, TAG_STRING_FUNCTION));
                tagStr = tagStr.isEmpty() ? "" : String.format("{%s}", tagStr);
                builder.append(TEMPLATE
                        .replace("#{METRIC_NAME}", name)
                        .replace("#{TAGS}", tagStr)
                        .replace("#{VALUE}", String.valueOf(value))
                ).append("\n");

            }

            return builder.toString();
        }
    }
}
