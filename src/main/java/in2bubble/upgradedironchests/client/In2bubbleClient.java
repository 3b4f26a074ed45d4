/*
 * Client-side setup for the upgraded chests: it binds each chest menu type to its screen, each
 * chest block entity to its renderer and each particle type to a tinted provider, then attaches
 * extra widgets to chest and inventory screens through screen events. A search box, transfer
 * arrows and slot dimming go on vanilla chest screens; a search-visibility toggle and an organize
 * button go on every chest-menu screen; a toolbar panel goes on the player inventory. Settings
 * live in three static fields shared by all these callbacks: the values in use, the copy saved on
 * disk with a pending flag, and the server access state. Saved values are loaded at startup and on
 * disconnect. On join the client asks the server, and the server's reply replaces or merges with
 * the local copy. Per-screen search state is kept in weak maps keyed by the screen instance and
 * cleared when that screen is removed.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.client.mixin.AbstractContainerScreenAccessorMixin;
import in2bubble.upgradedironchests.client.mixin.ScreenAccessorMixin;
import in2bubble.upgradedironchests.client.particle.DiamondHoverParticle;
import in2bubble.upgradedironchests.client.particle.TintedSpriteParticle;
import in2bubble.upgradedironchests.client.renderer.DiamondChestRenderer;
import in2bubble.upgradedironchests.client.renderer.DiamondSafeChestRenderer;
import in2bubble.upgradedironchests.client.renderer.GoldChestRenderer;
import in2bubble.upgradedironchests.client.renderer.IronChestRenderer;
import in2bubble.upgradedironchests.client.renderer.NetheriteChestRenderer;
import in2bubble.upgradedironchests.client.renderer.SafeChestRenderer;
import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.CurrentChestSettingsPayload;
import in2bubble.upgradedironchests.network.DepositAllPayload;
import in2bubble.upgradedironchests.network.HighlightChestPayload;
import in2bubble.upgradedironchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedironchests.network.ModSettingsPayload;
import in2bubble.upgradedironchests.network.OpenLinkedStoragePayload;
import in2bubble.upgradedironchests.network.OrganizeInventoryPayload;
import in2bubble.upgradedironchests.network.QuickStackPayload;
import in2bubble.upgradedironchests.network.RequestModSettingsPayload;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.network.SafePasswordResultPayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedironchests.settings.ModSettingsValues;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

/**
 * All state is static and shared by every callback registered in onInitializeClient, so it tracks
 * whichever screen or connection is current rather than belonging to an instance.
 */
public class In2bubbleClient implements ClientModInitializer {
    private static final Identifier BTN_WITHDRAW_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_deposit_vanilla.png");
    private static final Identifier BTN_DEPOSIT_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_withdraw_vanilla.png");
    private static final Identifier SEARCH_BAR_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/search_bar_vanilla.png");
    private static final Identifier BTN_INVENTORY_SEARCH = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_inventory_search.png");
    private static final Identifier BTN_INVENTORY_QUICK_STACK = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_inventory_quick_stack.png");
    private static final Identifier BTN_INVENTORY_DUMP = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_inventory_dump.png");
    private static final Identifier BTN_INVENTORY_SETTINGS = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_inventory_settings.png");
    private static final Identifier BTN_CHEST_SEARCH_TOGGLE = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_chest_search_toggle.png");

    /**
     * The search text of each open vanilla chest screen, stored lowercased with Locale.ROOT by the
     * box's responder; weak keys let a screen be collected even if its remove callback never ran.
     */
    private static final Map<Screen, String> VANILLA_CHEST_SEARCH = new WeakHashMap<>();
    /**
     * The search box of each vanilla chest screen, kept so the key-press filter can ask whether it
     * has focus.
     */
    private static final Map<Screen, EditBox> VANILLA_CHEST_SEARCH_BOX = new WeakHashMap<>();
    private static final Set<Screen> INVENTORY_BACKGROUND_REGISTERED =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Whether the chest open right now is searchable; the server's CurrentChestSettingsPayload
     * sets it and the toggle button flips it before sending it back.
     */
    private static boolean currentChestSearchable;
    private static Button activeChestSearchToggle;
    /**
     * The settings the UI and toolbar read; every write goes through applyActiveSettings, so it
     * always holds normalized values.
     */
    private static ModSettingsValues activeSettings = ModSettingsValues.DEFAULT;
    /**
     * The copy saved on disk; pendingServerApply marks values edited while offline that still have
     * to be merged into the next server reply.
     */
    private static ClientSettingsStore.Saved localSettings = new ClientSettingsStore.Saved(ModSettingsValues.DEFAULT, false);
    /**
     * OFFLINE until a join, CHECKING from join until the server answers, then ALLOWED or DENIED
     * depending on canEdit, and OFFLINE again after disconnect.
     */
    private static SettingsAccessState settingsAccess = SettingsAccessState.OFFLINE;

    /**
     * A screen with no entry gives the empty string, which callers treat as no filter; the
     * slot-dimming loop stops at once on an empty query.
     */
    public static String getVanillaChestSearch(Screen screen) {
        return VANILLA_CHEST_SEARCH.getOrDefault(screen, "");
    }

