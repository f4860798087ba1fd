/*
 * Stand-in for the maker's extension loader library (not available here): marks an extension
 * interface; value() names the default extension.
 */
package com.evdaro.common.microkernel.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SPI {

    String value() default "";
}
