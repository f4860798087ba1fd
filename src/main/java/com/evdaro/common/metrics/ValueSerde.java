/*
 * Turns one metric item's value into a text line according to its metric type. A static,
 * unmodifiable table maps each supported type to a formatter. Gauge, counter and rate values are
 * written with toString. A timer value is written as its TIMER value types joined by commas,
 * followed by any extra percentiles. The two public entry points share doSerialize and differ only
 * in the accessor used to fetch the value.
 */
package com.evdaro.common.metrics;

import com.evdaro.common.metrics.metric.MetricItem;
import com.evdaro.common.metrics.metric.MetricType;
import com.evdaro.common.metrics.metric.gauge.ValueType;
import com.evdaro.common.metrics.metric.timer.TimeValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ValueSerde {
    /**
     * Calls toString on the value, so a null value throws NullPointerException.
     */
    private static final Function<Object, String> VALUE_TO_STRING_FUNCTION = value -> String.valueOf(value.toString());
    private static final String VALUE_SEPARATOR = ",";
    private static final Map<MetricType, Function<Object, String>> VALUE_SERDE_MAP;

    static {
        Map<MetricType, Function<Object, String>> map = new HashMap<>();
        map.put(MetricType.GAUGE, VALUE_TO_STRING_FUNCTION);
        map.put(MetricType.COUNTER, VALUE_TO_STRING_FUNCTION);
        map.put(MetricType.RATE, VALUE_TO_STRING_FUNCTION);
        // The cast requires a TIMER item to supply a TimeValue, or ClassCastException is thrown.
        map.put(MetricType.TIMER, value -> buildTimerValueString((TimeValue) value));
        VALUE_SERDE_MAP = Collections.unmodifiableMap(map);
    }


    private static String buildTimerValueString(TimeValue value) {
        String originalTimeValueString = buildStringByValueTypes(value, MetricType.TIMER.getValueTypes());
        double[] extraPercentileValues = value.getExtraPercentileValues();
        // Without extra percentiles, only the fixed fields are written.
        if (extraPercentileValues == null) {
            return originalTimeValueString;
        }

        String extraPercentileString = Arrays.stream(extraPercentileValues)
                .mapToObj(String::valueOf)
                .collect(Collectors.joining(VALUE_SEPARATOR));

        // Example: fixed fields "1,2,3" and extras {0.5, 0.9} give "1,2,3,0.5,0.9".
        return originalTimeValueString + VALUE_SEPARATOR + extraPercentileString;
    }


    /**
     * 通过 peekValue 取值并序列化单个指标
     */
    public static String serializePeek(MetricItem<?> metricItem) {
        return doSerialize(metricItem, MetricItem::peekValue);
    }


    /**
     * 通过 getValue 取值并序列化单个指标
     */
    public static String serialize(MetricItem<?> metricItem) {
        return doSerialize(metricItem, MetricItem::getValue);
    }

    private static String doSerialize(MetricItem<?> metricItem, Function<MetricItem<?>, Object> valueFetcher) {
        MetricType metricType = metricItem.getType();
        Function<Object, String> valueSerdeFunction = VALUE_SERDE_MAP.get(metricType);
        // Any type missing from the table, including null, is rejected here.
        if (valueSerdeFunction == null) {
            throw new IllegalArgumentException("unknown type " + metricType);
        }
        return valueSerdeFunction.apply(valueFetcher.apply(metricItem));
    }


    private static String buildStringByValueTypes(TimeValue timeValue, ValueType[] valueTypes) {
        // valueTypes needs at least one entry, and values are resolved in array order, so the
        // output fields follow the order of the value types.
        StringBuilder result = new StringBuilder().append(timeValue.resolveValue(valueTypes[0]));
        for (int i = 1; i < valueTypes.length; i++) {
            result.append(VALUE_SEPARATOR);
            result.append(timeValue.resolveValue(valueTypes[i]));
        }
        return result.toString();
    }
}
