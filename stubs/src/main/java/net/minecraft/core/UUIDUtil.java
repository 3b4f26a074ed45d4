// Stand-in for Minecraft's UUIDUtil: the UUID codec (four ints) and offline player UUIDs.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(ints -> {
        // Wrong-sized input throws here, where the game's codec returns an error DataResult
        // instead.
        if (ints.size() != 4) {
            throw new IllegalArgumentException("A UUID needs 4 ints, got " + ints.size());
        }
        return new UUID((long) ints.get(0) << 32 | (ints.get(1) & 0xFFFFFFFFL), (long) ints.get(2) << 32 | (ints.get(3) & 0xFFFFFFFFL));
    }, uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));

    private UUIDUtil() {
    }

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
