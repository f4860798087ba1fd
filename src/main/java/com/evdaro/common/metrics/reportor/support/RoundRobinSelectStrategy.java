package com.evdaro.common.metrics.reportor.support;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RoundRobinSelectStrategy<T> implements SelectStrategy<T> {

    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public T doSelect(List<T> container) {
        // Each call takes the next entry, also across threads. floorMod keeps the index valid
        // after the counter overflows.
        return container.get(Math.floorMod(counter.getAndIncrement(), container.size()));
    }

}
