/*
 * Client-side setup and screen extensions for the upgraded chests: registers chest screens, block
 * entity renderers, particle providers and a config screen, and adds toolbar buttons, a search box
 * and deposit controls to the player inventory and to chest screens. Settings are held in three
 * static fields: the values in force, a locally saved copy with a pending-upload flag, and an
 * access state that login, logout and the server's settings reply move between OFFLINE, CHECKING,
 * ALLOWED and DENIED. Button widgets are added in the screen init handler but draw nothing
 * themselves. The background render handler paints them at the same coordinates, so both handlers
 * must compute the same layout. The top-level payload handlers update shared state such as the
 * searchable flag, the highlighted chest and the linked storage screen.
 */
package in2bubble.upgradedchests.client;

import in2bubble.upgradedchests.In2bubble;
import in2bubble.upgradedchests.In2bubbleMenus;
import in2bubble.upgradedchests.client.mixin.AbstractContainerScreenAccessorMixin;
import in2bubble.upgradedchests.client.mixin.ScreenAccessorMixin;
import in2bubble.upgradedchests.client.particle.DiamondHoverParticle;
import in2bubble.upgradedchests.client.particle.TintedSpriteParticle;
import in2bubble.upgradedchests.client.renderer.DiamondChestRenderer;
import in2bubble.upgradedchests.client.renderer.GoldChestRenderer;
import in2bubble.upgradedchests.client.renderer.IronChestRenderer;
import in2bubble.upgradedchests.client.renderer.NetheriteChestRenderer;
import in2bubble.upgradedchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedchests.network.CurrentChestSettingsPayload;
import in2bubble.upgradedchests.network.DepositAllPayload;
import in2bubble.upgradedchests.network.HighlightChestPayload;
import in2bubble.upgradedchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedchests.network.ModNetworking;
import in2bubble.upgradedchests.network.ModSettingsPayload;
import in2bubble.upgradedchests.network.OpenLinkedStoragePayload;
import in2bubble.upgradedchests.network.OrganizeInventoryPayload;
import in2bubble.upgradedchests.network.QuickStackPayload;
import in2bubble.upgradedchests.network.RequestModSettingsPayload;
import in2bubble.upgradedchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedchests.settings.ModSettingsValues;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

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
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Listens on the mod event bus; in the outer class, onClientSetup is the only subscribed method,
 * while the nested class has its own game-bus subscription.
 */
