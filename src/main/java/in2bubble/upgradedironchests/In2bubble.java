/*
 * Serves as the Fabric entry point for the mod and holds its shared static state. Class loading
 * registers the sounds, particles and block-entity types and builds the block instances;
 * onInitialize then loads the config, initializes LinkedChestManager, and registers the blocks,
 * items, creative tabs, network payloads and their receivers. The global config flags are plain
 * static fields read from and written to a properties file. Server players' auto-compaction
 * setting comes from LinkedChestManager instead. Both safe block-entity types expose an empty item
 * storage to Fabric's transfer API.
 */
package in2bubble.upgradedironchests;

import in2bubble.upgradedironchests.block.DiamondChestBlock;
import in2bubble.upgradedironchests.block.DiamondSafeChestBlock;
import in2bubble.upgradedironchests.block.GoldChestBlock;
import in2bubble.upgradedironchests.block.IronChestBlock;
import in2bubble.upgradedironchests.block.NetheriteChestBlock;
import in2bubble.upgradedironchests.block.SafeChestBlock;
import in2bubble.upgradedironchests.block.entity.DiamondChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.DiamondSafeChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.GoldChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.IronChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.NetheriteChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.ConfigureLinkedChestPayload;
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
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;
import in2bubble.upgradedironchests.network.SelectLinkedItemPayload;
import in2bubble.upgradedironchests.network.SetAutoCompactionPayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedironchests.storage.CompactionGuard;
import in2bubble.upgradedironchests.storage.LinkedChestManager;
import in2bubble.upgradedironchests.storage.SafePasswordService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class In2bubble implements ModInitializer {
	/**
	 * Used as the namespace of every identifier registered here and as the base name of the config
	 * file, which resolves to upgraded-iron-chests.properties in the Fabric config directory.
	 */
	public static final String MOD_ID = "upgraded-iron-chests";

	// Config options, loaded from and saved to the properties file
	public static boolean showChestParticles = true;
	/**
	 * Global fallback used by isAutoCompactionEnabled for any player that is not a ServerPlayer;
	 * per-player values are kept by LinkedChestManager instead.
	 */
	public static boolean enableAutoCompaction = true;
	/**
	 * Refers to the same ThreadLocal instance as CompactionGuard.SUSPEND, so a value set through
	 * either name is seen through both on that thread.
	 */
	public static final ThreadLocal<Boolean> SUSPEND_COMPACTION = CompactionGuard.SUSPEND;

	/**
	 * For a ServerPlayer the per-player setting from LinkedChestManager decides. Any other Player,
	 * and null (instanceof is false for null), falls back to the static enableAutoCompaction flag.
	 */
	public static boolean isAutoCompactionEnabled(net.minecraft.world.entity.player.Player player) {
		if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
			return LinkedChestManager.getPlayerSettings(sp).autoCompactionEnabled();
		}
		return enableAutoCompaction;
	}

	/**
	 * Thin delegate used by the SetAutoCompactionPayload receiver so that per-player changes go
	 * through LinkedChestManager.
	 */
	public static void setPlayerAutoCompaction(net.minecraft.server.level.ServerPlayer sp, boolean enabled) {
		LinkedChestManager.setAutoCompaction(sp, enabled);
	}

	/**
	 * A key absent from the file leaves its field at the current value. Boolean.parseBoolean
	 * yields true only for "true", ignoring case, so a value such as "yes" or "1" sets the flag to
	 * false. Any exception is printed and swallowed, so a bad file leaves the previous values in
	 * place and startup continues.
	 */
	public static void loadConfig() {
		try {
			java.nio.file.Path configPath = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".properties");
			// Properties are only read when the file exists; otherwise the current defaults are
			// written out so the file is there on the next launch.
			if (java.nio.file.Files.exists(configPath)) {
				java.util.Properties props = new java.util.Properties();
				try (java.io.InputStream in = java.nio.file.Files.newInputStream(configPath)) {
					props.load(in);
				}
				String val = props.getProperty("showChestParticles");
				if (val != null) showChestParticles = Boolean.parseBoolean(val);
				
				// Read independently of showChestParticles, so either key may be missing without
				// affecting the other.
				String compVal = props.getProperty("enableAutoCompaction");
				if (compVal != null) enableAutoCompaction = Boolean.parseBoolean(compVal);
			} else {
				saveConfig();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Rewrites the whole file from the two static fields; Files.newOutputStream truncates by
	 * default, so any other keys or hand edits in the file are lost. Failures are printed and
	 * ignored, leaving the in-memory values unchanged.
	 */
	public static void saveConfig() {
		try {
			java.nio.file.Path configPath = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".properties");
			java.util.Properties props = new java.util.Properties();
			props.setProperty("showChestParticles", String.valueOf(showChestParticles));
			props.setProperty("enableAutoCompaction", String.valueOf(enableAutoCompaction));
			try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(configPath)) {
				// The second argument is written as a comment header line at the top of the
				// properties file.
				props.store(out, "Upgrade Iron Chest Config");
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Each tier gets one Identifier and two ResourceKeys with the same path, one for the block
	 * registry and one for the item registry. The same keys are set on the block and item
	 * properties and later used to register them, so the id stored on each object matches its
	 * registry entry.
	 */
	public static final Identifier IRON_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "iron_chest");
	public static final ResourceKey<Block> IRON_CHEST_KEY = ResourceKey.create(Registries.BLOCK, IRON_CHEST_ID);
	public static final ResourceKey<Item> IRON_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, IRON_CHEST_ID);

	public static final Identifier GOLD_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "gold_chest");
	public static final ResourceKey<Block> GOLD_CHEST_KEY = ResourceKey.create(Registries.BLOCK, GOLD_CHEST_ID);
	public static final ResourceKey<Item> GOLD_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, GOLD_CHEST_ID);

	public static final Identifier DIAMOND_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "diamond_chest");
	public static final ResourceKey<Block> DIAMOND_CHEST_KEY = ResourceKey.create(Registries.BLOCK, DIAMOND_CHEST_ID);
	public static final ResourceKey<Item> DIAMOND_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, DIAMOND_CHEST_ID);

	public static final Identifier NETHERITE_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "netherite_chest");
	public static final ResourceKey<Block> NETHERITE_CHEST_KEY = ResourceKey.create(Registries.BLOCK, NETHERITE_CHEST_ID);
	public static final ResourceKey<Item> NETHERITE_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, NETHERITE_CHEST_ID);

	public static final Identifier SAFE_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "safe_chest");
	public static final ResourceKey<Block> SAFE_CHEST_KEY = ResourceKey.create(Registries.BLOCK, SAFE_CHEST_ID);
	public static final ResourceKey<Item> SAFE_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, SAFE_CHEST_ID);

	public static final Identifier DIAMOND_SAFE_CHEST_ID = Identifier.fromNamespaceAndPath(MOD_ID, "diamond_safe_chest");
	public static final ResourceKey<Block> DIAMOND_SAFE_CHEST_KEY = ResourceKey.create(Registries.BLOCK, DIAMOND_SAFE_CHEST_ID);
	public static final ResourceKey<Item> DIAMOND_SAFE_CHEST_ITEM_KEY = ResourceKey.create(Registries.ITEM, DIAMOND_SAFE_CHEST_ID);

	/**
	 * These are registered during class loading, so they exist before onInitialize runs. For
	 * example "safe.open" becomes upgraded-iron-chests:safe.open, which is both the registry id
	 * and the sound location of the event.
	 */
	public static final SoundEvent SAFE_INTERFACE_SOUND = registerSound("safe.interface");
	public static final SoundEvent SAFE_CODE_ACCEPT_SOUND = registerSound("safe.code_accept");
	public static final SoundEvent SAFE_CODE_REJECT_SOUND = registerSound("safe.code_reject");
	public static final SoundEvent SAFE_OPEN_SOUND = registerSound("safe.open");
	public static final SoundEvent SAFE_CLOSE_SOUND = registerSound("safe.close");

	/**
	 * Parameterless particle types, registered during class loading like the sounds; the id paths
	 * here must match the names the client side uses to attach particle providers.
	 */
	public static final SimpleParticleType GOLD_GLOW_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "gold_glow"), FabricParticleTypes.simple());
	public static final SimpleParticleType GOLD_END_ROD_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "gold_end_rod"), FabricParticleTypes.simple());
	public static final SimpleParticleType DIAMOND_GLOW_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "diamond_glow"), FabricParticleTypes.simple());
	public static final SimpleParticleType DIAMOND_END_ROD_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "diamond_end_rod"), FabricParticleTypes.simple());
	public static final SimpleParticleType DIAMOND_HOVER_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "diamond_hover"), FabricParticleTypes.simple());
	public static final SimpleParticleType NETHERITE_GLOW_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "netherite_glow"), FabricParticleTypes.simple());
	public static final SimpleParticleType NETHERITE_END_ROD_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "netherite_end_rod"), FabricParticleTypes.simple());
	public static final SimpleParticleType NETHERITE_HOVER_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "netherite_hover"), FabricParticleTypes.simple());
	public static final SimpleParticleType SAFE_GLOW_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "safe_glow"), FabricParticleTypes.simple());
	public static final SimpleParticleType SAFE_SPARK_PARTICLE = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "safe_spark"), FabricParticleTypes.simple());

	/**
	 * The block is constructed here but added to the BLOCK registry only in
	 * registerModContentAndCompatibility. Each block field must come before its entity-type field,
	 * because static fields initialize in textual order and the builder needs the block instance
	 * as the valid block for the type.
	 */
	public static final Block IRON_CHEST_BLOCK = new IronChestBlock(BlockBehaviour.Properties.of()
			.setId(IRON_CHEST_KEY).strength(3.0F).sound(SoundType.METAL).requiresCorrectToolForDrops());
	/**
	 * The block-entity type uses the same path as the block and is registered immediately at class
	 * load; the constructor reference creates the entity when the block places one.
	 */
	public static final BlockEntityType<IronChestBlockEntity> IRON_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "iron_chest"),
			FabricBlockEntityTypeBuilder.create(IronChestBlockEntity::new, IRON_CHEST_BLOCK).build()
	);

	public static final Block GOLD_CHEST_BLOCK = new GoldChestBlock(BlockBehaviour.Properties.of()
			.setId(GOLD_CHEST_KEY).strength(3.0F).sound(SoundType.METAL).requiresCorrectToolForDrops());
	public static final BlockEntityType<GoldChestBlockEntity> GOLD_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "gold_chest"),
			FabricBlockEntityTypeBuilder.create(GoldChestBlockEntity::new, GOLD_CHEST_BLOCK).build()
	);

	public static final Block DIAMOND_CHEST_BLOCK = new DiamondChestBlock(BlockBehaviour.Properties.of()
			.setId(DIAMOND_CHEST_KEY).strength(3.0F).sound(SoundType.METAL).requiresCorrectToolForDrops());
	public static final BlockEntityType<DiamondChestBlockEntity> DIAMOND_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "diamond_chest"),
			FabricBlockEntityTypeBuilder.create(DiamondChestBlockEntity::new, DIAMOND_CHEST_BLOCK).build()
	);

	/**
	 * Hardness 50 and blast resistance 1200, which is much tougher than the other three tiers. The
	 * item registered later is also made fire resistant.
	 */
	public static final Block NETHERITE_CHEST_BLOCK = new NetheriteChestBlock(BlockBehaviour.Properties.of()
			.setId(NETHERITE_CHEST_KEY).strength(50.0F, 1200.0F).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops());
	public static final BlockEntityType<NetheriteChestBlockEntity> NETHERITE_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "netherite_chest"),
			FabricBlockEntityTypeBuilder.create(NetheriteChestBlockEntity::new, NETHERITE_CHEST_BLOCK).build()
	);

	/**
	 * Hardness 12 with a blast resistance of 3600000. The sound type is borrowed from the vanilla
	 * iron block's default state rather than a SoundType constant.
	 */
	public static final Block SAFE_CHEST_BLOCK = new SafeChestBlock(BlockBehaviour.Properties.of()
			.setId(SAFE_CHEST_KEY).strength(12.0F, 3600000.0F).sound(Blocks.IRON_BLOCK.defaultBlockState().getSoundType()).requiresCorrectToolForDrops());
	public static final BlockEntityType<SafeChestBlockEntity> SAFE_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "safe_chest"),
			FabricBlockEntityTypeBuilder.create(SafeChestBlockEntity::new, SAFE_CHEST_BLOCK).build()
	);

	/**
	 * Same pattern as the plain safe, with hardness 18 and the diamond block's sound type.
	 */
	public static final Block DIAMOND_SAFE_CHEST_BLOCK = new DiamondSafeChestBlock(BlockBehaviour.Properties.of()
			.setId(DIAMOND_SAFE_CHEST_KEY).strength(18.0F, 3600000.0F).sound(Blocks.DIAMOND_BLOCK.defaultBlockState().getSoundType()).requiresCorrectToolForDrops());
	public static final BlockEntityType<DiamondSafeChestBlockEntity> DIAMOND_SAFE_CHEST_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath(MOD_ID, "diamond_safe_chest"),
			FabricBlockEntityTypeBuilder.create(DiamondSafeChestBlockEntity::new, DIAMOND_SAFE_CHEST_BLOCK).build()
	);

	/**
	 * Creates a variable-range sound event whose location is the same identifier it is registered
	 * under, and returns the registered instance.
	 */
	private static SoundEvent registerSound(String path) {
		Identifier id = Identifier.fromNamespaceAndPath(MOD_ID, path);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	@Override
	public void onInitialize() {
		// Config is loaded first, so the static flags hold the file's values before the manager
		// and the content registration run.
		loadConfig();
		LinkedChestManager.initialize();
		registerModContentAndCompatibility();
	}

	/**
	 * One shared empty storage; it has no slots, so transfer-API users such as hoppers or pipes
	 * can neither insert into nor extract from a safe.
	 */
	private static final Storage<ItemVariant> SAFE_AUTOMATION_DISABLED = Storage.empty();

	private static void registerModContentAndCompatibility() {
		// The lambda ignores both the block entity and the side, so every face of every safe of
		// either tier returns the same empty storage.
		ItemStorage.SIDED.registerForBlockEntity((safe, direction) -> SAFE_AUTOMATION_DISABLED, SAFE_CHEST_BLOCK_ENTITY);
		ItemStorage.SIDED.registerForBlockEntity((safe, direction) -> SAFE_AUTOMATION_DISABLED, DIAMOND_SAFE_CHEST_BLOCK_ENTITY);

		// Each payload type must be registered with its codec before it can be sent or given a
		// receiver; these are the packets the client sends to the server.
		PayloadTypeRegistry.serverboundPlay().register(QuickStackPayload.TYPE, QuickStackPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(OrganizeInventoryPayload.TYPE, OrganizeInventoryPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(DepositAllPayload.TYPE, DepositAllPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(OpenLinkedStoragePayload.TYPE, OpenLinkedStoragePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SelectLinkedItemPayload.TYPE, SelectLinkedItemPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ConfigureCurrentChestPayload.TYPE, ConfigureCurrentChestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ConfigureLinkedChestPayload.TYPE, ConfigureLinkedChestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SetAutoCompactionPayload.TYPE, SetAutoCompactionPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(RequestModSettingsPayload.TYPE, RequestModSettingsPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(UpdateModSettingsPayload.TYPE, UpdateModSettingsPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SafePasswordSubmitPayload.TYPE, SafePasswordSubmitPayload.CODEC);

		// Packets the server sends to clients; only their types and codecs are registered here,
		// and no receivers for them are set up in this class.
		PayloadTypeRegistry.clientboundPlay().register(LinkedStorageSnapshotPayload.TYPE, LinkedStorageSnapshotPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(HighlightChestPayload.TYPE, HighlightChestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CurrentChestSettingsPayload.TYPE, CurrentChestSettingsPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ModSettingsPayload.TYPE, ModSettingsPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SafePasswordPromptPayload.TYPE, SafePasswordPromptPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SafePasswordResultPayload.TYPE, SafePasswordResultPayload.CODEC);

		// Each receiver passes context.player(), the player who sent the packet, so every action
		// applies to the sender. Most payloads carry no data that is read here, and the handler
		// only forwards the player.
		ServerPlayNetworking.registerGlobalReceiver(QuickStackPayload.TYPE, (payload, context) -> LinkedChestManager.quickStack(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(OrganizeInventoryPayload.TYPE, (payload, context) -> LinkedChestManager.organizePlayerInventory(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(DepositAllPayload.TYPE, (payload, context) -> LinkedChestManager.depositAll(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(OpenLinkedStoragePayload.TYPE, (payload, context) -> LinkedChestManager.sendStorageSnapshot(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(SelectLinkedItemPayload.TYPE, (payload, context) -> LinkedChestManager.selectItemTarget(context.player(), payload.stack()));
		ServerPlayNetworking.registerGlobalReceiver(ConfigureCurrentChestPayload.TYPE, (payload, context) -> LinkedChestManager.configureCurrentChest(context.player(), payload.searchable(), payload.category()));
		// Forwards the payload's location, identity, searchable flag, name and category in that
		// order; the argument order must match configureLinkedChest's parameters.
		ServerPlayNetworking.registerGlobalReceiver(ConfigureLinkedChestPayload.TYPE, (payload, context) -> LinkedChestManager.configureLinkedChest(context.player(), payload.location(), payload.identity(), payload.searchable(), payload.name(), payload.category()));
		// Routed through setPlayerAutoCompaction rather than calling LinkedChestManager directly,
		// so both paths share one entry point.
		ServerPlayNetworking.registerGlobalReceiver(SetAutoCompactionPayload.TYPE, (payload, context) -> setPlayerAutoCompaction(context.player(), payload.enabled()));
		ServerPlayNetworking.registerGlobalReceiver(RequestModSettingsPayload.TYPE, (payload, context) -> LinkedChestManager.sendPlayerSettings(context.player()));
		// The five settings are passed positionally, so the order here must match the
		// updatePlayerSettings signature, for example transferRange last.
		ServerPlayNetworking.registerGlobalReceiver(UpdateModSettingsPayload.TYPE, (payload, context) -> LinkedChestManager.updatePlayerSettings(
				context.player(),
				payload.quickStackEnabled(),
				payload.depositAllEnabled(),
				payload.autoCompactionEnabled(),
				payload.particlesEnabled(),
				payload.transferRange()
		));
		// Unlike the other receivers, the whole payload is handed over unchanged and
		// SafePasswordService reads its fields itself.
		ServerPlayNetworking.registerGlobalReceiver(SafePasswordSubmitPayload.TYPE, (payload, context) -> SafePasswordService.handle(context.player(), payload));

		// Blocks join the registry here under the same key set on their properties in the static
		// fields. Each BlockItem is registered right after its block and kept in a local for the
		// creative tab lambdas below.
		Registry.register(BuiltInRegistries.BLOCK, IRON_CHEST_KEY, IRON_CHEST_BLOCK);
		Item ironChestItem = Registry.register(BuiltInRegistries.ITEM, IRON_CHEST_ITEM_KEY, new BlockItem(IRON_CHEST_BLOCK, new Item.Properties().setId(IRON_CHEST_ITEM_KEY)));

		Registry.register(BuiltInRegistries.BLOCK, GOLD_CHEST_KEY, GOLD_CHEST_BLOCK);
		Item goldChestItem = Registry.register(BuiltInRegistries.ITEM, GOLD_CHEST_ITEM_KEY, new BlockItem(GOLD_CHEST_BLOCK, new Item.Properties().setId(GOLD_CHEST_ITEM_KEY)));

		Registry.register(BuiltInRegistries.BLOCK, DIAMOND_CHEST_KEY, DIAMOND_CHEST_BLOCK);
		Item diamondChestItem = Registry.register(BuiltInRegistries.ITEM, DIAMOND_CHEST_ITEM_KEY, new BlockItem(DIAMOND_CHEST_BLOCK, new Item.Properties().setId(DIAMOND_CHEST_ITEM_KEY)));

		Registry.register(BuiltInRegistries.BLOCK, NETHERITE_CHEST_KEY, NETHERITE_CHEST_BLOCK);
		// Netherite and both safe items are fire resistant; the iron, gold and diamond chest items
		// are not.
		Item netheriteChestItem = Registry.register(BuiltInRegistries.ITEM, NETHERITE_CHEST_ITEM_KEY, new BlockItem(NETHERITE_CHEST_BLOCK, new Item.Properties().setId(NETHERITE_CHEST_ITEM_KEY).fireResistant()));

		Registry.register(BuiltInRegistries.BLOCK, SAFE_CHEST_KEY, SAFE_CHEST_BLOCK);
		Item safeChestItem = Registry.register(BuiltInRegistries.ITEM, SAFE_CHEST_ITEM_KEY, new BlockItem(SAFE_CHEST_BLOCK, new Item.Properties().setId(SAFE_CHEST_ITEM_KEY).fireResistant()));

		Registry.register(BuiltInRegistries.BLOCK, DIAMOND_SAFE_CHEST_KEY, DIAMOND_SAFE_CHEST_BLOCK);
		Item diamondSafeChestItem = Registry.register(BuiltInRegistries.ITEM, DIAMOND_SAFE_CHEST_ITEM_KEY, new BlockItem(DIAMOND_SAFE_CHEST_BLOCK, new Item.Properties().setId(DIAMOND_SAFE_CHEST_ITEM_KEY).fireResistant()));

		// Adds a dedicated creative tab in the top row at column 7. The icon supplier is called
		// lazily and builds a safe chest stack from the captured local.
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(MOD_ID, "storage"), net.minecraft.world.item.CreativeModeTab.builder(net.minecraft.world.item.CreativeModeTab.Row.TOP, 7)
				.title(net.minecraft.network.chat.Component.translatable("itemGroup.upgraded-iron-chests.storage"))
				.icon(() -> new ItemStack(safeChestItem))
				.displayItems((parameters, output) -> {
					// The order of these accept calls is the order the items appear in the tab.
					output.accept(ironChestItem);
					output.accept(goldChestItem);
					output.accept(diamondChestItem);
					output.accept(netheriteChestItem);
					output.accept(safeChestItem);
					output.accept(diamondSafeChestItem);
				}).build());

		// The same six items are also appended to the vanilla functional blocks tab, so each
		// appears in both that tab and the mod's own tab.
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> {
			output.accept(ironChestItem);
			output.accept(goldChestItem);
			output.accept(diamondChestItem);
			output.accept(netheriteChestItem);
			output.accept(safeChestItem);
			output.accept(diamondSafeChestItem);
		});
		// Menu registration runs last, after blocks, items and networking are registered.
		In2bubbleMenus.register();
	}
}
