/*
 * Asks the server to send back the sending player's mod settings. It carries no data: the private
 * constructor keeps INSTANCE as the one object, and the unit codec writes nothing and decodes to
 * that instance.
 */
package in2bubble.upgradedchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class RequestModSettingsPayload implements CustomPacketPayload
{
    public static final RequestModSettingsPayload INSTANCE = new RequestModSettingsPayload();
    public static final CustomPacketPayload.Type<RequestModSettingsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath( "upgraded_chests", "request_mod_settings" ) );
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestModSettingsPayload> CODEC = StreamCodec.unit( INSTANCE );

    private RequestModSettingsPayload()
    {
    }

    @Override
    public CustomPacketPayload.Type<RequestModSettingsPayload> type()
    {
        return TYPE;
    }
}
