/*
 * Stand-in for the maker's framework helper (not available here).
 */
package com.evdaro.framework.core.common.utils;

import java.lang.management.ManagementFactory;

public class SystemUtils {

    /**
     * @return this JVM's process id, read from the runtime name "pid@host"
     */
    public static int getPid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        return Integer.parseInt(name.substring(0, name.indexOf('@')));
    }
}
