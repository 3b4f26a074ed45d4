// Stand-in for Minecraft's ValueInput: reads named values from a tag object. A missing or
// malformed value reads as empty.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

public final class ValueInput {
    private final JsonObject tag;

    public ValueInput(JsonObject tag) {
        this.tag = tag;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!tag.has(key)) {
            return Optional.empty();
        }
        try {
            return Optional.of(codec.decode(tag.get(key)));
        } catch (RuntimeException e) {
            // Failures go to standard error here, where Minecraft reports them to the input's
            // problem reporter.
            System.err.println("Failed to read " + key + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    public <T> Optional<List<T>> list(String key, Codec<T> codec) {
        return read(key, codec.listOf());
    }

    public String getStringOr(String key, String defaultValue) {
        return read(key, Codec.STRING).orElse(defaultValue);
    }

    public Optional<ValueInput> child(String key) {
        return tag.has(key) && tag.get(key).isJsonObject() ? Optional.of(new ValueInput(tag.getAsJsonObject(key))) : Optional.empty();
    }
}
