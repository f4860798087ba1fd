/*
 * Stand-in for the maker's extension loader library (not available here): marks an extension
 * implementation with the types it serves and its name. The listing in META-INF/services is
 * written by hand.
 */
package com.evdaro.common.microkernel.auto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoService {

    Class<?>[] spi();

    String name();
}
