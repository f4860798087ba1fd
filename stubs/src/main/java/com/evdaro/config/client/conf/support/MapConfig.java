/*
 * Stand-in for the config-center client (not available here). Loads the properties resource
 * <appName>/<fileName> from the class path once; asMap() is that live map, so a later change to
 * it is seen by every holder.
 */
package com.evdaro.config.client.conf.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class MapConfig {

    private static final Map<String, MapConfig> CONFIGS = new HashMap<>();

    private final Map<String, String> map = Collections.synchronizedMap(new HashMap<>());

    private MapConfig(String resource) {
        InputStream in = MapConfig.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
    }

    public static synchronized MapConfig get(String appName, String fileName) {
        return CONFIGS.computeIfAbsent(appName + "/" + fileName, MapConfig::new);
    }

    public Map<String, String> asMap() {
        return map;
    }
}
