// Stand-in for Minecraft's Language: the en_us strings of every assets/<namespace>/lang/en_us.json
// found on the class path (folders and jars), loaded once.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        ClassLoader loader = Language.class.getClassLoader();
        Map<String, String> strings = new HashMap<>();
        try {
            TreeSet<String> namespaces = new TreeSet<>();
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().map(entry -> entry.getName().split("/")).filter(parts -> parts.length > 2 && parts[0].equals("assets"))
                                .forEach(parts -> namespaces.add(parts[1]));
                    }
                } else if (url.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Paths.get(url.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString()));
                    }
                }
            }
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (InputStream in = url.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are kept as written; the game's loader rewrites %d and %f
                        // placeholders to %s, so here a %d given text fails to format.
                        json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return strings;
    }
}