    /**
     * These getters read activeSettings at call time, so a server reply or a save changes them at
     * once, but the inventory toolbar reads them only when its screen is initialised.
     */
    static boolean isQuickStackEnabled() {
        return activeSettings.quickStackEnabled();
    }

    static boolean isDepositAllEnabled() {
        return activeSettings.depositAllEnabled();
    }

    static boolean isAutoCompactionEnabled() {
        return activeSettings.autoCompactionEnabled();
    }

    static int getTransferRange() {
        return activeSettings.transferRange();
    }

    static boolean areParticlesEnabled() {
        return activeSettings.particlesEnabled();
    }

    static SettingsAccessState getSettingsAccess() {
        return settingsAccess;
    }

    /**
     * Used at startup and on disconnect; the pending flag comes back exactly as it was saved, so
     * offline edits from an earlier session still get merged on the next join.
     */
    private static void restoreLocalSettings() {
        localSettings = ClientSettingsStore.load();
        applyActiveSettings(localSettings.values());
    }

    /**
     * Values are normalized again even if the caller already did so, and two of them are copied
     * into In2bubble's static flags so that class sees the same particle and auto-compaction
     * choices.
     */
    private static void applyActiveSettings(ModSettingsValues values) {
        activeSettings = values.normalized();
        In2bubble.showChestParticles = activeSettings.particlesEnabled();
        In2bubble.enableAutoCompaction = activeSettings.autoCompactionEnabled();
    }

    /**
     * The change is applied and written to disk first. When OFFLINE it is marked pending for the
     * next server reply; when ALLOWED or DENIED it is also sent at once. In CHECKING it is saved,
     * not marked pending and not sent, so the coming server reply overwrites it.
     */
    static void saveSettings(ModSettingsValues values) {
        ModSettingsValues normalized = values.normalized();
        applyActiveSettings(normalized);
        // Only the OFFLINE state marks the save as pending; for example, toggling particles in
        // single-player-less title screen state stores pending=true and sends nothing.
        boolean pending = settingsAccess == SettingsAccessState.OFFLINE;
        localSettings = new ClientSettingsStore.Saved(normalized, pending);
        ClientSettingsStore.save(localSettings);

        if (settingsAccess == SettingsAccessState.ALLOWED || settingsAccess == SettingsAccessState.DENIED) {
            sendSettings(normalized);
        }
    }

    /**
     * Does nothing while offline, and also when the server has not registered the request payload,
     * in which case the access state stays CHECKING.
     */
    static void requestSettings() {
        if (settingsAccess == SettingsAccessState.OFFLINE) {
            return;
        }
        if (ClientPlayNetworking.canSend(RequestModSettingsPayload.TYPE)) {
            ClientPlayNetworking.send(RequestModSettingsPayload.INSTANCE);
        }
    }

    /**
     * If the server cannot receive the update payload the values stay local only, with no error
     * and no retry.
     */
    private static void sendSettings(ModSettingsValues values) {
        if (!ClientPlayNetworking.canSend(UpdateModSettingsPayload.TYPE)) {
            return;
        }
        ClientPlayNetworking.send(new UpdateModSettingsPayload(
                values.quickStackEnabled(),
                values.depositAllEnabled(),
                values.autoCompactionEnabled(),
                values.particlesEnabled(),
                values.transferRange()));
    }

    /**
     * canEdit alone picks ALLOWED or DENIED; the values that follow are normalized before being
     * compared with or merged into anything local.
     */
    private static void handleServerSettings(ModSettingsPayload payload) {
        settingsAccess = payload.canEdit()
                ? SettingsAccessState.ALLOWED
                : SettingsAccessState.DENIED;

        ModSettingsValues serverValues = new ModSettingsValues(
                payload.quickStackEnabled(),
                payload.depositAllEnabled(),
                payload.autoCompactionEnabled(),
                payload.particlesEnabled(),
                payload.transferRange()).normalized();

        // Offline edits are merged rather than dropped: quick stack, deposit all and transfer
        // range come from the server, while auto compaction and particles keep the local choice.
        // For example, particles turned off offline stay off even if the server reports them on,
        // and the merged set is sent back and saved with the pending flag cleared.
        if (localSettings.pendingServerApply()) {
            ModSettingsValues merged = new ModSettingsValues(
                    serverValues.quickStackEnabled(),
                    serverValues.depositAllEnabled(),
                    localSettings.values().autoCompactionEnabled(),
                    localSettings.values().particlesEnabled(),
                    serverValues.transferRange()).normalized();
            applyActiveSettings(merged);
            sendSettings(merged);
            localSettings = new ClientSettingsStore.Saved(merged, false);
            ClientSettingsStore.save(localSettings);
        } else {
            // With nothing pending the server values win outright and are saved, so after a
            // disconnect restoreLocalSettings brings back the last values the server sent.
            applyActiveSettings(serverValues);
            localSettings = new ClientSettingsStore.Saved(serverValues, false);
            ClientSettingsStore.save(localSettings);
        }

        // An open settings screen is refreshed in place so it shows the new values and the new
        // access state without being reopened.
        Screen current = ModClientCompat.getCurrentScreen(Minecraft.getInstance());
        if (current instanceof ModSettingsScreen settingsScreen) {
            settingsScreen.applySettings(activeSettings, settingsAccess);
        }
    }

