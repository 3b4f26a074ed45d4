/*
 * Carries a searchable flag and a category string with exactly the same byte layout as
 * ConfigureCurrentChestPayload, so only the TYPE identifier tells the two apart. CODEC delegates
 * to write and read, which must keep the boolean-then-string order.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CurrentChestSettingsPayload(boolean searchable, String category) implements CustomPacketPayload {
    public static final Type<CurrentChestSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "current_chest_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CurrentChestSettingsPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(this.searchable);
        // A category longer than 32 characters makes writeUtf throw, and readUtf(32) rejects one
        // of that length on the receiving side.
        buf.writeUtf(this.category, 32);
    }

    private static CurrentChestSettingsPayload read(RegistryFriendlyByteBuf buf) {
        return new CurrentChestSettingsPayload(buf.readBoolean(), buf.readUtf(32));
    }

    @Override
    public Type<CurrentChestSettingsPayload> type() {
        return TYPE;
    }
}
