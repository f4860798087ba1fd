/*
 * Stand-in for the maker's framework helper (not available here).
 */
package com.evdaro.framework.core.common.utils;

import com.evdaro.framework.core.service.resource.EnvironmentResource;

public class EnvUtils {

    private static final EnvironmentResource ENVIRONMENT_RESOURCE = new EnvironmentResource();

    public static EnvironmentResource getEnvironmentResource() {
        return ENVIRONMENT_RESOURCE;
    }
}
