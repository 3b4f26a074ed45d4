/*
 * Carries a searchable flag and a category string in one custom packet, encoded as a boolean byte
 * followed by a length-prefixed UTF-8 string. CODEC sends encoding through write and decoding
 * through read, so those two methods must keep the same field order.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ConfigureCurrentChestPayload(boolean searchable, String category) implements CustomPacketPayload {
    public static final Type<ConfigureCurrentChestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "configure_current_chest"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureCurrentChestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(this.searchable);
        // writeUtf throws for a category longer than 32 characters, and read applies the same
        // 32-character limit when decoding.
        buf.writeUtf(this.category, 32);
    }

    private static ConfigureCurrentChestPayload read(RegistryFriendlyByteBuf buf) {
        return new ConfigureCurrentChestPayload(buf.readBoolean(), buf.readUtf(32));
    }

    @Override
    public Type<ConfigureCurrentChestPayload> type() {
        return TYPE;
    }
}