    @Override
    public void onInitializeClient() {
        // Runs before any registration so the In2bubble flags already hold the saved choices when
        // renderers or particles first read them.
        restoreLocalSettings();
        // Single and double variants of each tier share one screen class; only the menu type
        // differs.
        MenuScreens.register(
                In2bubbleMenus.IRON_CHEST_SINGLE,
                (menu, inventory, title) -> new IronChestScreen<>(menu, inventory, title)
        );

        MenuScreens.register(
                In2bubbleMenus.IRON_CHEST_DOUBLE,
                (menu, inventory, title) -> new IronChestScreen<>(menu, inventory, title)
        );

        BlockEntityRenderers.register(
                In2bubble.IRON_CHEST_BLOCK_ENTITY,
                IronChestRenderer::new
        );

        MenuScreens.register(
                In2bubbleMenus.GOLD_CHEST_SINGLE,
                GoldChestScreen::new
        );

        MenuScreens.register(
                In2bubbleMenus.GOLD_CHEST_DOUBLE,
                GoldChestScreen::new
        );

        BlockEntityRenderers.register(
                In2bubble.GOLD_CHEST_BLOCK_ENTITY,
                GoldChestRenderer::new
        );

        MenuScreens.register(
                In2bubbleMenus.DIAMOND_CHEST_SINGLE,
                (menu, inventory, title) -> new DiamondChestScreen(menu, inventory, title)
        );

        MenuScreens.register(
                In2bubbleMenus.DIAMOND_CHEST_DOUBLE,
                (menu, inventory, title) -> new DiamondChestScreen(menu, inventory, title)
        );

        BlockEntityRenderers.register(
                In2bubble.DIAMOND_CHEST_BLOCK_ENTITY,
                DiamondChestRenderer::new
        );

        MenuScreens.register(
                In2bubbleMenus.NETHERITE_CHEST_SINGLE,
                NetheriteChestScreen::new
        );

        MenuScreens.register(
                In2bubbleMenus.NETHERITE_CHEST_DOUBLE,
                NetheriteChestScreen::new
        );

        BlockEntityRenderers.register(
                In2bubble.NETHERITE_CHEST_BLOCK_ENTITY,
                NetheriteChestRenderer::new
        );

        MenuScreens.register(
                In2bubbleMenus.SAFE_CHEST,
                SafeChestScreen::new
        );
        MenuScreens.register(
                In2bubbleMenus.DIAMOND_SAFE_CHEST,
                (menu, inventory, title) -> new DiamondSafeChestScreen(menu, inventory, title)
        );

        BlockEntityRenderers.register(
                In2bubble.SAFE_CHEST_BLOCK_ENTITY,
                SafeChestRenderer::new
        );
        BlockEntityRenderers.register(
                In2bubble.DIAMOND_SAFE_CHEST_BLOCK_ENTITY,
                DiamondSafeChestRenderer::new
        );

        // Gold and safe particles use TintedSpriteParticle with a colour, a float and an integer;
        // diamond and netherite particles all reuse DiamondHoverParticle with a colour and a
        // float, each type with its own values.
        ParticleProviderRegistry.getInstance().register(
                In2bubble.GOLD_GLOW_PARTICLE,
                spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0xF6D04D, 0.85f, 18)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.GOLD_END_ROD_PARTICLE,
                spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0xFFE27A, 1.0f, 20)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.DIAMOND_GLOW_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0x88DDFF, 0.32f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.DIAMOND_END_ROD_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xE0F8FF, 0.18f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.DIAMOND_HOVER_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xB0EEFF, 0.22f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.NETHERITE_GLOW_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xFF7020, 0.30f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.NETHERITE_END_ROD_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xFFB040, 0.20f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.NETHERITE_HOVER_PARTICLE,
                spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xE05010, 0.18f)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.SAFE_GLOW_PARTICLE,
                spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0x6F9BA3, 0.42f, 16)
        );
        ParticleProviderRegistry.getInstance().register(
                In2bubble.SAFE_SPARK_PARTICLE,
                spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0xD3A34F, 0.24f, 12)
        );
        // Each of these adds its own listeners; the chest toggle and the vanilla chest search both
        // react to AFTER_INIT, so a vanilla chest screen receives widgets from both.
        registerVanillaChestUi();
        registerClientReceivers();
        registerChestSearchSettingsUi();
        LinkedChestHighlighter.initialize();
        registerInventoryToolbar();
        // The state is set to CHECKING before requestSettings runs, which lets the request past
        // its OFFLINE guard on every join.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            settingsAccess = SettingsAccessState.CHECKING;
            requestSettings();
        });
        // Any values received from the server were already saved, so restoring here keeps them
        // unless an offline edit is made afterwards.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            settingsAccess = SettingsAccessState.OFFLINE;
            restoreLocalSettings();
        });
    }

    /**
     * Adds the search-visibility toggle and the Z organize button to every container screen whose
     * menu is a ChestMenu, at fixed offsets from the screen's left and top taken once during init.
     */
    private static void registerChestSearchSettingsUi() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) {
                return;
            }
            if (!(containerScreen.getMenu() instanceof ChestMenu)) {
                return;
            }
            if (screen instanceof InventoryScreen) {
                return;
            }

            AbstractContainerScreenAccessorMixin accessor = (AbstractContainerScreenAccessorMixin) screen;
            int left = accessor.upgradedironchests$getLeftPos();
            int top = accessor.upgradedironchests$getTopPos();
            // The same row as the vanilla chest search bar, which also sits five pixels below the
            // top.
            int rowY = top + 5;
            // The search-visibility toggle sits just right of the Z button.
            int toggleX = left + 56;
            Button toggleButton = new Button(
                    toggleX,
                    rowY,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        // The flag flips locally first so the icon changes at once; any later
                        // CurrentChestSettingsPayload from the server overwrites it.
                        currentChestSearchable = !currentChestSearchable;
                        sendCurrentChestSettings();
                        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    // The toggle texture is 11 by 44 with four stacked 11-pixel frames: v is 0
                    // when off, 11 when off and hovered, 22 when on, 33 when on and hovered.
                    float v = (currentChestSearchable ? 22.0f : 0.0f)
                            + (isHoveredOrFocused() ? 11.0f : 0.0f);
                    guiGraphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            BTN_CHEST_SEARCH_TOGGLE,
                            getX(),
                            getY(),
                            0.0f,
                            v,
                            11,
                            11,
                            11,
                            44
                    );
                }
            };
            toggleButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_visible")));

            // Drawn as flat colour rectangles in the chest GUI's theme colours.
            Button organizeButton = new Button(
                    left + 44,
                    rowY,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        // With no game mode the click still plays the sound but sends nothing.
                        if (client.gameMode != null) {
                            // Button id 102 asks the server to organize the chest.
                            client.gameMode.handleInventoryButtonClick(containerScreen.getMenu().containerId, 102);
                        }
                        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    boolean hovered = isHoveredOrFocused();
                    // The outer 11 by 11 square is filled with the border colour and a 9 by 9
                    // square inset by one pixel with the background, leaving a one-pixel frame,
                    // then the Z glyph is drawn in the third colour.
                    int[] colors = getChestThemeColors(screen, hovered);
                    guiGraphics.fill(getX(), getY(), getX() + 11, getY() + 11, colors[1]);
                    guiGraphics.fill(getX() + 1, getY() + 1, getX() + 10, getY() + 10, colors[0]);
                    guiGraphics.text(client.font, "Z", getX() + 4, getY() + 2, colors[2], false);
                }
            };
            organizeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.organize")));

            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(toggleButton);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(organizeButton);
            // Only the most recent toggle is kept in this field.
            activeChestSearchToggle = toggleButton;
            ScreenEvents.remove(screen).register(removed -> {
                // The identity check keeps a newer screen's toggle from being cleared when an
                // older screen is removed after the newer one was built.
                if (activeChestSearchToggle == toggleButton) {
                    activeChestSearchToggle = null;
                }
            });
        });
    }

    // [background, border, "Z" glyph] colours for each chest screen class.
    private static int[] getChestThemeColors(Screen screen, boolean hovered) {
        // Matching is on the exact simple class name, so a subclass or a renamed screen class
        // falls through to the grey default; the checks never overlap, so their order does not
        // matter.
        String className = screen.getClass().getSimpleName();
        if (className.equals("DiamondSafeChestScreen")) {
            return hovered
                    ? new int[] { 0xFF0B6674, 0xFFF0C957, 0xFFFFF0B0 }
                    : new int[] { 0xFF043640, 0xFFA87919, 0xFFF7D468 };
        }
        if (className.equals("SafeChestScreen")) {
            return hovered
                    ? new int[] { 0xFF2B4245, 0xFFBEA65B, 0xFFFFE299 }
                    : new int[] { 0xFF142A2F, 0xFF77979D, 0xFFBEA65B };
        }
        if (className.equals("DiamondChestScreen")) {
            return hovered
                    ? new int[] { 0xFF0E5D80, 0xFF4DE6FF, 0xFFFFFFFF }
                    : new int[] { 0xFF063E56, 0xFF1CC6E4, 0xFFB0EEFF };
        }
        if (className.equals("GoldChestScreen")) {
            return hovered
                    ? new int[] { 0xFF764C00, 0xFFFFD700, 0xFFFFFFFF }
                    : new int[] { 0xFF4E3200, 0xFFC89B00, 0xFFFFE27A };
        }
        if (className.equals("NetheriteChestScreen")) {
            return hovered
                    ? new int[] { 0xFF4A1908, 0xFFFF7828, 0xFFFFFFFF }
                    : new int[] { 0xFF2D0F05, 0xFFB45014, 0xFFFFA03C };
        }
        if (className.equals("IronChestScreen")) {
            return hovered
                    ? new int[] { 0xFF2D3B78, 0xFF5C72D0, 0xFFFFFFFF }
                    : new int[] { 0xFF1C244E, 0xFF37468C, 0xFFA0B5FF };
        }
        // Vanilla chest and any other screen: neutral grey.
        return hovered
                ? new int[] { 0xFFC6C6C6, 0xFF555555, 0xFFFFFFFF }
                : new int[] { 0xFFB8B8B8, 0xFF8B8B8B, 0xFF404040 };
    }

    /**
     * Sends only the searchable flag with an empty second field; if the server has no handler for
     * this payload the local flag changes but nothing is sent.
     */
    private static void sendCurrentChestSettings() {
        if (!ClientPlayNetworking.canSend(ConfigureCurrentChestPayload.TYPE)) {
            return;
        }
        ClientPlayNetworking.send(new ConfigureCurrentChestPayload(currentChestSearchable, ""));
    }

    /**
     * Builds the inventory toolbar; the number and position of buttons come from the settings at
     * init time, so enabling quick stack or deposit all only shows up the next time the inventory
     * screen is initialised.
     */
    private static void registerInventoryToolbar() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof InventoryScreen)) {
                return;
            }

            AbstractContainerScreenAccessorMixin accessor = (AbstractContainerScreenAccessorMixin) screen;

            // Base screen position
            int left = accessor.upgradedironchests$getLeftPos();
            int top = accessor.upgradedironchests$getTopPos();

            // Calculate dynamic positions based on enabled buttons
            int visibleButtonCount = 3 + (isQuickStackEnabled() ? 1 : 0) + (isDepositAllEnabled() ? 1 : 0);
            // Buttons step by 12 pixels (11 wide plus a one-pixel gap) and the panel is
            // right-aligned. With all five visible the panel starts at 156 - 48 - 4 = 104 and the
            // buttons at 108, 120, 132, 144 and 156; with only the three fixed ones it starts at
            // 128 and they sit at 132, 144 and 156, so the last button always ends at 167.
            int toolbarLeftOffset = 156 - ((visibleButtonCount - 1) * 12) - 4;

            int organizeOffset = toolbarLeftOffset + 4;
            int settingsOffset = organizeOffset + 12;
            int searchOffset = settingsOffset + 12;
            int nextOffset = searchOffset + 12;
            // A disabled quick stack button keeps nextOffset unchanged, so the dump button takes
            // its place; the hidden button sits under it but, being invisible, draws nothing and
            // takes no clicks.
            int quickStackOffset = nextOffset;
            if (isQuickStackEnabled()) {
                nextOffset += 12;
            }
            int dumpOffset = nextOffset;
            if (isDepositAllEnabled()) {
                nextOffset += 12;
            }

            // The right edge stays fixed while the left edge moves with the button count.
            int toolbarRightOffset = 172;
            Button settingsButton = new Button(
                    left + settingsOffset,
                    top + 168,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        // Opens the settings screen over the inventory and asks the server for
                        // fresh values directly, without requestSettings' OFFLINE check; the
                        // request is only sent if the server accepts it.
                        ModClientCompat.setScreen(client, new ModSettingsScreen(screen));
                        if (ClientPlayNetworking.canSend(RequestModSettingsPayload.TYPE)) {
                            ClientPlayNetworking.send(RequestModSettingsPayload.INSTANCE);
                        }
                        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    // Position is read again every frame so the button follows the screen when its
                    // left or top position changes after init; the offsets themselves were fixed
                    // at init.
                    int currentLeft = accessor.upgradedironchests$getLeftPos();
                    int currentTop = accessor.upgradedironchests$getTopPos();

                    setPosition(currentLeft + settingsOffset, currentTop + 168);

                    boolean hovered = isHoveredOrFocused();
                    // These icon textures are 11 by 22 with two frames: v 0 normally and v 11 when
                    // hovered or focused.
                    float vOffset = hovered ? 11.0f : 0.0f;
                    guiGraphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            BTN_INVENTORY_SETTINGS,
                            getX(),
                            getY(),
                            0.0f,
                            vOffset,
                            11,
                            11,
                            11,
                            22
                    );
                }
            };
            settingsButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.settings")));

            Button searchButton = new Button(
                    left + searchOffset,
                    top + 168,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        // The click sound plays only when the request was actually sent.
                        if (ClientPlayNetworking.canSend(OpenLinkedStoragePayload.TYPE)) {
                            ClientPlayNetworking.send(OpenLinkedStoragePayload.INSTANCE);
                            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        }
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    int currentLeft = accessor.upgradedironchests$getLeftPos();
                    int currentTop = accessor.upgradedironchests$getTopPos();

                    setPosition(currentLeft + searchOffset, currentTop + 168);

                    boolean hovered = isHoveredOrFocused();
                    float vOffset = hovered ? 11.0f : 0.0f;
                    guiGraphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            BTN_INVENTORY_SEARCH,
                            getX(),
                            getY(),
                            0.0f,
                            vOffset,
                            11,
                            11,
                            11,
                            22
                    );
                }
            };
            searchButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.linked_storage")));

            // Create Quick Stack button
            Button quickStackButton = new Button(
                    left + quickStackOffset,
                    top + 168,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        if (ClientPlayNetworking.canSend(QuickStackPayload.TYPE)) {
                            ClientPlayNetworking.send(QuickStackPayload.INSTANCE);
                            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        }
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    int currentLeft = accessor.upgradedironchests$getLeftPos();
                    int currentTop = accessor.upgradedironchests$getTopPos();

                    setPosition(currentLeft + quickStackOffset, currentTop + 168);

                    boolean hovered = isHoveredOrFocused();
                    float vOffset = hovered ? 11.0f : 0.0f;
                    guiGraphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            BTN_INVENTORY_QUICK_STACK,
                            getX(),
                            getY(),
                            0.0f,
                            vOffset,
                            11,
                            11,
                            11,
                            22
                    );
                }
            };
            quickStackButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.quick_stack")));
            // Visibility is fixed here at init; the button is still added to the screen when
            // hidden.
            quickStackButton.visible = isQuickStackEnabled();

            // Create Dump (Deposit All) button
            Button dumpButton = new Button(
                    left + dumpOffset,
                    top + 168,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        if (ClientPlayNetworking.canSend(DepositAllPayload.TYPE)) {
                            ClientPlayNetworking.send(DepositAllPayload.INSTANCE);
                            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        }
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    int currentLeft = accessor.upgradedironchests$getLeftPos();
                    int currentTop = accessor.upgradedironchests$getTopPos();

                    setPosition(currentLeft + dumpOffset, currentTop + 168);

                    boolean hovered = isHoveredOrFocused();
                    float vOffset = hovered ? 11.0f : 0.0f;
                    guiGraphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            BTN_INVENTORY_DUMP,
                            getX(),
                            getY(),
                            0.0f,
                            vOffset,
                            11,
                            11,
                            11,
                            22
                    );
                }
            };
            dumpButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.deposit_all")));
            // Same rule as quick stack: hidden, but still present and positioned, when deposit all
            // is off.
            dumpButton.visible = isDepositAllEnabled();

            // Create Organize button
            Button organizeInvButton = new Button(
                    left + organizeOffset,
                    top + 168,
                    11,
                    11,
                    Component.empty(),
                    pressed -> {
                        if (ClientPlayNetworking.canSend(OrganizeInventoryPayload.TYPE)) {
                            ClientPlayNetworking.send(OrganizeInventoryPayload.INSTANCE);
                            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        }
                    },
                    messageSupplier -> messageSupplier.get()
            ) {
                protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                    if (!visible) {
                        return;
                    }
                    int currentLeft = accessor.upgradedironchests$getLeftPos();
                    int currentTop = accessor.upgradedironchests$getTopPos();

                    setPosition(currentLeft + organizeOffset, currentTop + 168);

                    boolean hovered = isHoveredOrFocused();
                    // Unlike the chest organize button, this one always uses the neutral grey look
                    // rather than a theme from getChestThemeColors.
                    int bg = hovered ? 0xFFC6C6C6 : 0xFFB8B8B8;
                    int border = hovered ? 0xFF555555 : 0xFF8B8B8B;
                    guiGraphics.fill(getX(), getY(), getX() + 11, getY() + 11, border);
                    guiGraphics.fill(getX() + 1, getY() + 1, getX() + 10, getY() + 10, bg);
                    guiGraphics.text(client.font, "Z", getX() + 4, getY() + 2, hovered ? 0xFFFFFFFF : 0xFF404040, false);
                }
            };
            organizeInvButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.organize")));

            // Add widgets to the screen
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(settingsButton);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(searchButton);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(quickStackButton);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(dumpButton);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(organizeInvButton);

            // Register background rendering to paint the toolbar panel
            ScreenEvents.afterBackground(screen).register((currentScreen, guiGraphics, mouseX, mouseY, tickDelta) -> {
                AbstractContainerScreenAccessorMixin acc = (AbstractContainerScreenAccessorMixin) currentScreen;
                int dynLeft = acc.upgradedironchests$getLeftPos();
                int dynTop = acc.upgradedironchests$getTopPos();

                // The panel spans from the computed left offset to 172 and from 166 to 182, 16
                // pixels tall; buttons at 168 leave a two-pixel margin above and three below their
                // 11-pixel height.
                int pLeft = dynLeft + toolbarLeftOffset;
                int pTop = dynTop + 166;
                int pRight = dynLeft + toolbarRightOffset;
                int pBottom = dynTop + 182;

                // Main panel fill
                guiGraphics.fill(pLeft, pTop, pRight, pBottom, 0xFFC6C6C6);

                // Lighter left edge (0xFFFFFFFF)
                guiGraphics.fill(pLeft, pTop, pLeft + 1, pBottom, 0xFFFFFFFF);

                // Darker right and bottom edges (0xFF555555)
                guiGraphics.fill(pRight - 1, pTop, pRight, pBottom, 0xFF555555);
                guiGraphics.fill(pLeft, pBottom - 1, pRight, pBottom, 0xFF555555);

                // Inner highlight on the left, shadow details on inner bottom and right (0xFF8B8B8B)
                guiGraphics.fill(pLeft + 1, pTop, pLeft + 2, pBottom - 1, 0xFFFFFFFF); // white inner left
                guiGraphics.fill(pRight - 2, pTop, pRight - 1, pBottom - 1, 0xFF8B8B8B); // shadow inner right
                guiGraphics.fill(pLeft + 1, pBottom - 2, pRight - 1, pBottom - 1, 0xFF8B8B8B); // shadow inner bottom
            });
        });
    }

    /**
     * Receivers for every server-to-client payload the client handles: linked storage, chest
     * highlight, per-chest settings, mod settings and safe passwords.
     */
    private static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(LinkedStorageSnapshotPayload.TYPE, (payload, context) -> {
            Screen current = ModClientCompat.getCurrentScreen(context.client());
            // An open linked storage screen is swapped for a refreshed copy, keeping its parent
            // chain, instead of stacking a new one on top.
            if (current instanceof LinkedStorageScreen linkedStorage) {
                ModClientCompat.setScreen(context.client(), linkedStorage.refreshed(payload));
            } else {
                // Otherwise a new linked storage screen opens with whatever was showing, possibly
                // null, as its parent.
                ModClientCompat.setScreen(context.client(), new LinkedStorageScreen(current, payload));
            }
        });
        // The optional target and partner positions are turned into nullable values and applied on
        // the client thread.
        ClientPlayNetworking.registerGlobalReceiver(HighlightChestPayload.TYPE, (payload, context) ->
                context.client().execute(() -> LinkedChestHighlighter.setTarget(
                        payload.target().orElse(null),
                        payload.partner().orElse(null))));
        // Only the flag is stored; the toggle button reads it the next time it draws.
        ClientPlayNetworking.registerGlobalReceiver(CurrentChestSettingsPayload.TYPE, (payload, context) ->
                currentChestSearchable = payload.searchable());
        ClientPlayNetworking.registerGlobalReceiver(ModSettingsPayload.TYPE, (payload, context) -> {
                handleServerSettings(payload);
        });
        ClientPlayNetworking.registerGlobalReceiver(SafePasswordPromptPayload.TYPE, (payload, context) -> {
            Screen current = ModClientCompat.getCurrentScreen(context.client());
            // A prompt that arrives while a password screen is already open gets no parent, so
            // closing the new one does not return to the old prompt.
            Screen parent = current instanceof SafePasswordScreen ? null : current;
            ModClientCompat.setScreen(context.client(), new SafePasswordScreen(parent, payload.pos(), payload.mode(), payload.messageKey()));
        });
        ClientPlayNetworking.registerGlobalReceiver(SafePasswordResultPayload.TYPE, (payload, context) -> {
            Screen current = ModClientCompat.getCurrentScreen(context.client());
            // A result that arrives after the password screen was closed is dropped.
            if (current instanceof SafePasswordScreen passwordScreen) {
                passwordScreen.applyResult(payload);
            }
        });
    }

    /**
     * Adds a search bar, two transfer arrows and slot dimming to ContainerScreen instances whose
     * menu is a ChestMenu. The layout is rebuilt from the chest's row count and the scaled window
     * size rather than read from the screen.
     */
    private static void registerVanillaChestUi() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof ContainerScreen containerScreen) || !(containerScreen.getMenu() instanceof ChestMenu chestMenu)) {
                return;
            }

            // Rows are derived from the container size: 27 slots give 3 rows and 54 give 6; a
            // container under nine slots still counts as one row.
            int rows = Math.max(1, chestMenu.getContainer().getContainerSize() / 9);
            int imageWidth = 176;
            int imageHeight = 114 + rows * 18;
            // Centred like the vanilla chest. For 3 rows imageHeight is 114 + 54 = 168, so a 480
            // by 270 window gives left (480 - 176) / 2 = 152 and top (270 - 168) / 2 = 51.
            int left = (scaledWidth - imageWidth) / 2;
            int top = (scaledHeight - imageHeight) / 2;

            // The 75-pixel bar ends nine pixels before the right edge, at left + 92; the withdraw
            // arrow sits 24 pixels left of it and the deposit arrow 12 pixels left, at left + 68
            // and left + 80.
            int searchX = left + imageWidth - 75 - 9;
            int searchY = top + 5;
            int withdrawX = searchX - 24;
            int depositX = searchX - 12;

            // The text field is inset two pixels right and one down inside the bar texture, and
            // drawn without its own border so only the bar texture shows.
            EditBox searchBox = new EditBox(
                    client.font,
                    searchX + 2,
                    searchY + 1,
                    71,
                    9,
                    Component.literal("Search")
            );
            searchBox.setMaxLength(30);
            searchBox.setBordered(false);
            searchBox.setValue("");
            searchBox.setHint(Component.literal("Search..."));
            searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_box")));
            searchBox.setTextColor(0xFFE8D8B0);
            // Each edit stores the lowercased text, and the empty entry is put in right away so
            // the map already holds the screen before the first keystroke.
            searchBox.setResponder(text -> VANILLA_CHEST_SEARCH.put(screen, text.toLowerCase(Locale.ROOT)));
            VANILLA_CHEST_SEARCH.put(screen, "");
            VANILLA_CHEST_SEARCH_BOX.put(screen, searchBox);
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(searchBox);

            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(
                    createTransferArrowButton(client, withdrawX, searchY, BTN_WITHDRAW_TEXTURE,
                            () -> client.gameMode.handleInventoryButtonClick(containerScreen.getMenu().containerId, 101))
            );
            ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(
                    createTransferArrowButton(client, depositX, searchY, BTN_DEPOSIT_TEXTURE,
                            () -> client.gameMode.handleInventoryButtonClick(containerScreen.getMenu().containerId, 100))
            );

            // A rectangle from left + 8 to one pixel past the withdraw arrow, rows top + 4 to top
            // + 14, is filled with the panel grey; it is skipped if that width would be zero or
            // negative.
            ScreenEvents.afterBackground(screen).register((currentScreen, guiGraphics, mouseX, mouseY, tickDelta) -> {
                int titleMaskLeft = left + 8;
                int titleMaskRight = withdrawX + 1;
                if (titleMaskRight > titleMaskLeft) {
                    guiGraphics.fill(titleMaskLeft, top + 4, titleMaskRight, top + 15, 0xFFC6C6C6);
                }
                guiGraphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        SEARCH_BAR_TEXTURE,
                        searchX,
                        searchY,
                        0.0f,
                        0.0f,
                        75,
                        11,
                        75,
                        11
                );
                // Hover is worked out here from the mouse position with half-open ranges over each
                // 11 by 11 arrow, because this drawing happens in the background pass, not in a
                // widget.
                boolean withdrawHover = mouseX >= withdrawX && mouseX < withdrawX + 11
                        && mouseY >= searchY && mouseY < searchY + 11;
                boolean depositHover = mouseX >= depositX && mouseX < depositX + 11
                        && mouseY >= searchY && mouseY < searchY + 11;
                guiGraphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        BTN_WITHDRAW_TEXTURE,
                        withdrawX,
                        searchY,
                        0.0f,
                        withdrawHover ? 11.0f : 0.0f,
                        11,
                        11,
                        11,
                        22
                );
                guiGraphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        BTN_DEPOSIT_TEXTURE,
                        depositX,
                        searchY,
                        0.0f,
                        depositHover ? 11.0f : 0.0f,
                        11,
                        11,
                        11,
                        22
                );
                // A null key, when the mouse is over no control, is passed with a null component.
                String tooltipKey = ModUiTooltips.chestControlKey(mouseX, mouseY, withdrawX, depositX, searchY, -1, 0, 0);
                ModUiTooltips.showDelayed(currentScreen, guiGraphics, client.font, tooltipKey,
                        tooltipKey == null ? null : Component.translatable(tooltipKey), mouseX, mouseY);
            });

            // After the slots are drawn, the chest slots whose items do not match the search are
            // dimmed, as the mod's own chest screens do.
            ScreenEvents.afterRender(screen).register((currentScreen, guiGraphics, mouseX, mouseY, tickDelta) -> {
                // The loop condition also tests the query, so nothing runs when the search is
                // empty; only the first rows * 9 slots are checked, which in a ChestMenu are the
                // chest's own slots.
                String query = getVanillaChestSearch(currentScreen);
                for (int i = 0; i < rows * 9 && !query.isEmpty(); i++) {
                    Slot slot = chestMenu.slots.get(i);
                    // The match is a case-insensitive substring test on the item's display name;
                    // empty slots are never dimmed, and a 16 by 16 translucent black square covers
                    // each slot that does not match.
                    if (slot.hasItem() && !slot.getItem().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                        guiGraphics.fill(left + slot.x, top + slot.y, left + slot.x + 16, top + slot.y + 16, 0xAA000000);
                    }
                }
            });

            ScreenKeyboardEvents.allowKeyPress(screen).register((currentScreen, event) -> {
                // The box is looked up through the map, so once the screen is removed this gives
                // null and every key passes through.
                EditBox box = VANILLA_CHEST_SEARCH_BOX.get(screen);
                // While the search box has focus, any key it consumes is blocked from the screen.
                // Every other key but Escape is blocked too, so typing the inventory key does not
                // close the chest and a letter or digit does not drop or swap the hovered slot.
                // Escape still reaches the screen.
                if (box != null && box.isFocused()) {
                    if (box.keyPressed(event)) {
                        return false;
                    }
                    return event.key() == 256;
                }
                return true;
            });

            // Removes both map entries as soon as the screen closes, without waiting for the weak
            // keys to be cleared.
            ScreenEvents.remove(screen).register(removed -> {
                VANILLA_CHEST_SEARCH.remove(screen);
                VANILLA_CHEST_SEARCH_BOX.remove(screen);
            });
        });
    }

    /**
     * Builds an 11 by 11 arrow whose click runs the given transfer only when a game mode exists,
     * and plays the click sound either way.
     */
    private static Button createTransferArrowButton(Minecraft client, int x, int y, Identifier texture, Runnable transfer) {
        return new Button(
                x,
                y,
                11,
                11,
                Component.empty(),
                pressed -> {
                    if (client.gameMode != null) {
                        transfer.run();
                    }
                    client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                },
                messageSupplier -> messageSupplier.get()
        ) {
            protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Drawn without checking visibility; the texture holds two 11-pixel frames, the
                // lower one used when hovered or focused.
                guiGraphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        getX(),
                        getY(),
                        0.0f,
                        isHoveredOrFocused() ? 11.0f : 0.0f,
                        11,
                        11,
                        11,
                        22
                );
            }
        };
    }
}
