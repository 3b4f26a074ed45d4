/*
 * Signals a request for mod settings and carries no data. The unit codec writes no bytes and
 * decoding returns INSTANCE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Unlike the record payloads, this is a final class with identity equality. Its private
 * constructor keeps INSTANCE as the only value the unit codec will accept for encoding.
 */
public final class RequestModSettingsPayload implements CustomPacketPayload {
    public static final RequestModSettingsPayload INSTANCE = new RequestModSettingsPayload();
    public static final Type<RequestModSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "request_mod_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestModSettingsPayload> CODEC = StreamCodec.unit(INSTANCE);

    private RequestModSettingsPayload() {
    }

    @Override
    public Type<RequestModSettingsPayload> type() {
        return TYPE;
    }
}
