// Stand-in for Fabric Loader's implementation: the config folder and the entry points of fabric.mod.json.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Set by {@code Launch --configDir}; the default is {@code config} under the working directory. */
    public static final String CONFIG_DIR_PROPERTY = "fabric.configDir";

    private final Map<String, Object> instances = new ConcurrentHashMap<>();
    private final Map<String, String> modIds = new ConcurrentHashMap<>();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty(CONFIG_DIR_PROPERTY, "config")).toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config folder " + dir, e);
        }
        return dir;
    }

    /** Each class named under {@code entrypoints.<key>} is made once, through the system class loader. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        List<T> entrypoints = new ArrayList<>();
        Map<String, String> classes = ModJsonFiles.entrypoints(loader, key);
        modIds.putAll(classes);
        for (String className : classes.keySet()) {
            Object instance = instances.computeIfAbsent(className, name -> create(name, loader));
            if (!type.isInstance(instance)) {
                throw new IllegalStateException("Entry point " + className + " (" + key + ") is not a " + type.getName());
            }
            entrypoints.add(type.cast(instance));
        }
        return entrypoints;
    }

    /** The id of the mod whose fabric.mod.json names this entry point (one returned by getEntrypoints). */
    public String getModId(Object entrypoint) {
        return modIds.get(entrypoint.getClass().getName());
    }

    private static Object create(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Entry point " + className + " failed to start", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entry point " + className, e);
        }
    }
}