@Mod.EventBusSubscriber(modid = "upgraded_chests", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class In2bubbleClient {
    /**
     * Search bar size in pixels. The bar texture is drawn at exactly this size, and the edit box
     * sits inside it inset by 2 px horizontally and 1 px vertically, giving a 71x9 text area.
     */
    private static final int SEARCH_BOX_W = 75;
    private static final int SEARCH_BOX_H = 11;
    private static final int SEARCH_TEXT_COL = 0xFFFFFFFF;
    /**
     * Maps each open vanilla chest screen to the search box added to it. Weak keys let an entry
     * disappear once its screen is garbage collected, even if no closing event removed it.
     */
    private static final Map<Screen, EditBox> VANILLA_SEARCH_BOXES = new WeakHashMap<>();
    /**
     * These 11x22 button sheets hold two 11 px rows: v = 0 is drawn normally and v = 11 when the
     * mouse is over the button, as the blit calls in the background handler choose.
     */
    private static final Identifier BTN_WITHDRAW_TEXTURE = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_deposit_vanilla.png");
    private static final Identifier BTN_DEPOSIT_TEXTURE = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_withdraw_vanilla.png");
    private static final Identifier SEARCH_BAR_TEXTURE = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/search_bar_vanilla.png");
    private static final Identifier BTN_INVENTORY_SEARCH = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_inventory_search.png");
    private static final Identifier BTN_INVENTORY_QUICK_STACK = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_inventory_quick_stack.png");
    private static final Identifier BTN_INVENTORY_DUMP = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_inventory_dump.png");
    private static final Identifier BTN_INVENTORY_SETTINGS = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_inventory_settings.png");
    /**
     * Four-row 11x44 sheet, indexed by searchable state (adds 22) and hover (adds 11). For
     * example, a searchable, hovered toggle uses v = 33.
     */
    private static final Identifier BTN_CHEST_SEARCH_TOGGLE = Identifier.fromNamespaceAndPath("upgraded_chests", "textures/gui/btn_chest_search_toggle.png");
    
    /**
     * Searchable flag of the chest currently open. The server sets it through
     * handleCurrentChestSettings, and the toggle button flips it locally before telling the
     * server.
     */
    public static boolean currentChestSearchable = false;
    /**
     * Holds the toggle most recently added to a chest screen; the closing handler clears it.
     */
    public static Button activeChestSearchToggle = null;
    /**
     * Settings in force right now, always stored in normalized form. They come from the server
     * reply while connected, or from the saved file otherwise.
     */
    private static ModSettingsValues activeSettings = ModSettingsValues.DEFAULT;
    /**
     * Last values written to disk. The boolean marks values edited while offline that still have
     * to be pushed to a server.
     */
    private static ClientSettingsStore.Saved localSettings = new ClientSettingsStore.Saved(ModSettingsValues.DEFAULT, false);
    /**
     * Starts OFFLINE because no connection exists at load time; the login handler switches it to
     * CHECKING and the server's reply to ALLOWED or DENIED.
     */
    private static SettingsAccessState settingsAccess = SettingsAccessState.OFFLINE;

    private In2bubbleClient() {}

    /**
     * These getters read activeSettings, so the inventory toolbar layout and the visibility of the
     * feature buttons follow whichever source last called applyActiveSettings.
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
     * Reloads the saved file and makes its values active. It runs at client setup and again at
     * logout, so server-supplied values never stay in force without a connection.
     */
    private static void restoreLocalSettings() {
        localSettings = ClientSettingsStore.load();
        applyActiveSettings(localSettings.values());
    }

    /**
     * Normalizes the values and mirrors the particle and auto-compaction flags into static fields
     * on In2bubble, keeping code that reads those fields in step with activeSettings.
     */
    private static void applyActiveSettings(ModSettingsValues values) {
        activeSettings = values.normalized();
        In2bubble.showChestParticles = activeSettings.particlesEnabled();
        In2bubble.enableAutoCompaction = activeSettings.autoCompactionEnabled();
    }

    /**
     * Persists an edit from the settings screen, and does nothing when the access state says
     * editing is not allowed. Values are normalized once and used for the active copy, the saved
     * file and the upload alike.
     */
    static void saveSettings(ModSettingsValues values) {
        if (!settingsAccess.canEdit()) {
            return;
        }

        ModSettingsValues normalized = values.normalized();
        applyActiveSettings(normalized);
        // Only edits made while disconnected are flagged pending; handleModSettings later uploads
        // them once a server grants edit access.
        boolean pending = settingsAccess == SettingsAccessState.OFFLINE;
        localSettings = new ClientSettingsStore.Saved(normalized, pending);
        ClientSettingsStore.save(localSettings);
        // Only ALLOWED uploads immediately. In any other state that reaches this point, the edit
        // is saved locally without being sent.
        if (settingsAccess == SettingsAccessState.ALLOWED) {
            sendSettings(normalized);
        }
    }

    /**
     * Skipped while OFFLINE because there is no connection to send on. The login handler sets
     * CHECKING first so that this request does go out.
     */
    static void requestSettings() {
        if (settingsAccess == SettingsAccessState.OFFLINE) {
            return;
        }
        sendToServer(RequestModSettingsPayload.INSTANCE);
    }

    /**
     * Argument order must match the UpdateModSettingsPayload constructor, since all fields are
     * positional.
     */
    private static void sendSettings(ModSettingsValues values) {
        sendToServer(new UpdateModSettingsPayload(
                values.quickStackEnabled(),
                values.depositAllEnabled(),
                values.autoCompactionEnabled(),
                values.particlesEnabled(),
                values.transferRange()));
    }

    /**
     * Applies the server's reply. Edit permission decides the access state, and then either local
     * pending edits or the server's values win.
     */
    public static void handleModSettings(ModSettingsPayload payload) {
        settingsAccess = payload.canEdit() ? SettingsAccessState.ALLOWED : SettingsAccessState.DENIED;
        ModSettingsValues serverValues = new ModSettingsValues(
                payload.quickStackEnabled(),
                payload.depositAllEnabled(),
                payload.autoCompactionEnabled(),
                payload.particlesEnabled(),
                payload.transferRange()).normalized();

        // Offline edits take priority when the player may edit. They are made active, uploaded,
        // and re-saved with the pending flag cleared, so they are sent only once.
        if (settingsAccess == SettingsAccessState.ALLOWED && localSettings.pendingServerApply()) {
            applyActiveSettings(localSettings.values());
            sendSettings(localSettings.values());
            localSettings = new ClientSettingsStore.Saved(localSettings.values(), false);
            ClientSettingsStore.save(localSettings);
        } else {
            // Otherwise the server's values take effect for this session. They are written to disk
            // only when the player may edit, so a DENIED reply never overwrites the local file.
            applyActiveSettings(serverValues);
            if (settingsAccess == SettingsAccessState.ALLOWED) {
                localSettings = new ClientSettingsStore.Saved(serverValues, false);
                ClientSettingsStore.save(localSettings);
            }
        }

        // An open settings screen receives the new values and access state so its controls reflect
        // the reply without being reopened.
        Screen current = ModClientCompat.getCurrentScreen(Minecraft.getInstance());
        if (current instanceof ModSettingsScreen settingsScreen) {
            settingsScreen.applySettings(activeSettings, settingsAccess);
        }
    }
    
    /**
     * Returns the lowercased query typed in the chest's search box, using Locale.ROOT so the case
     * mapping does not change with the system language. It returns an empty string when the screen
     * has no box.
     */
    public static String getVanillaChestSearch(Screen screen) {
        EditBox box = VANILLA_SEARCH_BOXES.get(screen);
        if (box == null) return "";
        return box.getValue().toLowerCase(Locale.ROOT);
    }

    /**
     * False when the screen has no registered search box, so callers can ask about any screen.
     */
    public static boolean isVanillaChestSearchFocused(Screen screen) {
        EditBox box = VANILLA_SEARCH_BOXES.get(screen);
        if (box == null) return false;
        return box.isFocused();
    }

    /**
     * True only for the vanilla container screen backed by a ChestMenu, which excludes other menus
     * shown through ContainerScreen.
     */
    private static boolean isVanillaChestScreen(Screen screen) {
        return screen instanceof ContainerScreen containerScreen && containerScreen.getMenu() instanceof ChestMenu;
    }

    /**
     * Screen classes registered in onClientSetup for the four upgraded chest menus.
     */
    private static boolean isUpgradedChestScreen(Screen screen) {
        return screen instanceof IronChestScreen || screen instanceof GoldChestScreen || screen instanceof DiamondChestScreen || screen instanceof NetheriteChestScreen;
    }

    /**
     * Right-aligns the 75 px search bar in the 176 px wide chest panel, leaving 9 px at the right:
     * with leftPos 100 this gives 100 + 176 - 75 - 9 = 192. The withdraw and deposit buttons are
     * placed 24 and 12 px to the left of it.
     */
    public static int getVanillaControlX(AbstractContainerScreen<?> screen) {
        // The cast goes through Object because the accessor interface is applied by mixin at
        // runtime, and the compiler does not know the screen class implements it.
        int left = ((AbstractContainerScreenAccessorMixin) (Object) screen).upgradedironchests$getLeftPos();
        return left + 176 - SEARCH_BOX_W - 9;
    }

    /**
     * Same row as the chest toggle and organize buttons: 5 px below the panel top.
     */
    public static int getVanillaControlY(AbstractContainerScreen<?> screen) {
        int top = ((AbstractContainerScreenAccessorMixin) (Object) screen).upgradedironchests$getTopPos();
        return top + 5;
    }

    /**
     * Thin wrapper so screens in this package can send payloads without referring to ModNetworking
     * directly.
     */
    public static void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        ModNetworking.sendToServer(payload);
    }

    /**
     * When a linked storage screen is already open, it is replaced by a refreshed instance built
     * from the new snapshot. Otherwise a new one opens and receives the current screen.
     */
    public static void handleLinkedStorageSnapshot(LinkedStorageSnapshotPayload payload) {
        Minecraft client = Minecraft.getInstance();
        Screen current = ModClientCompat.getCurrentScreen(client);
        if (current instanceof LinkedStorageScreen linkedStorage) {
            ModClientCompat.setScreen(client, linkedStorage.refreshed(payload));
            return;
        }
        ModClientCompat.setScreen(client, new LinkedStorageScreen(current, payload));
    }

    /**
     * Empty Optionals become null, so a payload without a target clears the highlight.
     */
    public static void handleHighlightChest(HighlightChestPayload payload) {
        LinkedChestHighlighter.setTarget(payload.target().orElse(null), payload.partner().orElse(null));
    }
    /**
     * Keeps the toggle texture in step with the server's stored flag for the chest just opened.
     */
    public static void handleCurrentChestSettings(CurrentChestSettingsPayload payload) {
        currentChestSearchable = payload.searchable();
    }
    /**
     * Chooses the organize button palette by simple class name. Index 1 is the outer border, index
     * 0 the inner fill and index 2 the "Z" text colour, as the background handler draws them; the
     * hovered set is brighter.
     */
    private static int[] getChestThemeColors(Screen screen, boolean hovered) {
        String className = screen.getClass().getSimpleName();
        if (className.equals("DiamondChestScreen")) {
            return hovered
                    ? new int[] { 0xFF0E5A80, 0xFF4DE6FF, 0xFFFFFFFF }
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
        // Grey fallback, used for the vanilla chest screen, whose class name matches none of the
        // four above.
        return hovered
                ? new int[] { 0xFFC6C6C6, 0xFF555555, 0xFFFFFFFF }
                : new int[] { 0xFFB8B8B8, 0xFF8B8B8B, 0xFF404040 };
    }

    /**
     * Game-bus subscriber holding the registration, connection, screen and input handlers.
     */
    @Mod.EventBusSubscriber(modid = "upgraded_chests", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ClientForgeEvents {
        private ClientForgeEvents() {}

        /**
         * Binds each of the four upgraded chest block entity types to its renderer constructor.
         */
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(In2bubble.IRON_CHEST_BLOCK_ENTITY, IronChestRenderer::new);
            event.registerBlockEntityRenderer(In2bubble.GOLD_CHEST_BLOCK_ENTITY, GoldChestRenderer::new);
            event.registerBlockEntityRenderer(In2bubble.DIAMOND_CHEST_BLOCK_ENTITY, DiamondChestRenderer::new);
            event.registerBlockEntityRenderer(In2bubble.NETHERITE_CHEST_BLOCK_ENTITY, NetheriteChestRenderer::new);
        }

        /**
         * Each particle type gets a provider factory that receives its sprite set and a fixed
         * colour. The gold types use TintedSpriteParticle with an extra integer argument, while
         * diamond and netherite share DiamondHoverParticle.
         */
        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(In2bubble.GOLD_GLOW_PARTICLE, spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0xF6D04D, 0.85F, 18));
            event.registerSpriteSet(In2bubble.GOLD_END_ROD_PARTICLE, spriteSet -> new TintedSpriteParticle.Provider(spriteSet, 0xFFE27A, 1.0F, 20));

            // Pale blue diamond particles.
            event.registerSpriteSet(In2bubble.DIAMOND_GLOW_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0x88DDFF, 0.32F));
            event.registerSpriteSet(In2bubble.DIAMOND_END_ROD_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xE0F8FF, 0.18F));
            event.registerSpriteSet(In2bubble.DIAMOND_HOVER_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xB0EEFF, 0.22F));

            // Deep orange netherite particles.
            event.registerSpriteSet(In2bubble.NETHERITE_GLOW_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xFF7020, 0.30F));
            event.registerSpriteSet(In2bubble.NETHERITE_END_ROD_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xFFB040, 0.20F));
            event.registerSpriteSet(In2bubble.NETHERITE_HOVER_PARTICLE, spriteSet -> new DiamondHoverParticle.Provider(spriteSet, 0xE05010, 0.18F));
        }

        /**
         * Delegates to the highlighter, which holds the target set by handleHighlightChest.
         */
        @SubscribeEvent
        public static void onRenderHighlight(RenderHighlightEvent event) {
            LinkedChestHighlighter.onRenderHighlight(event);
        }

        @SubscribeEvent
        public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
            // Set before requestSettings, which returns early while OFFLINE. Until the reply
            // arrives, the state stays CHECKING.
            settingsAccess = SettingsAccessState.CHECKING;
            requestSettings();
        }

        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            settingsAccess = SettingsAccessState.OFFLINE;
            // Drops any server values in favour of the saved file, and clears the chest highlight
            // so it does not carry over to the next world.
            restoreLocalSettings();
            LinkedChestHighlighter.setTarget(null, null);
        }

        /**
         * Adds widgets after the screen's own init. Because init runs again on resize, positions
         * are recomputed from the current leftPos and topPos each time.
         */
        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            Screen screen = event.getScreen();
            if (screen instanceof InventoryScreen) {
                AbstractContainerScreenAccessorMixin accessor = (AbstractContainerScreenAccessorMixin) screen;
                int left = accessor.upgradedironchests$getLeftPos();
                int top = accessor.upgradedironchests$getTopPos();
                // The organize, settings and search buttons are always shown. Quick stack and
                // deposit-all add one slot each when enabled.
                int visibleButtonCount = 3
                        + (isQuickStackEnabled() ? 1 : 0)
                        + (isDepositAllEnabled() ? 1 : 0);
                // Right-aligns the toolbar so the last visible button always starts at offset 156.
                // With both optional buttons: count 5, left 156 - 48 - 4 = 104, organize 108,
                // settings 120, search 132, quick stack 144, deposit 156. With neither: left 128,
                // and search lands on 156.
                int toolbarLeftOffset = 156 - (visibleButtonCount - 1) * 12 - 4;
                int organizeOffset = toolbarLeftOffset + 4;
                int settingsOffset = organizeOffset + 12;
                int searchOffset = settingsOffset + 12;
                int nextOffset = searchOffset + 12;
                // Deposit-all takes the slot after quick stack only when quick stack is shown.
                // With quick stack off it shares quick stack's hidden offset, which is then the
                // last slot.
                int quickStackOffset = nextOffset;
                if (isQuickStackEnabled()) {
                    nextOffset += 12;
                }
                // A disabled button keeps an offset here but is made invisible below, so it
                // neither draws nor takes clicks.
                int dumpOffset = nextOffset;

                // Opening the settings screen also asks the server for fresh values;
                // handleModSettings then pushes them into that screen if it is still open.
                Button settingsButton = new Button(left + settingsOffset, top + 168, 11, 11, Component.empty(), b -> {
                    ModClientCompat.setScreen(Minecraft.getInstance(), new ModSettingsScreen(screen));
                    requestSettings();
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    // Empty drawing override: the button only handles clicks and tooltips, and
                    // onContainerScreenBackground paints its look at the same position.
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                settingsButton.setTooltip(Tooltip.create(Component.literal("Chest Settings")));

                Button organizeInvButton = new Button(left + organizeOffset, top + 168, 11, 11, Component.empty(), b -> {
                    sendToServer(OrganizeInventoryPayload.INSTANCE);
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                organizeInvButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.organize")));

                Button searchButton = new Button(left + searchOffset, top + 168, 11, 11, Component.empty(), b -> {
                    sendToServer(new OpenLinkedStoragePayload());
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                searchButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.linked_storage")));

                Button quickStackButton = new Button(left + quickStackOffset, top + 168, 11, 11, Component.empty(), b -> {
                    sendToServer(QuickStackPayload.INSTANCE);
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                quickStackButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.quick_stack")));
                quickStackButton.visible = isQuickStackEnabled();

                Button dumpButton = new Button(left + dumpOffset, top + 168, 11, 11, Component.empty(), b -> {
                    sendToServer(DepositAllPayload.INSTANCE);
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                dumpButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.deposit_all")));
                dumpButton.visible = isDepositAllEnabled();

                // Widgets are registered with the screen through the accessor so they receive
                // input and render their tooltips.
                ScreenAccessorMixin screenAccessor = (ScreenAccessorMixin) screen;
                screenAccessor.upgradedironchests$addRenderableWidget(settingsButton);
                screenAccessor.upgradedironchests$addRenderableWidget(organizeInvButton);
                screenAccessor.upgradedironchests$addRenderableWidget(searchButton);
                screenAccessor.upgradedironchests$addRenderableWidget(quickStackButton);
                screenAccessor.upgradedironchests$addRenderableWidget(dumpButton);
            }

            // Adds the search toggle and organize button to upgraded chest screens and to the
            // vanilla chest screen alike.
            if (isUpgradedChestScreen(screen) || isVanillaChestScreen(screen)) {
                AbstractContainerScreenAccessorMixin accessor = (AbstractContainerScreenAccessorMixin) screen;
                int left = accessor.upgradedironchests$getLeftPos();
                int top = accessor.upgradedironchests$getTopPos();

                // Both buttons sit 5 px below the panel top: organize at x + 44 and the toggle 12
                // px to its right at x + 56. The background handler repeats these numbers.
                int rowY = top + 5;
                int toggleX = left + 56;

                Button toggleButton = new Button(toggleX, rowY, 11, 11, Component.empty(), b -> {
                    currentChestSearchable = !currentChestSearchable;
                    // Flips the flag locally first so the texture changes at once, then sends the
                    // new value with an empty second field.
                    sendToServer(new ConfigureCurrentChestPayload(currentChestSearchable, ""));
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                toggleButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.search_visible")));

                int organizeX = left + 44;
                Button organizeButton = new Button(organizeX, rowY, 11, 11, Component.empty(), b -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.gameMode != null && screen instanceof AbstractContainerScreen<?> containerScreen) {
                        // Chest-side organize goes through the menu button mechanism with button
                        // id 102 for the open container, not through a custom payload. The call is
                        // skipped when no game mode is present.
                        mc.gameMode.handleInventoryButtonClick(containerScreen.getMenu().containerId, 102);
                    }
                    Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }, s -> s.get()) {
                    @Override protected void extractContents(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}
                };
                organizeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.organize")));

                ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(toggleButton);
                ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(organizeButton);
                // Overwritten by each chest screen init, so it refers to the latest toggle
                // created.
                activeChestSearchToggle = toggleButton;
            }

            // Only vanilla chests get a search box; the upgraded chest screen classes are not
            // given one here.
            if (isVanillaChestScreen(screen)) {
                AbstractContainerScreen<?> containerScreen = (AbstractContainerScreen<?>) screen;
                int sx = getVanillaControlX(containerScreen);
                int sy = getVanillaControlY(containerScreen);

                // The box starts inset inside the bar texture. Without a border it draws only its
                // text, so the texture drawn in the background handler forms its frame.
                EditBox searchBox = new EditBox(Minecraft.getInstance().font, sx + 2, sy + 1, SEARCH_BOX_W - 4, SEARCH_BOX_H - 2, Component.literal(""));
                // Queries are capped at 30 characters.
                searchBox.setMaxLength(30);
                searchBox.setBordered(false);
                searchBox.setTextColor(SEARCH_TEXT_COL);
                searchBox.setTextColorUneditable(SEARCH_TEXT_COL);
                searchBox.setHint(Component.literal("Search...").withStyle(s -> s.withColor(0xFF888888)));
                ((ScreenAccessorMixin) screen).upgradedironchests$addRenderableWidget(searchBox);

                // Registered so getVanillaChestSearch, the key handler and the background handler
                // can find this screen's box. A repeat init replaces the earlier entry.
                VANILLA_SEARCH_BOXES.put(screen, searchBox);
            }
        }

        /**
         * Removes the closed screen's search box and forgets the toggle so neither lingers after
         * the screen is gone.
         */
        @SubscribeEvent
        public static void onScreenClosing(ScreenEvent.Closing event) {
            VANILLA_SEARCH_BOXES.remove(event.getScreen());
            if (activeChestSearchToggle != null) activeChestSearchToggle = null;
        }

        /**
         * Draws the look of every widget added in onScreenInit, behind the screen contents, using
         * hover tests against the current mouse position.
         */
        @SubscribeEvent
        public static void onContainerScreenBackground(ContainerScreenEvent.Render.Background event) {
            AbstractContainerScreen<?> screen = event.getContainerScreen();
            GuiGraphicsExtractor guiGraphics = event.getGuiGraphics();

            if (screen instanceof InventoryScreen) {
                AbstractContainerScreenAccessorMixin acc = (AbstractContainerScreenAccessorMixin) screen;
                int dynLeft = acc.upgradedironchests$getLeftPos();
                int dynTop = acc.upgradedironchests$getTopPos();
                // Must stay identical to the layout in onScreenInit; otherwise the painted buttons
                // would not match where clicks land.
                int visibleButtonCount = 3
                        + (isQuickStackEnabled() ? 1 : 0)
                        + (isDepositAllEnabled() ? 1 : 0);
                int toolbarLeftOffset = 156 - (visibleButtonCount - 1) * 12 - 4;
                int organizeOffset = toolbarLeftOffset + 4;
                int settingsOffset = organizeOffset + 12;
                int searchOffset = settingsOffset + 12;
                int nextOffset = searchOffset + 12;
                int quickStackOffset = nextOffset;
                if (isQuickStackEnabled()) {
                    nextOffset += 12;
                }
                int dumpOffset = nextOffset;

                // Panel background: 16 px tall
                int pLeft   = dynLeft + toolbarLeftOffset;
                int pTop    = dynTop + 166;
                int pRight  = dynLeft + 172;
                int pBottom = dynTop + 182;
                // Fill interior
                guiGraphics.fill(pLeft, pTop, pRight, pBottom, 0xFFC6C6C6);
                // Left highlight (1 px)
                guiGraphics.fill(pLeft,         pTop,          pLeft + 1,       pBottom,      0xFFFFFFFF);
                // Bottom & right shadow (1 px)
                guiGraphics.fill(pRight - 1,    pTop,          pRight,          pBottom,      0xFF555555);
                guiGraphics.fill(pLeft,         pBottom - 1,   pRight,          pBottom,      0xFF555555);
                // Inner light edge
                guiGraphics.fill(pLeft + 1,     pTop,          pLeft + 2,       pBottom - 1,  0xFFFFFFFF);
                // Inner shadow edge
                guiGraphics.fill(pRight - 2,    pTop,          pRight - 1,      pBottom - 1,  0xFF8B8B8B);
                guiGraphics.fill(pLeft + 1,     pBottom - 2,   pRight - 1,      pBottom - 1,  0xFF8B8B8B);

                int mouseX = event.getMouseX();
                int mouseY = event.getMouseY();

                // Z (organize) button
                boolean organizeHover = mouseX >= dynLeft + organizeOffset && mouseX < dynLeft + organizeOffset + 11 && mouseY >= dynTop + 168 && mouseY < dynTop + 168 + 11;
                int orgBg = organizeHover ? 0xFFC6C6C6 : 0xFFB8B8B8;
                int orgBorder = organizeHover ? 0xFF555555 : 0xFF8B8B8B;
                guiGraphics.fill(dynLeft + organizeOffset,     dynTop + 168,     dynLeft + organizeOffset + 11, dynTop + 168 + 11, orgBorder);
                guiGraphics.fill(dynLeft + organizeOffset + 1, dynTop + 169,     dynLeft + organizeOffset + 10, dynTop + 178,     orgBg);
                guiGraphics.text(Minecraft.getInstance().font, "Z", dynLeft + organizeOffset + 4, dynTop + 170, organizeHover ? 0xFFFFFFFF : 0xFF404040, false);
                boolean settingsHover = mouseX >= dynLeft + settingsOffset && mouseX < dynLeft + settingsOffset + 11 && mouseY >= dynTop + 168 && mouseY < dynTop + 179;
                boolean searchHover   = mouseX >= dynLeft + searchOffset && mouseX < dynLeft + searchOffset + 11 && mouseY >= dynTop + 168 && mouseY < dynTop + 179;
                boolean quickStackHover = mouseX >= dynLeft + quickStackOffset && mouseX < dynLeft + quickStackOffset + 11 && mouseY >= dynTop + 168 && mouseY < dynTop + 179;
                boolean dumpHover    = mouseX >= dynLeft + dumpOffset && mouseX < dynLeft + dumpOffset + 11 && mouseY >= dynTop + 168 && mouseY < dynTop + 179;

                // The settings and search icons always draw. The optional icons draw only when
                // their feature is enabled, matching the visibility set on their buttons.
                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_INVENTORY_SETTINGS, dynLeft + settingsOffset, dynTop + 168, 0, settingsHover ? 11 : 0, 11, 11, 11, 22);
                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_INVENTORY_SEARCH, dynLeft + searchOffset, dynTop + 168, 0, searchHover ? 11 : 0, 11, 11, 11, 22);
                if (isQuickStackEnabled()) {
                    guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_INVENTORY_QUICK_STACK, dynLeft + quickStackOffset, dynTop + 168, 0, quickStackHover ? 11 : 0, 11, 11, 11, 22);
                }
                if (isDepositAllEnabled()) {
                    guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_INVENTORY_DUMP, dynLeft + dumpOffset, dynTop + 168, 0, dumpHover ? 11 : 0, 11, 11, 11, 22);
                }
            }

            // Paints the chest-row toggle and the themed organize button for every screen that
            // received them in onScreenInit.
            if (isUpgradedChestScreen(screen) || isVanillaChestScreen(screen)) {
                AbstractContainerScreenAccessorMixin acc = (AbstractContainerScreenAccessorMixin) screen;
                int dynLeft = acc.upgradedironchests$getLeftPos();
                int dynTop = acc.upgradedironchests$getTopPos();
                
                int rowY = dynTop + 5;
                int toggleX = dynLeft + 56;
                int organizeX = dynLeft + 44;

                int mouseX = event.getMouseX();
                int mouseY = event.getMouseY();

                // Search toggle button
                boolean hoverToggle = mouseX >= toggleX && mouseX < toggleX + 11 && mouseY >= rowY && mouseY < rowY + 11;
                // For example, a non-searchable chest with the mouse over the toggle uses v = 11,
                // and a searchable one without hover uses v = 22.
                float v = (currentChestSearchable ? 22 : 0) + (hoverToggle ? 11 : 0);
                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_CHEST_SEARCH_TOGGLE, toggleX, rowY, 0, v, 11, 11, 11, 44);

                // Themed Z (organize) button matching the chest's palette
                boolean hoverOrganize = mouseX >= organizeX && mouseX < organizeX + 11 && mouseY >= rowY && mouseY < rowY + 11;
                // The palette follows the chest tier. The outer square in the border colour shows
                // as a 1 px frame around the 9x9 inner fill.
                int[] colors = getChestThemeColors(screen, hoverOrganize);
                guiGraphics.fill(organizeX, rowY, organizeX + 11, rowY + 11, colors[1]);
                guiGraphics.fill(organizeX + 1, rowY + 1, organizeX + 10, rowY + 10, colors[0]);
                guiGraphics.text(Minecraft.getInstance().font, "Z", organizeX + 4, rowY + 2, colors[2], false);
            }

            // Vanilla chests additionally get the search bar texture and the withdraw and deposit
            // buttons to its left.
            if (isVanillaChestScreen(screen) && screen instanceof AbstractContainerScreen<?> containerScreen) {
                int sx = getVanillaControlX(containerScreen);
                int sy = getVanillaControlY(containerScreen);
                int withdrawX = sx - 24;
                int depositX = sx - 12;

                // Re-anchors the box every frame to the current control position so it keeps
                // following the panel if leftPos or topPos change after init.
                EditBox searchBox = VANILLA_SEARCH_BOXES.get(screen);
                if (searchBox != null) {
                    searchBox.setX(sx + 2);
                    searchBox.setY(sy + 1);
                }

                // Drawn during the background pass, so the edit box text rendered afterwards
                // appears on top of it.
                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, SEARCH_BAR_TEXTURE, sx, sy, 0, 0, SEARCH_BOX_W, SEARCH_BOX_H, SEARCH_BOX_W, SEARCH_BOX_H);

                int mouseX = event.getMouseX();
                int mouseY = event.getMouseY();
                
                // These two buttons exist only as drawn textures; onVanillaChestMousePressed
                // hit-tests the same rectangles instead of using widgets.
                boolean withdrawHover = mouseX >= withdrawX && mouseX < withdrawX + 11 && mouseY >= sy && mouseY < sy + 11;
                boolean depositHover = mouseX >= depositX && mouseX < depositX + 11 && mouseY >= sy && mouseY < sy + 11;

                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_WITHDRAW_TEXTURE, withdrawX, sy, 0, (float) (withdrawHover ? 11 : 0), 11, 11, 11, 22);
                guiGraphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BTN_DEPOSIT_TEXTURE, depositX, sy, 0, (float) (depositHover ? 11 : 0), 11, 11, 11, 22);
            }
        }


        /**
         * Handles clicks on the drawn withdraw and deposit buttons of vanilla chests. True is
         * returned only for a primary-button press inside one of them; every other case returns
         * false.
         */
        @SubscribeEvent
        public static boolean onVanillaChestMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
            Screen screen = event.getScreen();
            if (!isVanillaChestScreen(screen)) return false;

            if (screen instanceof AbstractContainerScreen<?> containerScreen && containerScreen.getMenu() instanceof ChestMenu chestMenu) {
                // Other mouse buttons pass through untouched.
                if (!ModClientCompat.isPrimaryMouseButton(event.getInfo())) return false;
                int sx = getVanillaControlX(containerScreen);
                int sy = getVanillaControlY(containerScreen);
                int btnWithdrawX = sx - 24;
                int btnDepositX = sx - 12;
                
                double mouseX = event.getMouseX();
                double mouseY = event.getMouseY();

                Minecraft mc = Minecraft.getInstance();

                // The withdraw area sends menu button id 101 and the deposit area id 100 for the
                // open container, after playing the click sound.
                if (mouseX >= btnWithdrawX && mouseX < btnWithdrawX + 11 && mouseY >= sy && mouseY < sy + 11) {
                    mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    if (mc.gameMode != null) {
                        mc.gameMode.handleInventoryButtonClick(chestMenu.containerId, 101);
                    }
                    return true;
                }

                if (mouseX >= btnDepositX && mouseX < btnDepositX + 11 && mouseY >= sy && mouseY < sy + 11) {
                    mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    if (mc.gameMode != null) {
                        mc.gameMode.handleInventoryButtonClick(chestMenu.containerId, 100);
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Keeps typing in the vanilla chest search box from reaching the screen's own key
         * handling.
         */
        @SubscribeEvent
        public static boolean onVanillaChestKeyPressed(ScreenEvent.KeyPressed.Pre event) {
            Screen screen = event.getScreen();
            if (isVanillaChestScreen(screen)) {
                EditBox box = VANILLA_SEARCH_BOXES.get(screen);
                if (box != null && box.isFocused()) {
                    // Keys the box consumes, such as letters or cursor movement, stop here.
                    if (box.keyPressed(event.getInfo())) {
                        return true;
                    }
                    Minecraft mc = Minecraft.getInstance();
                    // The inventory key would otherwise close the chest. While the box has focus,
                    // it is swallowed, so the letter bound to it can be typed into a query.
                    if (mc.options.keyInventory.getKey().getValue() == event.getInfo().key()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Loads the saved settings before any world is joined, registers the mod's config screen, and
     * binds menu types to screen classes.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        restoreLocalSettings();
        // Lets the mod list open the same settings screen as the inventory toolbar, with the
        // calling screen as parent.
        FMLJavaModLoadingContext.get().getContainer().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(parent -> new ModSettingsScreen(parent)));

        // Runs the screen registrations as deferred work on the main thread. Single and double
        // menu variants of each tier share one screen class.
        event.enqueueWork(() -> {
            MenuScreens.register(In2bubbleMenus.IRON_CHEST_SINGLE, IronChestScreen::new);
            MenuScreens.register(In2bubbleMenus.IRON_CHEST_DOUBLE, IronChestScreen::new);
            MenuScreens.register(In2bubbleMenus.GOLD_CHEST_SINGLE, GoldChestScreen::new);
            MenuScreens.register(In2bubbleMenus.GOLD_CHEST_DOUBLE, GoldChestScreen::new);
            MenuScreens.register(In2bubbleMenus.DIAMOND_CHEST_SINGLE, DiamondChestScreen::new);
            MenuScreens.register(In2bubbleMenus.DIAMOND_CHEST_DOUBLE, DiamondChestScreen::new);
            MenuScreens.register(In2bubbleMenus.NETHERITE_CHEST_SINGLE, NetheriteChestScreen::new);
            MenuScreens.register(In2bubbleMenus.NETHERITE_CHEST_DOUBLE, NetheriteChestScreen::new);
        });
    }
}
