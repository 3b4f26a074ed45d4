// Stand-in for Minecraft's ValueOutput: writes named values into a tag object (Gson's JsonObject).
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;

public final class ValueOutput {
    private final JsonObject tag;

    public ValueOutput(JsonObject tag) {
        this.tag = tag;
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        tag.add(key, codec.encode(value));
    }

    public void putString(String key, String value) {
        tag.addProperty(key, value);
    }

    public void discard(String key) {
        tag.remove(key);
    }

    public ValueOutput child(String key) {
        JsonObject child = new JsonObject();
        tag.add(key, child);
        return new ValueOutput(child);
    }
}
