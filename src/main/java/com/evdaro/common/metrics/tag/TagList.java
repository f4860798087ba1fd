/*
 * Groups tags into an iterable collection that also reports its count.
 */
package com.evdaro.common.metrics.tag;

public interface TagList extends Iterable<Tag>{

    int size();
}
