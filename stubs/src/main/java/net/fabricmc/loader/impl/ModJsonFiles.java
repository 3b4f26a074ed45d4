// Stand-in for Fabric Loader's mod discovery: reads every fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ModJsonFiles {
    private ModJsonFiles() {
    }

    /** The files in class path order; a folder seen by both a loader and its parent counts once. */
    static List<JsonObject> read(ClassLoader loader) {
        List<JsonObject> files = new ArrayList<>();
        try {
            Set<String> seen = new LinkedHashSet<>();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                if (seen.add(url.toString())) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        files.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        return files;
    }

    static List<String> mixinConfigs(ClassLoader loader) {
        List<String> configs = new ArrayList<>();
        for (JsonObject file : read(loader)) {
            addStrings(file.getAsJsonArray("mixins"), configs);
        }
        return configs;
    }

    /** The classes named under entrypoints.<key>, each with the id of the mod that names it. */
    static Map<String, String> entrypoints(ClassLoader loader, String key) {
        Map<String, String> classes = new LinkedHashMap<>();
        for (JsonObject file : read(loader)) {
            JsonObject entrypoints = file.getAsJsonObject("entrypoints");
            if (entrypoints != null) {
                List<String> names = new ArrayList<>();
                addStrings(entrypoints.getAsJsonArray(key), names);
                names.forEach(name -> classes.put(name, file.get("id").getAsString()));
            }
        }
        return classes;
    }

    private static void addStrings(JsonArray array, List<String> into) {
        if (array != null) {
            for (JsonElement element : array) {
                // An entry written as an object, which Fabric Loader accepts for entry points and
                // mixin configs, makes getAsString throw here.
                into.add(element.getAsString());
            }
        }
    }
}
