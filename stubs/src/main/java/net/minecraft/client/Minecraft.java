// Stand-in for Minecraft's Minecraft (the client): the local player, the client level, the game
// mode, and the integrated server it plays on. runTick advances both sides by one tick. It holds
// the open screen (gui), takes keyboard and mouse input for it as the game's input handlers do,
// and renders a frame of the screen or of the level on request, recording what was drawn.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final MinecraftServer singleplayerServer;
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<Component> chatMessages = new ArrayList<>();
    private Component overlayMessage;

    public Minecraft(MinecraftServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The connection to the server, or null when not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the integrated server as this player; the client's level and player exist on return. */
    public void connect(NameAndId player) {
        connection = new ClientPacketListener(this);
        singleplayerServer.getPlayerList().placeNewPlayer(connection.getConnection(), player);
        connection.getConnection().flushToClient();
    }

    public void disconnect() {
        gui.setScreen(null);
        ClientPacketListener listener = connection;
        singleplayerServer.getPlayerList().remove(singleplayerServer.getPlayerList().getPlayer(player.getUUID()));
        connection = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, this);
        player = null;
        level = null;
        gameMode = null;
    }

    /** Runs the task on the client thread, at the end of the current or next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One game tick: the client's position goes to the server, the server ticks (handling what the
     * client sent and answering it), then the client runs its tasks and ticks its level.
     */
    public void runTick() {
        if (player != null) {
            player.sendPosition();
        }
        singleplayerServer.tickServer();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (level != null) {
            level.tick();
        }
        particleEngine.tick();
    }

    /** A menu the server opened now has its client copy in player.containerMenu: open its screen. */
    public void onMenuOpened(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        MenuScreens.create(type, this, menu, title);
    }

    /** The client copy of the open menu was closed, and with it the screen. */
    public void onMenuClosed() {
        gui.setScreen(null);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * A key pressed: the open screen gets it unless a Fabric allowKeyPress listener vetoes it;
     * with no screen open, the inventory key opens the inventory. True if something handled it.
     */
    public boolean keyPress(KeyEvent event) {
        Screen screen = gui.screen();
        if (screen == null) {
            if (player != null && options.keyInventory.matches(event)) {
                gui.setScreen(new InventoryScreen(player));
                return true;
            }
            return false;
        }
        return ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event) && screen.keyPressed(event);
    }

    /** Types each character of the text into the open screen. */
    public void type(String text) {
        text.codePoints().forEach(codepoint -> {
            if (gui.screen() != null) {
                gui.screen().charTyped(new CharacterEvent(codepoint));
            }
        });
    }

    public boolean mouseClicked(MouseButtonEvent event) {
        return gui.screen() != null && gui.screen().mouseClicked(event, false);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return gui.screen() != null && gui.screen().mouseReleased(event);
    }

    /** The mouse moved by dragX, dragY to event.x(), event.y() with the button held. */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return gui.screen() != null && gui.screen().mouseDragged(event, dragX, dragY);
    }

    /** Wheel: scrollY > 0 is away from the user (up). */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return gui.screen() != null && gui.screen().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** A left click (press and release) at x, y; modifiers 1 holds Shift. */
    public boolean click(double x, double y, int modifiers) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0, modifiers);
        boolean handled = mouseClicked(event);
        mouseReleased(event);
        return handled;
    }

    /**
     * One frame of the open screen with the mouse at x, y: background, Fabric's afterBackground,
     * the screen, Fabric's afterRender. Returns what was drawn (nothing when no screen is open).
     */
    public GuiGraphicsExtractor renderScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 1.0F);
            ScreenEvents.afterBackground(screen).invoker().afterBackground(screen, graphics, mouseX, mouseY, 1.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, 1.0F);
        }
        return graphics;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(Component message) {
        this.overlayMessage = message;
    }

    public List<Component> getChatMessages() {
        return chatMessages;
    }
}
