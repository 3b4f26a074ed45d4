// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, created or loaded on first
// use; only data marked dirty is written again when the world is saved.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();
    private final JsonObject saved;

    public DimensionDataStorage(JsonObject saved) {
        this.saved = saved;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, key -> {
            String id = type.id().toString();
            return saved.has(id) ? type.codec().decode(saved.get(id)) : type.constructor().get();
        });
    }

    /** Writes the dirty data and returns everything saved so far. */
    public JsonObject save() {
        cache.forEach((type, data) -> write(type, data));
        return saved.deepCopy();
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        if (data.isDirty()) {
            saved.add(type.id().toString(), type.codec().encode((T) data));
            data.setDirty(false);
        }
    }
}
