/*
 * Stand-in for the maker's extension loader (not available here). Reads the implementation
 * classes listed in META-INF/services/<type> and picks one by its @AutoService name. Each named
 * extension is created once, on its first get, and handed back on every later call.
 */
package com.evdaro.common.microkernel.extension;

import com.evdaro.common.microkernel.auto.AutoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class ServiceLoader<T> {

    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();

    private final Class<T> type;

    private final Map<String, T> instances = new HashMap<>();

    private ServiceLoader(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ServiceLoader<T> load(Class<T> type) {
        return (ServiceLoader<T>) LOADERS.computeIfAbsent(type, ServiceLoader::new);
    }

    public T getDefault() {
        SPI spi = type.getAnnotation(SPI.class);
        if (spi == null) {
            throw new IllegalArgumentException(type.getName() + " has no @SPI default");
        }
        return get(spi.value());
    }

    public synchronized T get(String name) {
        T instance = instances.get(name);
        if (instance == null) {
            instance = create(name);
            instances.put(name, instance);
        }
        return instance;
    }

    private T create(String name) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = type.getClassLoader();
        }
        try {
            Enumeration<URL> files = classLoader.getResources("META-INF/services/" + type.getName());
            while (files.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.replaceAll("#.*", "").trim();
                        if (line.isEmpty()) {
                            continue;
                        }
                        Class<?> implementation = Class.forName(line, false, classLoader);
                        AutoService autoService = implementation.getAnnotation(AutoService.class);
                        if (autoService != null && autoService.name().equals(name)) {
                            return type.cast(implementation.getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create extension " + name + " of " + type.getName(), e);
        }
        throw new IllegalArgumentException("no extension named " + name + " for " + type.getName());
    }
}
