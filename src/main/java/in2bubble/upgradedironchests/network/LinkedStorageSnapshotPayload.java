/*
 * Carries a linked-storage snapshot made up of a linked chest count, a list of item entries and a
 * list of chest descriptions. write emits the count, then each list as a VarInt size followed by
 * its elements. read rebuilds the fields in that exact order into unmodifiable lists. Each entry
 * pairs an item stack with a separate long count and a categories string. Each chest carries the
 * same five fields, in the same order, as ConfigureLinkedChestPayload.
 */
package in2bubble.upgradedironchests.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record LinkedStorageSnapshotPayload(int linkedChestCount, List<LinkedStorageSnapshotPayload.Entry> entries, List<LinkedStorageSnapshotPayload.Chest> chests) implements CustomPacketPayload {
    public static final Type<LinkedStorageSnapshotPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "linked_storage_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LinkedStorageSnapshotPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        // A VarInt keeps small numbers short: for example, 5 fits in one byte and 300 takes two.
        buf.writeVarInt(this.linkedChestCount);
        buf.writeVarInt(this.entries.size());
        for (Entry entry : this.entries) {
            ItemStack.STREAM_CODEC.encode(buf, entry.stack());
            // The count is sent as a VarLong, separate from the stack itself, so totals beyond the
            // int range still encode.
            buf.writeVarLong(entry.count());
            // The categories string allows up to 256 characters, which is wider than the 32
            // allowed for a single chest category.
            buf.writeUtf(entry.categories(), 256);
        }
        buf.writeVarInt(this.chests.size());
        for (Chest chest : this.chests) {
            GlobalPos.STREAM_CODEC.encode(buf, chest.location());
            buf.writeUUID(chest.identity());
            buf.writeBoolean(chest.searchable());
            buf.writeUtf(chest.name(), 32);
            buf.writeUtf(chest.category(), 32);
        }
    }

    private static LinkedStorageSnapshotPayload read(RegistryFriendlyByteBuf buf) {
        int linkedChestCount = buf.readVarInt();
        int entryCount = buf.readVarInt();
        // The list is presized to the decoded size, and a size of 0 gives an empty list and skips
        // the loop.
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            entries.add(new Entry(ItemStack.STREAM_CODEC.decode(buf), buf.readVarLong(), buf.readUtf(256)));
        }
        int chestCount = buf.readVarInt();
        List<Chest> chests = new ArrayList<>(chestCount);
        for (int i = 0; i < chestCount; i++) {
            chests.add(new Chest(
                    GlobalPos.STREAM_CODEC.decode(buf),
                    buf.readUUID(),
                    buf.readBoolean(),
                    buf.readUtf(32),
                    buf.readUtf(32)
            ));
        }
        // List.copyOf returns unmodifiable lists, so code receiving the payload cannot add or
        // remove entries or chests.
        return new LinkedStorageSnapshotPayload(linkedChestCount, List.copyOf(entries), List.copyOf(chests));
    }

    @Override
    public Type<LinkedStorageSnapshotPayload> type() {
        return TYPE;
    }

    public record Chest(GlobalPos location, UUID identity, boolean searchable, String name, String category) {
    }

    public record Entry(ItemStack stack, long count, String categories) {
    }
}
