/*
 * Signals an organize-inventory action and carries no data. The unit codec writes no bytes and
 * decodes to the shared INSTANCE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OrganizeInventoryPayload() implements CustomPacketPayload {
    /**
     * The record has no components, so every instance equals INSTANCE, which is the value the unit
     * codec compares against when encoding.
     */
    public static final OrganizeInventoryPayload INSTANCE = new OrganizeInventoryPayload();
    public static final Type<OrganizeInventoryPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "organize_inventory"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OrganizeInventoryPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<OrganizeInventoryPayload> type() {
        return TYPE;
    }
}
