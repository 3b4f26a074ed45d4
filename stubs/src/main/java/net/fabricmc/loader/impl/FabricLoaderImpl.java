// Stand-in for Fabric Loader's implementation: the config folder and the entry points of fabric.mod.json.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config"));
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return List.of();
    }
}
