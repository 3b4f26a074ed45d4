package in2bubble.upgradedironchests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import in2bubble.upgradedironchests.storage.SafePasswordService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.PlayPayloadHandler;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the mod once per JVM and a fresh stand-in world per test; the owner "Player" acts through
 * its client. Every custom payload that client receives is recorded (the mod's own client
 * receivers, if any, still run).
 */
public final class TestGame {
    private static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();
    private static boolean tapped;

    public final Minecraft mc;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private TestGame(JsonObject saved) {
        Launch.bootstrap();
        tapClientPayloads();
        SafePasswordService.resetAttemptTracking();
        mc = Main.startGame(saved);
        server = mc.getSingleplayerServer();
        level = server.overworld();
        player = server.getPlayerList().getPlayer(mc.player.getUUID());
        tick();
        // What joining brought (e.g. a settings request of the client) is not part of the test.
        RECEIVED.clear();
        mc.setOverlayMessage(null);
    }

    public static TestGame start() {
        return new TestGame(null);
    }

    /** A game on a world saved with MinecraftServer.saveEverything(). */
    public static TestGame load(JsonObject saved) {
        return new TestGame(saved);
    }

    public static Item item(Identifier id) {
        return BuiltInRegistries.ITEM.getValue(id);
    }

    public void tick() {
        mc.runTick();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            mc.runTick();
        }
    }

    /** Places the block of item at pos, held in hotbar slot 0. */
    public BlockPos place(Item item, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        player.getInventory().setItem(0, new ItemStack(item));
        player.getInventory().setSelectedSlot(0);
        use(pos);
        return pos;
    }

    /** Uses the block at pos (opens a chest); returns the client's open menu. */
    public AbstractContainerMenu use(BlockPos pos) {
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        tick();
        return mc.player.containerMenu;
    }

    /** Moves the player; the server knows the new position after the tick. */
    public void moveTo(double x, double z) {
        mc.player.setPos(x, 0, z);
        tick();
    }

    public void close() {
        mc.player.closeContainer();
        tick();
    }

    public void button(int id) {
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, id);
        tick();
    }

    public void shiftClick(int slot) {
        mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, slot, 0, ClickType.QUICK_MOVE, mc.player);
        tick();
    }

    public void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
        tick();
    }

    public Container chest(BlockPos pos) {
        return (Container) level.getBlockEntity(pos);
    }

    /** The last overlay message, cleared so the next check sees only what comes after. */
    public Component overlay() {
        Component message = mc.getOverlayMessage();
        mc.setOverlayMessage(null);
        return message;
    }

    public static Component message(String name, Object... args) {
        return Component.translatable("message.upgraded-iron-chests." + name, args);
    }

    /** The payloads of this type the client received since the last call, oldest first. */
    public <T extends CustomPacketPayload> List<T> received(Class<T> type) {
        List<T> found = new ArrayList<>();
        RECEIVED.removeIf(payload -> type.isInstance(payload) && found.add(type.cast(payload)));
        return found;
    }

    /** The last payload of this type received since the last call, or null. */
    public <T extends CustomPacketPayload> T last(Class<T> type) {
        List<T> found = received(type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    public static void assertStack(Item item, int count, ItemStack actual) {
        assertEquals(item + " x" + count, actual.isEmpty() ? "empty" : actual.getItem() + " x" + actual.getCount());
    }

    /** How many of item the container holds in all its slots. */
    public static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            total += container.getItem(slot).is(item) ? container.getItem(slot).getCount() : 0;
        }
        return total;
    }

    @SuppressWarnings("unchecked")
    private static void tapClientPayloads() {
        if (tapped) {
            return;
        }
        tapped = true;
        try {
            Field field = ClientPlayNetworking.class.getDeclaredField("RECEIVERS");
            field.setAccessible(true);
            Map<Identifier, PlayPayloadHandler<?>> receivers = (Map<Identifier, PlayPayloadHandler<?>>) field.get(null);
            for (Identifier id : PayloadTypeRegistry.clientboundPlay().ids()) {
                PlayPayloadHandler<CustomPacketPayload> original = (PlayPayloadHandler<CustomPacketPayload>) receivers.get(id);
                receivers.put(id, (PlayPayloadHandler<CustomPacketPayload>) (payload, context) -> {
                    RECEIVED.add(payload);
                    if (original != null) {
                        original.receive(payload, context);
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot record the client's payloads", e);
        }
    }
}
