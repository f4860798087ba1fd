/*
 * Turns a metric's value into text according to its type. GAUGE, COUNTER and RATE values use
 * toString. TIMER values list several resolved figures plus any extra percentiles, separated by
 * commas. serialize and serializePeek differ only in whether the value is read with getValue or
 * peekValue.
 */
package com.evdaro.common.metrics.reportor.support;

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

    private static final Function<Object, String> VALUE_TO_STRING_FUNCTION = value -> String.valueOf(value.toString());

    private static final String VALUE_SEPARATOR = ",";

    /**
     * Filled once in the static block and wrapped as unmodifiable, so it never changes after class
     * initialization.
     */
    private static final Map<MetricType, Function<Object, String>> VALUE_SERDE_MAP;

    static {

        Map<MetricType, Function<Object, String>> map = new HashMap<>();
        map.put(MetricType.GAUGE, VALUE_TO_STRING_FUNCTION);
        map.put(MetricType.COUNTER, VALUE_TO_STRING_FUNCTION);
        map.put(MetricType.RATE, VALUE_TO_STRING_FUNCTION);
        map.put(MetricType.TIMER, value -> buildTimerValueString((TimeValue) value));
        VALUE_SERDE_MAP = Collections.unmodifiableMap(map);
    }


    /**
     * For example, if the timer value types resolve to 3, 5.0 and 10 and the extra percentiles are
     * 12.5 and 20.0, the result is 3,5.0,10,12.5,20.0. With a null array it is 3,5.0,10.
     */
    private static String buildTimerValueString(TimeValue value) {
        String originalTimeValueString = buildStringByValueTypes(value, MetricType.TIMER.getValueTypes());

        double[] extraPercentileValues = value.getExtraPercentileValues();

        if (extraPercentileValues == null) {
            return originalTimeValueString;
        }
        String percentileValuesString = Arrays.stream(extraPercentileValues).mapToObj(String::valueOf).collect(Collectors.joining(VALUE_SEPARATOR));
        return originalTimeValueString + VALUE_SEPARATOR + percentileValuesString;
    }

    public static String serializePeek(MetricItem<?> metricItem) {
        return doSerialize(metricItem, MetricItem::peekValue);
    }


    public static String serialize(MetricItem<?> metricItem) {
        return doSerialize(metricItem, MetricItem::getValue);
    }


    private static String doSerialize(MetricItem<?> metricItem, Function<MetricItem<?>, Object> valueFetcher) {
        MetricType metricType = metricItem.getType();
        Function<Object, String> valueSerdeFunction = VALUE_SERDE_MAP.get(metricType);
        // Any type without an entry in the map, a null type included, is rejected here before the
        // value is read.
        if (valueSerdeFunction == null) {
            throw new IllegalArgumentException("unknown type " + metricType);
        }
        return valueSerdeFunction.apply(valueFetcher.apply(metricItem));
    }


    private static String buildStringByValueTypes(TimeValue timeValue, ValueType[] valueTypes) {
        // The first value type is read outside the loop so the separator goes only between items.
        // An empty array would throw ArrayIndexOutOfBoundsException.
        StringBuilder result = new StringBuilder().append(timeValue.resolveValue(valueTypes[0]));
        for (int i = 1; i < valueTypes.length; i++) {
            result.append(VALUE_SEPARATOR);
            result.append(timeValue.resolveValue(valueTypes[i]));
        }
        return result.toString();
    }


}
