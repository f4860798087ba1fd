/*
 * Immutable, ordered list of tags. Equality follows the list, so the same tags in another order
 * make a different list, and therefore a different MetricConfig key in the registry.
 */
package com.evdaro.common.metrics.tag;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 默认的标签列表，按调用方给出的顺序保存标签
 */
public class DefaultTagList implements TagList {

    private final List<Tag> tags;

    public DefaultTagList(Tag... tags) {
        // Cloning first keeps later writes to the caller's array out of this list.
        this.tags = Collections.unmodifiableList(Arrays.asList(tags.clone()));
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public Iterator<Tag> iterator() {
        return tags.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultTagList && tags.equals(((DefaultTagList) o).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
