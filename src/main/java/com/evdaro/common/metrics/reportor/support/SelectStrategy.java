package com.evdaro.common.metrics.reportor.support;

import java.util.List;

/**
 * 选择策略
 *
 */
public interface SelectStrategy<T> {

    /**
     * 根据策略选择一个实体并返回
     *
     * @param container
     * @return
     */
    T doSelect(List<T> container);
}
