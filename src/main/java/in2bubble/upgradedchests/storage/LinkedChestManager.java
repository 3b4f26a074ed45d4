/*
 * Keeps the server-side record of chests each player has linked and uses it to move items, search
 * storage and highlight chests. Opening a chest with an identity records a link (location plus
 * identity) in the player's persistent NBT. resolveTargets turns those links into live containers,
 * drops links whose block or identity no longer matches, and merges double chests and ender chests
 * into one target each. quickStack, depositAll, sendStorageSnapshot and selectItemTarget all work
 * from that resolution. Shared state is three static, in-memory structures keyed by player UUID or
 * chest position. onServerTick drains the pulse tracker to close the chest lids that transfers
 * opened.
 */
package in2bubble.upgradedchests.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import in2bubble.upgradedchests.In2bubble;
import in2bubble.upgradedchests.block.entity.UpgradedChestBlockEntity;
import in2bubble.upgradedchests.network.CurrentChestSettingsPayload;
import in2bubble.upgradedchests.network.HighlightChestPayload;
import in2bubble.upgradedchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedchests.network.ModNetworking;
import in2bubble.upgradedchests.network.ModSettingsPayload;
import in2bubble.upgradedchests.settings.ModSettingsAccess;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.event.TickEvent;

/**
 * Only static state and methods; the private constructor keeps it from being instantiated.
 */
public final class LinkedChestManager {
	/**
	 * Cap on stored links per player; rememberOpenedChest drops the first (oldest) entry to make
	 * room for a new one.
	 */
	private static final int MAX_LINKED_CHESTS = 256;
	/**
	 * Counts characters kept after control characters are removed, before surrounding whitespace
	 * is stripped.
	 */
	private static final int MAX_CATEGORY_LENGTH = 32;
	private static final int MAX_NAME_LENGTH = 32;
	/**
	 * Delay between the lid-opening pulse and its close, which is 0.6 seconds at the normal 20
	 * ticks per second.
	 */
	private static final int TRANSFER_ANIMATION_TICKS = 12;
	/**
	 * Transfer range in blocks; normalized() clamps it to MIN..MAX, so 50 becomes 32 and 0 becomes
	 * 4.
	 */
	public static final int DEFAULT_TRANSFER_RANGE = 16;
	public static final int MIN_TRANSFER_RANGE = 4;
	public static final int MAX_TRANSFER_RANGE = 32;
	/**
	 * Player UUID to the chest last highlighted by selectItemTarget; rememberOpenedChest clears it
	 * once that chest or its other half is opened.
	 */
	private static final Map<UUID, GlobalPos> SELECTED_TARGETS = new HashMap<>();
	/**
	 * Player UUID to the last opened chest that had an identity; configureCurrentChest reads it.
	 */
	private static final Map<UUID, GlobalPos> CURRENT_OPEN_CHESTS = new HashMap<>();
	/**
	 * Pending lid-close pulses; pulseChest schedules them and onServerTick removes them once due.
	 */
	private static final TimedPulseTracker<ChestPulseTarget> CHEST_PULSES = new TimedPulseTracker<>();
	/**
	 * NBT key in the player's persistent data that holds the list written by setLinkedChests.
	 */
	private static final String LINKED_CHESTS_KEY = "upgraded_chests:linked_chests";
	private static final String SETTINGS_PREFIX = "upgraded_chests:settings_";

	private LinkedChestManager() {
	}

	public static void initialize() {
	}

	/**
	 * Uses the same server tick counter that pulseChest adds TRANSFER_ANIMATION_TICKS to, so due
	 * ticks line up.
	 */
	public static void onServerTick(final TickEvent.ServerTickEvent.Post event) {
		final var currentTick = event.server().getTickCount();

		for (final var target : CHEST_PULSES.removeDue(currentTick)) {
			closeChestPulse(target);
		}
	}

	// ================= SETTINGS SYSTEM =================

