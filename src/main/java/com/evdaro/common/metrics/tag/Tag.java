/*
 * Defines a metric tag as a string key paired with a string value.
 */
package com.evdaro.common.metrics.tag;

public interface Tag {

    String key();
    String value();
}
