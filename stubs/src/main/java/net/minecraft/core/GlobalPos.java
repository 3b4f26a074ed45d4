// Stand-in for Minecraft's GlobalPos: a dimension and a block position.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC =
            Identifier.CODEC.xmap(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::identifier);

    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DIMENSION_CODEC.fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(instance, GlobalPos::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> {
                buf.writeUtf(pos.dimension.identifier().toString());
                buf.writeLong(pos.pos.asLong());
            },
            buf -> new GlobalPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(buf.readUtf())), BlockPos.of(buf.readLong())));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