	public record PlayerSettings(boolean quickStackEnabled, boolean depositAllEnabled, boolean autoCompactionEnabled, boolean particlesEnabled, int transferRange) {
		/**
		 * Matches the CODEC defaults and the fallbacks in getPlayerSettings.
		 */
		public static final PlayerSettings DEFAULT = new PlayerSettings(true, true, true, true, DEFAULT_TRANSFER_RANGE);
		/**
		 * Every field is optional and a missing key takes the same default as DEFAULT; decoding
		 * does not clamp the range, so callers use normalized().
		 */
		public static final Codec<PlayerSettings> CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
				Codec.BOOL.optionalFieldOf("quick_stack_enabled", true).forGetter(PlayerSettings::quickStackEnabled),
				Codec.BOOL.optionalFieldOf("deposit_all_enabled", true).forGetter(PlayerSettings::depositAllEnabled),
				Codec.BOOL.optionalFieldOf("auto_compaction_enabled", true).forGetter(PlayerSettings::autoCompactionEnabled),
				Codec.BOOL.optionalFieldOf("particles_enabled", true).forGetter(PlayerSettings::particlesEnabled),
				Codec.INT.optionalFieldOf("transfer_range", DEFAULT_TRANSFER_RANGE).forGetter(PlayerSettings::transferRange)
			)
			.apply(instance, PlayerSettings::new));

		/**
		 * Only the transfer range changes: a stored 2 becomes 4. The four flags pass through
		 * unchanged.
		 */
		public PlayerSettings normalized() {
			return new PlayerSettings(
				this.quickStackEnabled,
				this.depositAllEnabled,
				this.autoCompactionEnabled,
				this.particlesEnabled,
				Mth.clamp(this.transferRange, MIN_TRANSFER_RANGE, MAX_TRANSFER_RANGE)
			);
		}

		/**
		 * Leaves the range as it is; setPlayerSettings normalizes before writing.
		 */
		public PlayerSettings withAutoCompaction(final boolean value) {
			return new PlayerSettings(this.quickStackEnabled, this.depositAllEnabled, value, this.particlesEnabled, this.transferRange);
		}
	}

	/**
	 * Each absent key falls back to true or 16, and the result is always clamped, so a hand-edited
	 * range of 100 reads as 32.
	 */
	public static PlayerSettings getPlayerSettings(final ServerPlayer player) {
		final var data = player.getPersistentData();
		return new PlayerSettings(
			data.getBooleanOr(SETTINGS_PREFIX + "quick_stack", true),
			data.getBooleanOr(SETTINGS_PREFIX + "deposit_all", true),
			data.getBooleanOr(SETTINGS_PREFIX + "auto_compaction", true),
			data.getBooleanOr(SETTINGS_PREFIX + "particles", true),
			data.getIntOr(SETTINGS_PREFIX + "transfer_range", DEFAULT_TRANSFER_RANGE)
		).normalized();
	}

	/**
	 * Normalizes again so stored values stay in range whatever the caller passes; writes the same
	 * keys getPlayerSettings reads.
	 */
	private static void setPlayerSettings(final ServerPlayer player, final PlayerSettings settings) {
		final var normalized = settings.normalized();
		final var data = player.getPersistentData();
		data.putBoolean(SETTINGS_PREFIX + "quick_stack", normalized.quickStackEnabled());
		data.putBoolean(SETTINGS_PREFIX + "deposit_all", normalized.depositAllEnabled());
		data.putBoolean(SETTINGS_PREFIX + "auto_compaction", normalized.autoCompactionEnabled());
		data.putBoolean(SETTINGS_PREFIX + "particles", normalized.particlesEnabled());
		data.putInt(SETTINGS_PREFIX + "transfer_range", normalized.transferRange());
	}

	/**
	 * Both the refused and the accepted path end by sending the stored settings, so the client
	 * view always matches the server.
	 */
	public static void updatePlayerSettings(final ServerPlayer player, final boolean quickStack, final boolean depositAll, final boolean autoCompaction, final boolean particles, final int transferRange) {
		if (!ModSettingsAccess.canEdit(player)) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.settings.op_required"));
			sendPlayerSettings(player);
			return;
		}
		final var settings = new PlayerSettings(quickStack, depositAll, autoCompaction, particles, transferRange).normalized();
		setPlayerSettings(player, settings);
		sendPlayerSettings(player);
	}

	/**
	 * Unlike updatePlayerSettings, a refusal shows no message and a success sends no settings
	 * packet.
	 */
	public static void setAutoCompaction(final ServerPlayer player, final boolean value) {
		if (!ModSettingsAccess.canEdit(player)) {
			sendPlayerSettings(player);
			return;
		}
		final var updated = getPlayerSettings(player).withAutoCompaction(value);
		setPlayerSettings(player, updated);
	}

	/**
	 * Includes the canEdit result so the client knows whether this player may change the values.
	 */
	public static void sendPlayerSettings(final ServerPlayer player) {
		final var settings = getPlayerSettings(player);
		ModNetworking.sendToPlayer(
			player,
			new ModSettingsPayload(
				settings.quickStackEnabled(),
				settings.depositAllEnabled(),
				settings.autoCompactionEnabled(),
				settings.particlesEnabled(),
				settings.transferRange(),
				ModSettingsAccess.canEdit(player)
			)
		);
	}

	// ================= CHEST LINKING =================

	public static UUID getEnderChestIdentity(final ServerPlayer player) {
		// A name-based UUID from the player's own UUID, so a player always gets the same ender
		// identity and different players get different ones, which matches the ender inventory
		// being per player.
		return UUID.nameUUIDFromBytes(("ender_chest:" + player.getUUID()).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Ender chests get the viewing player's identity, not a per-block one. Upgraded chests carry
	 * their own identity. Any other block yields null, so it can't be linked.
	 */
	private static UUID getChestIdentityFor(final ServerPlayer player, final BlockState state, final BlockEntity blockEntity) {
		if (state.getBlock() instanceof EnderChestBlock) {
			return getEnderChestIdentity(player);
		}

		if (blockEntity instanceof UpgradedChestBlockEntity ube) {
			return ube.getChestIdentity();
		}

		return null;
	}

	/**
	 * Returns an immutable list, empty when the key is absent. Entries whose dimension text fails
	 * to parse are skipped by the catch, and so are entries with no identity. Missing coordinates
	 * default to 0.
	 */
	private static List<LinkedChest> getLinkedChests(final ServerPlayer player) {
		final var data = player.getPersistentData();
		if (!data.contains(LINKED_CHESTS_KEY)) {
			return List.of();
		}

		final var listTag = data.getListOrEmpty(LINKED_CHESTS_KEY);
		final var chests = new ArrayList<LinkedChest>(listTag.size());

		for (int i = 0; i < listTag.size(); i++) {
			final var entry = listTag.getCompoundOrEmpty(i);
			try {
				final var dimensionId = Identifier.parse(entry.getStringOr("dimension", ""));
				final var dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
				final var location = GlobalPos.of(
					dimension,
					new BlockPos(entry.getIntOr("x", 0), entry.getIntOr("y", 0), entry.getIntOr("z", 0))
				);

				final var identity = entry.read("identity", UUIDUtil.CODEC).orElse(null);
				if (identity != null) {
					chests.add(
						new LinkedChest(
							location,
							identity,
							entry.getBooleanOr("searchable", false),
							entry.getStringOr("category", ""),
							entry.getStringOr("name", "")
						)
					);
				}
			} catch (final RuntimeException ignored) {
			}
		}

		return List.copyOf(chests);
	}

	/**
	 * Replaces the whole stored list and keeps its order, which matters because eviction removes
	 * the first entry.
	 */
	private static void setLinkedChests(final ServerPlayer player, final List<LinkedChest> chests) {
		final var listTag = new ListTag();

		for (final var chest : chests) {
			final var entry = new CompoundTag();
			entry.putString("dimension", chest.location().dimension().identifier().toString());
			entry.putInt("x", chest.location().pos().getX());
			entry.putInt("y", chest.location().pos().getY());
			entry.putInt("z", chest.location().pos().getZ());
			entry.store("identity", UUIDUtil.CODEC, chest.identity());
			entry.putBoolean("searchable", chest.searchable());
			entry.putString("category", chest.category());
			entry.putString("name", chest.name());
			listTag.add(entry);
		}

		player.getPersistentData().put(LINKED_CHESTS_KEY, listTag);
	}

	/**
	 * Runs when a player opens a block. It compacts the chest, records or finds the link, sends
	 * that link's settings, and clears a highlight that pointed at this chest.
	 */
	public static void rememberOpenedChest(final ServerPlayer player, final ServerLevel level, final BlockPos pos) {
		final var state = level.getBlockState(pos);
		final var blockEntity = level.getBlockEntity(pos);

		if (!isLinkableChest(state, blockEntity)) {
			return;
		}

		// Auto compaction runs on open before the link is recorded, even if the chest turns out to
		// have no identity. A chest block goes to the second branch, so a double chest is compacted
		// as one container.
		if (blockEntity instanceof Container c && !(state.getBlock() instanceof ChestBlock)) {
			if (In2bubble.isAutoCompactionEnabled(player)) {
				compactContainerNow(c);
			}
		} else if (state.getBlock() instanceof ChestBlock chestBlock) {
			// Passing true asks for the container even when the chest is blocked; for a double
			// chest it is the combined container. It may be null.
			final var merged = ChestBlock.getContainer(chestBlock, state, level, pos, true);
			if (merged != null && In2bubble.isAutoCompactionEnabled(player)) {
				compactContainerNow(merged);
			}
		}

		// A chest with no identity stops here, after compaction: no link is made and the current
		// open chest is not updated.
		final var identity = getChestIdentityFor(player, state, blockEntity);
		if (identity == null) {
			return;
		}

		// Stored immutable so the map key and link can't change if the caller reuses a mutable
		// position.
		final var location = GlobalPos.of(level.dimension(), pos.immutable());
		CURRENT_OPEN_CHESTS.put(player.getUUID(), location);

		final var current = getLinkedChests(player);

		LinkedChest openedLink = null;
		// A match needs both location and identity. A block at the same spot with a different
		// identity counts as a new chest.
		for (final var linked : current) {
			if (linked.location().equals(location) && linked.identity().equals(identity)) {
				openedLink = linked;
				break;
			}
		}

		if (openedLink == null) {
			final var updated = new ArrayList<LinkedChest>(current);
			// Removing any older link at this location keeps at most one link per location, which
			// configureCurrentChest relies on.
			updated.removeIf(linked -> linked.location().equals(location));

			// With 256 entries the oldest is removed and the new one appended, so the list stays
			// at 256.
			if (updated.size() >= MAX_LINKED_CHESTS) {
				updated.removeFirst();
			}

			// New links start unsearchable with no category or name, so they are not transfer or
			// search targets until the player enables them.
			openedLink = new LinkedChest(location, identity, false, "", "");
			updated.add(openedLink);

			setLinkedChests(player, List.copyOf(updated));
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.chest_linked"));
		}

		ModNetworking.sendToPlayer(player, new CurrentChestSettingsPayload(openedLink.searchable(), openedLink.category()));

		// isSameChest also accepts the other half of a double chest, since a highlight may name
		// either half.
		final var selected = SELECTED_TARGETS.get(player.getUUID());
		if (selected != null && isSameChest(selected, location, state)) {
			SELECTED_TARGETS.remove(player.getUUID());
			ModNetworking.sendToPlayer(player, HighlightChestPayload.clear());
		}
	}

	/**
	 * Only acts on the chest this player last opened: same dimension, within 8 blocks, and still
	 * carrying the recorded identity.
	 */
	public static void configureCurrentChest(final ServerPlayer player, final boolean searchable, final String category) {
		final var location = CURRENT_OPEN_CHESTS.get(player.getUUID());
		if (location == null) {
			return;
		}

		final var level = player.level().getServer().getLevel(location.dimension());
		if (level == null) {
			return;
		}

		final var pos = location.pos();
		// 64 is 8 squared; a player 9 blocks away on one axis gives 81 and is refused.
		if (!player.level().dimension().equals(location.dimension()) || player.blockPosition().distSqr(pos) > 64.0D) {
			return;
		}

		final var state = level.getBlockState(pos);
		final var blockEntity = level.getBlockEntity(pos);

		if (!isLinkableChest(state, blockEntity)) {
			return;
		}

		final var identity = getChestIdentityFor(player, state, blockEntity);
		if (identity == null) {
			return;
		}

		// Sanitized once so the stored value and the value echoed to the client agree.
		final var cleanCategory = sanitizeCategory(category);
		final var current = getLinkedChests(player);
		final var updated = new ArrayList<LinkedChest>(current.size());
		boolean changed = false;

		for (final var linked : current) {
			if (linked.location().equals(location) && linked.identity().equals(identity)) {
				final var replacement = linked.withSettings(searchable, cleanCategory);
				updated.add(replacement);
				// Only the matching entry sets this; rememberOpenedChest keeps one link per
				// location, so at most one entry matches.
				changed = !replacement.equals(linked);
			} else {
				updated.add(linked);
			}
		}

		// The NBT list is rewritten only when a value actually differs.
		if (changed) {
			setLinkedChests(player, List.copyOf(updated));
		}

		// Echoes the request even when no stored link matched.
		ModNetworking.sendToPlayer(player, new CurrentChestSettingsPayload(searchable, cleanCategory));
	}

	/**
	 * Edits a link picked from the client's list by location and identity, with no distance check.
	 * A link whose block no longer validates is dropped instead of edited.
	 */
	public static void configureLinkedChest(final ServerPlayer player, final GlobalPos location, final UUID identity, final boolean searchable, final String name, final String category) {
		final var cleanName = sanitizeName(name);
		final var cleanCategory = sanitizeCategory(category);
		final var current = getLinkedChests(player);
		final var updated = new ArrayList<LinkedChest>(current.size());
		boolean changed = false;
		boolean found = false;

		for (final var linked : current) {
			if (linked.location().equals(location) && linked.identity().equals(identity)) {
				found = true;
				if (isLinkedChestStillValid(player, linked)) {
					final var replacement = linked.withSettings(searchable, cleanName, cleanCategory);
					updated.add(replacement);
					changed = !replacement.equals(linked);
				} else {
					// Leaving it out of updated deletes the stale link when the list is saved.
					changed = true;
				}
			} else {
				updated.add(linked);
			}
		}

		if (changed) {
			setLinkedChests(player, List.copyOf(updated));
			// The refreshed snapshot lets the client's list show the edit or the removal.
			sendStorageSnapshot(player);
		}
	}

	// ================= ACTIONS (QUICK STACK / DEPOSIT) =================

	public static void quickStack(final ServerPlayer player) {
		// Moves main-inventory stacks into in-range searchable chests that already hold the same
		// item and components.
		final var settings = getPlayerSettings(player);
		if (!settings.quickStackEnabled()) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.quick_stack_disabled"));
			return;
		}

		// Transfer mode keeps only links in the player's dimension, within range and in loaded
		// chunks.
		final var resolution = resolveTargets(player, true, settings.transferRange());
		if (resolution.targets().isEmpty()) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.no_chests_in_range", settings.transferRange()));
			return;
		}

		int moved = 0;
		final boolean compact = In2bubble.isAutoCompactionEnabled(player);

		final var playerItems = new ArrayList<ItemStack>();
		// Slots 9 through 35 are the main inventory; hotbar slots 0 to 8 are never moved.
		for (int i = 9; i < 36; i++) {
			playerItems.add(player.getInventory().getItem(i));
		}

		final var affectedTargets = new HashSet<ResolvedTarget>();

		// The loop relies on insertion shrinking these same stack objects; the isEmpty check
		// inside the target loop is how it knows a stack is used up.
		for (final var stack : playerItems) {
			if (stack.isEmpty()) {
				continue;
			}

			// Targets are tried in link order, so one stack can be split across several chests.
			for (final var target : resolution.targets()) {
				if (stack.isEmpty()) {
					break;
				}

				final var container = target.container();
				// This match check is the only difference from depositAll.
				if (!containsMatchingItem(container, stack)) {
					continue;
				}

				// With compaction on, each insert compacts its container, and every touched
				// container is compacted once more below.
				final int inserted = insertIntoContainer(container, stack, compact);
				if (inserted > 0) {
					moved += inserted;
					affectedTargets.add(target);
				}
			}
		}

		if (moved > 0) {
			if (compact) {
				for (final var target : affectedTargets) {
					compactContainerNow(target.container());
				}
			}

			// Slots were changed directly, so both the inventory menu and any open menu must
			// broadcast to update the client.
			player.getInventory().setChanged();
			player.inventoryMenu.broadcastChanges();
			player.containerMenu.broadcastChanges();
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.items_moved", moved));
			triggerChestTransferEffects(player, affectedTargets);
		} else {
			// Also shown when matching chests existed but had no room.
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.no_matching_items"));
		}
	}

	public static void depositAll(final ServerPlayer player) {
		// Same flow as quickStack without the match check: each stack goes into whichever target
		// has room, so earlier links fill first.
		final var settings = getPlayerSettings(player);
		if (!settings.depositAllEnabled()) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.deposit_all_disabled"));
			return;
		}

		final var resolution = resolveTargets(player, true, settings.transferRange());
		if (resolution.targets().isEmpty()) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.no_chests_in_range", settings.transferRange()));
			return;
		}

		int moved = 0;
		final boolean compact = In2bubble.isAutoCompactionEnabled(player);

		final var playerItems = new ArrayList<ItemStack>();
		for (int i = 9; i < 36; i++) {
			playerItems.add(player.getInventory().getItem(i));
		}

		final var affectedTargets = new HashSet<ResolvedTarget>();

		for (final var stack : playerItems) {
			if (stack.isEmpty()) {
				continue;
			}

			for (final var target : resolution.targets()) {
				if (stack.isEmpty()) {
					break;
				}

				final var container = target.container();
				final int inserted = insertIntoContainer(container, stack, compact);
				if (inserted > 0) {
					moved += inserted;
					affectedTargets.add(target);
				}
			}
		}

		if (moved > 0) {
			if (compact) {
				for (final var target : affectedTargets) {
					compactContainerNow(target.container());
				}
			}

			player.getInventory().setChanged();
			player.inventoryMenu.broadcastChanges();
			player.containerMenu.broadcastChanges();
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.items_moved", moved));
			triggerChestTransferEffects(player, affectedTargets);
		} else {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.no_matching_items"));
		}
	}

	/**
	 * Targets carry the canonical half of a double chest, so the connected half is looked up and
	 * pulsed too. Ender chest targets get no pulse because their block entity is not a
	 * ChestBlockEntity.
	 */
	private static void triggerChestTransferEffects(final ServerPlayer player, final Set<ResolvedTarget> affectedTargets) {
		for (final var target : affectedTargets) {
			final var level = player.level().getServer().getLevel(target.location().dimension());
			if (level == null) continue;

			final var pos = target.location().pos();
			final var blockEntity = level.getBlockEntity(pos);
			if (blockEntity instanceof ChestBlockEntity chest) {
				final var state = level.getBlockState(pos);
				ChestBlockEntity secondary = null;

				if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
					final var neighbor = ChestBlock.getConnectedBlockPos(pos, state);
					final var neighborState = level.getBlockState(neighbor);

					// The neighbour must be the same block, so a half whose partner was replaced
					// is not paired.
					if (neighborState.is(state.getBlock())) {
						final var neighborBE = level.getBlockEntity(neighbor);
						// Excludes the case where the connected position resolves to the same
						// block entity.
						if (neighborBE instanceof ChestBlockEntity n && n != chest) {
							secondary = n;
						}
					}
				}

				pulseChest(level, pos);
				if (secondary != null) {
					pulseChest(level, secondary.getBlockPos());
				}
			}
		}
	}

	/**
	 * Schedules the close for 12 ticks from now. Only a first scheduling plays the open sound and
	 * sends the open event; a repeat for an already pending chest returns early.
	 */
	private static void pulseChest(final ServerLevel level, final BlockPos pos) {
		final var target = new ChestPulseTarget(level, pos.immutable());
		final int dueTick = level.getServer().getTickCount() + TRANSFER_ANIMATION_TICKS;
		final boolean newlyOpened = CHEST_PULSES.schedule(target, dueTick);
		if (!newlyOpened) {
			return;
		}

		final var blockEntity = level.getBlockEntity(pos);
		final var state = level.getBlockState(pos);

		if (blockEntity instanceof ChestBlockEntity && state.getBlock() instanceof ChestBlock) {
			// Counts players actually viewing the chest. The sound plays only when nobody has it
			// open, so a chest already open makes no second sound.
			final int realOpeners = ChestBlockEntity.getOpenCount(level, pos);
			if (realOpeners == 0) {
				// Pitch varies between 0.9 and 1.0.
				level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
			}

			// Block event 1 carries the opener count clients use for the lid; at least 1 makes the
			// lid open even with no real viewers.
			level.blockEvent(pos, state.getBlock(), 1, Math.max(1, realOpeners));
		}
	}

	/**
	 * Skips chests that are unloaded or no longer chests. Sending the real count closes the lid at
	 * 0 or leaves it open while players still view it.
	 */
	private static void closeChestPulse(final ChestPulseTarget target) {
		final var level = target.level();
		final var pos = target.pos();
		if (!level.isLoaded(pos)) {
			return;
		}

		final var blockEntity = level.getBlockEntity(pos);
		final var state = level.getBlockState(pos);
		if (!(blockEntity instanceof ChestBlockEntity) || !(state.getBlock() instanceof ChestBlock)) {
			return;
		}

		final int realOpeners = ChestBlockEntity.getOpenCount(level, pos);
		if (realOpeners == 0) {
			level.playSound(null, pos, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
		}

		level.blockEvent(pos, state.getBlock(), 1, realOpeners);
	}

	// ================= RESOLUTION & SNAPSHOTS =================

	public static void sendStorageSnapshot(final ServerPlayer player) {
		// No range limit here: every valid link in any dimension is checked, and resolveTargets
		// loads each chunk it reads.
		final var resolution = resolveTargets(player);

		final var totals = new ArrayList<LinkedStorageSnapshotPayload.Entry>();
		for (final var target : resolution.targets()) {
			final var container = target.container();
			for (int slot = 0; slot < container.getContainerSize(); slot++) {
				final var stack = container.getItem(slot);
				if (stack.isEmpty()) {
					continue;
				}

				// Stacks merge when item and components match. For example, 40 stone in one chest
				// and 30 in another give one entry of 70, and both chests' categories are joined.
				int existingIndex = -1;
				for (int i = 0; i < totals.size(); i++) {
					if (ItemStack.isSameItemSameComponents(totals.get(i).stack(), stack)) {
						existingIndex = i;
						break;
					}
				}

				if (existingIndex >= 0) {
					final var old = totals.get(existingIndex);
					totals.set(existingIndex, new LinkedStorageSnapshotPayload.Entry(
						old.stack(), old.count() + stack.getCount(), mergeCategories(old.categories(), target.category())
					));
				} else {
					totals.add(new LinkedStorageSnapshotPayload.Entry(
						stack.copyWithCount(1), stack.getCount(), target.category()
					));
				}
			}
		}

		// Case-insensitive sort by display name.
		totals.sort((a, b) -> a.stack().getHoverName().getString().compareToIgnoreCase(b.stack().getHoverName().getString()));

		ModNetworking.sendToPlayer(
			player,
			new LinkedStorageSnapshotPayload(resolution.targets().size(), List.copyOf(totals), makeChestSnapshot(resolution.validLinks()))
		);
	}

	public static void selectItemTarget(final ServerPlayer player, final ItemStack requested) {
		if (requested.isEmpty()) {
			return;
		}

		final var resolution = resolveTargets(player);
		ResolvedTarget best = null;
		double bestDistance = Double.MAX_VALUE;

		for (final var target : resolution.targets()) {
			final var container = target.container();
			if (!containsMatchingItem(container, requested)) {
				continue;
			}

			// Another dimension scores MAX_VALUE / 2, so any same-dimension match wins but a
			// cross-dimension match is still found. Ties keep the earlier target.
			final double distance;
			if (target.location().dimension().equals(player.level().dimension())) {
				distance = target.location().pos().distSqr(player.blockPosition());
			} else {
				distance = Double.MAX_VALUE / 2;
			}

			if (best == null || distance < bestDistance) {
				best = target;
				bestDistance = distance;
			}
		}

		if (best == null) {
			player.sendOverlayMessage(Component.translatable("message.upgraded_chests.item_not_found"));
			return;
		}

		// Override ender chest location to the closest physical one if found
		if (best.container() == player.getEnderChestInventory()) {
			GlobalPos closestEnderPos = best.location();
			double closestEnderDist = Double.MAX_VALUE;

			for (final var lc : resolution.validLinks()) {
				if (!lc.searchable()) continue;
				final var level = player.level().getServer().getLevel(lc.location().dimension());
				if (level == null) continue;
				final var state = level.getBlockState(lc.location().pos());
				// Any searchable ender link qualifies, because all of them open the same
				// inventory.
				if (state.getBlock() instanceof EnderChestBlock) {
					double dist;
					if (lc.location().dimension().equals(player.level().dimension())) {
						dist = lc.location().pos().distSqr(player.blockPosition());
					} else {
						dist = Double.MAX_VALUE / 2;
					}
					if (dist < closestEnderDist) {
						closestEnderDist = dist;
						closestEnderPos = lc.location();
					}
				}
			}
			// Keeps the shared inventory and the original category; only the position changes.
			best = new ResolvedTarget(closestEnderPos, best.container(), best.category());
		}

		// Saved so rememberOpenedChest can clear the highlight once this chest is opened.
		SELECTED_TARGETS.put(player.getUUID(), best.location());

		HighlightChestPayload payload;
		final var level = player.level().getServer().getLevel(best.location().dimension());
		if (level != null) {
			final var pos = best.location().pos();
			final var state = level.getBlockState(pos);

			// Double chests send both halves so the whole chest is highlighted.
			if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
				final var neighbor = ChestBlock.getConnectedBlockPos(pos, state);
				if (neighbor != null) {
					final var secondaryPos = GlobalPos.of(best.location().dimension(), neighbor.immutable());
					payload = HighlightChestPayload.ofDouble(best.location(), secondaryPos);
				} else {
					payload = HighlightChestPayload.of(best.location());
				}
			} else {
				payload = HighlightChestPayload.of(best.location());
			}
		} else {
			payload = HighlightChestPayload.of(best.location());
		}

		ModNetworking.sendToPlayer(player, payload);
		player.sendOverlayMessage(Component.translatable("message.upgraded_chests.chest_highlighted"));
	}

	/**
	 * With transferOnly false the range argument is never read.
	 */
	private static Resolution resolveTargets(final ServerPlayer player) {
		return resolveTargets(player, false, 0);
	}

	/**
	 * validLinks is what stays stored (including unsearchable and out-of-range links); targets are
	 * the searchable containers, each logical chest once. Links whose block vanished or whose
	 * identity changed end up in neither list and are deleted.
	 */
	private static Resolution resolveTargets(final ServerPlayer player, final boolean transferOnly, final int transferRange) {
		final var current = getLinkedChests(player);
		final var validLinks = new ArrayList<LinkedChest>();
		final var targets = new ArrayList<ResolvedTarget>();
		final var seenLogicalChests = new HashSet<String>();

		for (final var linked : current) {
			final var level = player.level().getServer().getLevel(linked.location().dimension());
			if (level == null) {
				continue;
			}

			final var pos = linked.location().pos();

			if (transferOnly) {
				boolean sameDimension = linked.location().dimension().equals(player.level().dimension());
				// Squared to compare with distSqr: range 16 gives 256, so a chest 17 blocks away
				// on one axis (289) is left out.
				double maxDistanceSqr = (double) transferRange * transferRange;

				// Links outside the range, in other dimensions or in unloaded chunks are kept
				// without checking their block, so distance never deletes a link. Shifting by 4
				// gives chunk coordinates.
				if (!sameDimension || player.blockPosition().distSqr(pos) > maxDistanceSqr || !level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
					validLinks.add(linked);
					continue;
				}
			}

			// Makes sure the chunk is present before the block is read; in transfer mode it is
			// already known to be loaded.
			level.getChunkAt(pos);

			final var state = level.getBlockState(pos);
			final var blockEntity = level.getBlockEntity(pos);
			if (!isLinkableChest(state, blockEntity)) {
				continue;
			}

			final var actualIdentity = getChestIdentityFor(player, state, blockEntity);
			if (!linked.identity().equals(actualIdentity)) {
				continue;
			}

			validLinks.add(linked);

			// Unsearchable links stay stored but are never targets.
			if (!linked.searchable()) {
				continue;
			}

			if (state.getBlock() instanceof EnderChestBlock) {
				// All of this player's ender chests share one inventory, so only the first
				// searchable ender link becomes a target.
				final var key = "ender@" + player.getUUID();
				if (seenLogicalChests.add(key)) {
					targets.add(new ResolvedTarget(linked.location(), player.getEnderChestInventory(), linked.category()));
				}
				continue;
			}

			// Both halves of a double chest map to the half with the smaller packed position. If
			// both halves are linked, the second is skipped by key and the combined container is
			// used once.
			BlockPos canonical = pos;
			if (state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
				final var neighbor = ChestBlock.getConnectedBlockPos(pos, state);
				if (neighbor.asLong() < canonical.asLong()) {
					canonical = neighbor;
				}
			}

			final var key = linked.location().dimension().identifier() + "@" + canonical.asLong();
			if (!seenLogicalChests.add(key)) {
				continue;
			}

			// Reaching this line means isLinkableChest accepted a ChestBlock, since ender chests
			// returned above. If no combined container is available, the block entity alone is
			// used.
			Container container = ChestBlock.getContainer((ChestBlock)state.getBlock(), state, level, pos, true);
			if (container == null) {
				container = (Container)blockEntity;
			}

			// The target location is the canonical half, which may not be the linked position.
			targets.add(new ResolvedTarget(GlobalPos.of(level.dimension(), canonical.immutable()), container, linked.category()));
		}

		// Saves only when something was pruned; links kept for range reasons compare equal and
		// cause no write.
		if (!validLinks.equals(current)) {
			setLinkedChests(player, List.copyOf(validLinks));
		}

		return new Resolution(List.copyOf(validLinks), List.copyOf(targets));
	}

	/**
	 * Covers every valid link, so the client can list and edit unsearchable chests too.
	 */
	private static List<LinkedStorageSnapshotPayload.Chest> makeChestSnapshot(final List<LinkedChest> links) {
		final var chests = new ArrayList<LinkedStorageSnapshotPayload.Chest>(links.size());
		for (final var linked : links) {
			chests.add(new LinkedStorageSnapshotPayload.Chest(linked.location(), linked.identity(), linked.searchable(), linked.name(), linked.category()));
		}
		return List.copyOf(chests);
	}

	/**
	 * Runs the same block and identity checks as resolveTargets, but with no range or chunk
	 * condition.
	 */
	private static boolean isLinkedChestStillValid(final ServerPlayer player, final LinkedChest linked) {
		final var level = player.level().getServer().getLevel(linked.location().dimension());
		if (level == null) {
			return false;
		}

		final var pos = linked.location().pos();
		final var state = level.getBlockState(pos);
		final var blockEntity = level.getBlockEntity(pos);
		if (!isLinkableChest(state, blockEntity)) {
			return false;
		}

		final var actualIdentity = getChestIdentityFor(player, state, blockEntity);
		return linked.identity().equals(actualIdentity);
	}

	/**
	 * True for the same position, or when the selection is the connected half of the opened double
	 * chest.
	 */
	private static boolean isSameChest(final GlobalPos selected, final GlobalPos opened, final BlockState openedState) {
		if (!selected.dimension().equals(opened.dimension())) {
			return false;
		}

		if (selected.pos().equals(opened.pos())) {
			return true;
		}

		if (!(openedState.getBlock() instanceof ChestBlock)) {
			return false;
		}

		return openedState.getValue(ChestBlock.TYPE) != ChestType.SINGLE
			&& ChestBlock.getConnectedBlockPos(opened.pos(), openedState).equals(selected.pos());
	}

	/**
	 * Any ChestBlock with a Container entity qualifies. An ender chest qualifies only with its own
	 * block entity type.
	 */
	private static boolean isLinkableChest(final BlockState state, final BlockEntity blockEntity) {
		return (state.getBlock() instanceof ChestBlock && blockEntity instanceof Container)
			|| (state.getBlock() instanceof EnderChestBlock && blockEntity instanceof EnderChestBlockEntity);
	}

	/**
	 * Matches on item and components only; counts are ignored.
	 */
	private static boolean containsMatchingItem(final Container container, final ItemStack source) {
		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			final var existing = container.getItem(slot);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, source)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes control characters, keeps at most 32, then strips whitespace, so the result can be
	 * shorter than 32. A 40-character input keeps its first 32 non-control characters; null
	 * becomes empty.
	 */
	private static String sanitizeCategory(final String category) {
		if (category == null) {
			return "";
		}

		final var cleaned = new StringBuilder(Math.min(category.length(), MAX_CATEGORY_LENGTH));
		for (int i = 0; i < category.length() && cleaned.length() < MAX_CATEGORY_LENGTH; i++) {
			final char c = category.charAt(i);
			if (!Character.isISOControl(c)) {
				cleaned.append(c);
			}
		}

		return cleaned.toString().strip();
	}

	/**
	 * Same rules as sanitizeCategory, with the name limit.
	 */
	private static String sanitizeName(final String name) {
		if (name == null) {
			return "";
		}

		final var cleaned = new StringBuilder(Math.min(name.length(), MAX_NAME_LENGTH));
		for (int i = 0; i < name.length() && cleaned.length() < MAX_NAME_LENGTH; i++) {
			final char c = name.charAt(i);
			if (!Character.isISOControl(c)) {
				cleaned.append(c);
			}
		}

		return cleaned.toString().strip();
	}

	/**
	 * Joins categories with ", " and skips repeats, ignoring case: "Ores" plus "ores" stays
	 * "Ores", and "Ores" plus "Tools" gives "Ores, Tools". An empty incoming value returns the
	 * existing text as is.
	 */
	private static String mergeCategories(final String existing, final String incoming) {
		final var cleanIncoming = sanitizeCategory(incoming);
		if (cleanIncoming.isEmpty()) {
			return existing == null ? "" : existing;
		}

		final var cleanExisting = sanitizeCategory(existing);
		if (cleanExisting.isEmpty()) {
			return cleanIncoming;
		}

		for (final var part : cleanExisting.split(", ")) {
			if (part.equalsIgnoreCase(cleanIncoming)) {
				return cleanExisting;
			}
		}

		return cleanExisting + ", " + cleanIncoming;
	}

	/**
	 * Returns the count moved; compaction runs only when something actually moved.
	 */
	private static int insertIntoContainer(final Container container, final ItemStack source, final boolean compactAfterInsert) {
		final int moved = SafeContainerOperations.insert(container, source);
		if (moved > 0 && compactAfterInsert) {
			compactContainerNow(container);
		}
		return moved;
	}

	/**
	 * Block entity containers report their own level. For a CompoundContainer, reflection reads
	 * its declared Container fields and uses the first one that is a block entity. Any failure, or
	 * any other container type, yields false.
	 */
	private static boolean isClientSide(final Container container) {
		if (container instanceof BlockEntity be) {
			return be.getLevel() != null && be.getLevel().isClientSide();
		}
		if (container instanceof CompoundContainer) {
			try {
				for (final var field : container.getClass().getDeclaredFields()) {
					if (Container.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						final var wrapped = (Container) field.get(container);
						if (wrapped instanceof BlockEntity wbe) {
							return wbe.getLevel() != null && wbe.getLevel().isClientSide();
						}
					}
				}
			} catch (final Exception ignored) {
			}
		}
		return false;
	}

	/**
	 * Does nothing for client-side containers or while the CompactionGuard flag reads true.
	 */
	public static void compactContainerNow(final Container container) {
		if (isClientSide(container)) return;
		if (CompactionGuard.SUSPEND.get()) return;
		SafeContainerOperations.compact(container);
	}

	/**
	 * Sorts by value score, highest first, then by display name.
	 */
	public static void organizeContainer(final Container container) {
		SafeContainerOperations.organize(container, (a, b) -> {
			final int scoreA = getItemValueScore(a);
			final int scoreB = getItemValueScore(b);

			if (scoreA != scoreB) {
				return Integer.compare(scoreB, scoreA);
			}

			return a.getHoverName().getString().compareToIgnoreCase(b.getHoverName().getString());
		});
	}

	/**
	 * Adds up independent bonuses. For example, an iron_ore block item scores 80000 for "iron"
	 * plus 15000 for "ore", giving 95000, while a plain building block item scores -10000. A
	 * diamond pickaxe of common rarity scores 300000 plus 50000 for its tool component.
	 */
	private static int getItemValueScore(final ItemStack stack) {
		if (stack.isEmpty()) return 0;
		int score = 0;

		final var rarity = stack.getRarity();
		switch (rarity) {
			case EPIC -> score += 5000000;
			case RARE -> score += 3000000;
			case UNCOMMON -> score += 1000000;
			case COMMON -> score += 0;
		}

		if (stack.isEnchanted()) score += 800000;

		// Uses the registry path only, so items from any namespace whose path contains these words
		// score the same way.
		final String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(Locale.ROOT);

		if (id.contains("netherite")) score += 400000;
		else if (id.contains("diamond")) score += 300000;
		else if (id.contains("emerald")) score += 250000;
		else if (id.contains("gold")) score += 150000;
		else if (id.contains("iron")) score += 80000;
		else if (id.contains("coal") || id.contains("copper") || id.contains("lapis") || id.contains("redstone")) score += 20000;

		if (id.contains("totem") || id.equals("nether_star") || id.equals("dragon_egg") || id.equals("elytra") || id.contains("shulker_box")) {
			score += 1000000;
		} else if (id.contains("golden_apple") || id.equals("beacon") || id.equals("heart_of_the_sea") || id.equals("sponge")) {
			score += 500000;
		} else if (id.contains("chest") || id.contains("barrel") || id.contains("shulker")) {
			score += 10000;
		}

		if (stack.has(DataComponents.EQUIPPABLE) || stack.has(DataComponents.TOOL)) {
			score += 50000;
		} else if (stack.getItem() instanceof BlockItem) {
			if (id.contains("ore") || id.contains("raw_")) {
				score += 15000;
			} else {
				score -= 10000;
			}
		}

		return score;
	}

	/**
	 * Copies main-inventory stacks, merges equal items up to the smaller of the inventory and item
	 * limits, sorts them by score then name, and writes them back from slot 9. The hotbar is left
	 * as is. For example, 40 and 40 cobblestone with a limit of 64 become 64 and 16.
	 */
	public static void organizePlayerInventory(final Player player) {
		final var inv = player.getInventory();
		final var items = new ArrayList<ItemStack>();

		for (int i = 9; i < 36; i++) {
			final var stack = inv.getItem(i);
			if (!stack.isEmpty()) {
				items.add(stack.copy());
			}
		}

		final var mergedItems = new ArrayList<ItemStack>();
		for (var stack : items) {
			boolean merged = false;
			for (var existing : mergedItems) {
				if (ItemStack.isSameItemSameComponents(existing, stack)) {
					final int maxStackSize = Math.min(inv.getMaxStackSize(), existing.getMaxStackSize());
					if (existing.getCount() < maxStackSize) {
						// Moves only what fits, so the remainder stays in stack and tries later
						// entries or becomes its own entry.
						final int transfer = Math.min(stack.getCount(), maxStackSize - existing.getCount());
						existing.grow(transfer);
						stack.shrink(transfer);
						if (stack.isEmpty()) {
							merged = true;
							break;
						}
					}
				}
			}
			if (!stack.isEmpty()) {
				mergedItems.add(stack);
			}
		}

		mergedItems.sort((a, b) -> {
			final int scoreA = getItemValueScore(a);
			final int scoreB = getItemValueScore(b);
			if (scoreA != scoreB) {
				return Integer.compare(scoreB, scoreA);
			}
			return a.getHoverName().getString().compareToIgnoreCase(b.getHoverName().getString());
		});

		// All 27 slots are rewritten; the merged list can't exceed 27, since it came from at most
		// 27 stacks.
		for (int i = 9; i < 36; i++) {
			final int mergedIndex = i - 9;
			if (mergedIndex < mergedItems.size()) {
				inv.setItem(i, mergedItems.get(mergedIndex));
			} else {
				inv.setItem(i, ItemStack.EMPTY);
			}
		}

		inv.setChanged();
	}

	/**
	 * location is the canonical double-chest half or the chosen ender chest; category comes from
	 * the link.
	 */
	private record ResolvedTarget(GlobalPos location, Container container, String category) {
	}

	/**
	 * Record equality makes repeated pulses on the same chest share one tracker entry.
	 */
	private record ChestPulseTarget(ServerLevel level, BlockPos pos) {
	}

	/**
	 * validLinks also holds unsearchable and out-of-range links; targets holds only searchable,
	 * de-duplicated containers.
	 */
	private record Resolution(List<LinkedChest> validLinks, List<ResolvedTarget> targets) {
	}

	public record LinkedChest(GlobalPos location, UUID identity, boolean searchable, String category, String name) {
		/**
		 * Field names and defaults for the codec form; the NBT written by setLinkedChests uses
		 * separate coordinate keys.
		 */
		public static final Codec<LinkedChest> CODEC = RecordCodecBuilder.create(instance -> instance
			.group(
				GlobalPos.CODEC.fieldOf("location").forGetter(LinkedChest::location),
				UUIDUtil.CODEC.fieldOf("identity").forGetter(LinkedChest::identity),
				Codec.BOOL.optionalFieldOf("searchable", false).forGetter(LinkedChest::searchable),
				Codec.STRING.optionalFieldOf("category", "").forGetter(LinkedChest::category),
				Codec.STRING.optionalFieldOf("name", "").forGetter(LinkedChest::name)
			)
			.apply(instance, LinkedChest::new));

		/**
		 * Keeps the current name; re-sanitizing an already clean category leaves it unchanged.
		 */
		public LinkedChest withSettings(final boolean searchable, final String category) {
			return new LinkedChest(this.location, this.identity, searchable, sanitizeCategory(category), this.name);
		}

		public LinkedChest withSettings(final boolean searchable, final String name, final String category) {
			return new LinkedChest(this.location, this.identity, searchable, sanitizeCategory(category), sanitizeName(name));
		}
	}
}
