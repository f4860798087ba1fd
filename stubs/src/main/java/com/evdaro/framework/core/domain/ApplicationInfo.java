/*
 * Stand-in for the maker's framework (not available here): the application's name and port.
 */
package com.evdaro.framework.core.domain;

public class ApplicationInfo {

    private final String name;

    private final int port;

    public ApplicationInfo(String name, int port) {
        this.name = name;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }
}
