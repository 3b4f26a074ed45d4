/*
 * Network message carrying one item stack under the select_linked_item id; CODEC encodes and
 * decodes it with the standard item stack codec, using the stack accessor and the record
 * constructor, and type() returns the shared TYPE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record SelectLinkedItemPayload(ItemStack stack) implements CustomPacketPayload {
    public static final Type<SelectLinkedItemPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "select_linked_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectLinkedItemPayload> CODEC =
            StreamCodec.composite(ItemStack.STREAM_CODEC, SelectLinkedItemPayload::stack, SelectLinkedItemPayload::new);

    @Override
    public Type<SelectLinkedItemPayload> type() {
        return TYPE;
    }
}
