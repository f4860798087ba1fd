/*
 * Stand-in for the maker's framework (not available here). Every value is the JVM system property
 * of that name, else the environment variable, else null: app.name, app.port, env.profile and
 * env.ldc, and any key asked for through getString.
 */
package com.evdaro.framework.core.service.resource;

import com.evdaro.framework.core.domain.ApplicationInfo;

public class EnvironmentResource {

    public String getString(String key) {
        String value = System.getProperty(key);
        return value != null ? value : System.getenv(key);
    }

    public ApplicationInfo getApplicationInfo() {
        String port = getString("app.port");
        return new ApplicationInfo(getString("app.name"), port == null ? 0 : Integer.parseInt(port));
    }

    public String getActiveProfile() {
        return getString("env.profile");
    }

    /**
     * @return the logical data center this instance runs in, null when unset
     */
    public String getActiveLdc() {
        return getString("env.ldc");
    }
}
