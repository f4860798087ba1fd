/*
 * Immutable key–value tag. Both parts go through Names.checkNotEmpty, so null or empty becomes
 * EMPTY, and equality and hash come from key and value together.
 */
package com.evdaro.common.metrics.tag;

import com.evdaro.common.metrics.tools.Names;

import java.util.Objects;

/**
 * 默认的标签实现；空的键或值变为 "EMPTY"
 */
public class DefaultTag implements Tag {

    private final String key;

    private final String value;

    public DefaultTag(String key, String value) {
        this.key = Names.checkNotEmpty(key);
        this.value = Names.checkNotEmpty(value);
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Only another DefaultTag can be equal, even when some other Tag has the same key and
        // value.
        return o instanceof DefaultTag && key.equals(((DefaultTag) o).key) && value.equals(((DefaultTag) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
