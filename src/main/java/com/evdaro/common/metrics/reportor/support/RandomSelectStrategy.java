/*
 * Picks one list element uniformly at random. An empty list makes nextInt(0) throw
 * IllegalArgumentException.
 */
package com.evdaro.common.metrics.reportor.support;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomSelectStrategy<T> implements SelectStrategy<T> {

    @Override
    public T doSelect(List<T> container) {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        return container.get(threadLocalRandom.nextInt(container.size()));
    }

}
