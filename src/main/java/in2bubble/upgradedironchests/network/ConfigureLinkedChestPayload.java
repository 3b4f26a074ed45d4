/*
 * Carries a chest's dimension-qualified position, a UUID, a searchable flag, a name and a category
 * in one custom packet. CODEC delegates to write and read, which handle the five fields in the
 * same order: position, UUID, boolean, name, then category. Changing the order on one side only
 * would make read assign bytes to the wrong fields.
 */
package in2bubble.upgradedironchests.network;

import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ConfigureLinkedChestPayload(GlobalPos location, UUID identity, boolean searchable, String name, String category) implements CustomPacketPayload {
    public static final Type<ConfigureLinkedChestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "configure_linked_chest"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureLinkedChestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        // GlobalPos uses its own stream codec, which writes the dimension key before the block
        // position.
        GlobalPos.STREAM_CODEC.encode(buf, this.location);
        buf.writeUUID(this.identity);
        buf.writeBoolean(this.searchable);
        // Name and category are each capped at 32 characters on both write and read, and a longer
        // string makes writeUtf throw.
        buf.writeUtf(this.name, 32);
        buf.writeUtf(this.category, 32);
    }

    private static ConfigureLinkedChestPayload read(RegistryFriendlyByteBuf buf) {
        return new ConfigureLinkedChestPayload(
                GlobalPos.STREAM_CODEC.decode(buf),
                buf.readUUID(),
                buf.readBoolean(),
                buf.readUtf(32),
                buf.readUtf(32)
        );
    }

    @Override
    public Type<ConfigureLinkedChestPayload> type() {
        return TYPE;
    }
}
