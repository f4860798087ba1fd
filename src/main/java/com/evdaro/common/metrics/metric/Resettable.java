package com.evdaro.common.metrics.metric;

/**
 * An item whose value starts again from zero each time it is read with getValue.
 */
public interface Resettable {

    boolean isReset();
}
