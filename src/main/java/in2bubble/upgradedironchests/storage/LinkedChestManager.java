/*
 * Keeps, per player, a saved list of linked chests and ender chests, and moves items from the
 * player's main inventory into the ones in range. Opening a chest tags its block entity with a
 * random identity UUID and records location plus identity in the player's LINKED_CHESTS
 * attachment. Later calls turn each link back into a live container only while the block is still
 * a chest with that identity, and they prune stale links as they go. Quick stack, deposit all, the
 * storage snapshot and item highlighting all go through resolveTargets. Transfers briefly open the
 * lids of affected chests through a pulse tracker, which a server tick hook registered by
 * initialize closes again. Static maps keyed by player UUID hold the chest each player last opened
 * and the chest last highlighted for them.
 */
package in2bubble.upgradedironchests.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.network.CurrentChestSettingsPayload;
import in2bubble.upgradedironchests.network.HighlightChestPayload;
import in2bubble.upgradedironchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedironchests.network.ModSettingsPayload;
import in2bubble.upgradedironchests.settings.ModSettingsAccess;
import in2bubble.upgradedironchests.settings.ServerModSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LinkedChestManager {
    /**
     * Cap on links per player; when a new link would go past it, rememberOpenedChest evicts the
     * oldest entry, which is the first in the list.
     */
    private static final int MAX_LINKED_CHESTS = 256;
    /**
     * Category and name lengths are counted after control characters are dropped and before
     * surrounding whitespace is stripped.
     */
    private static final int MAX_CATEGORY_LENGTH = 32;
    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Ticks between a transfer pulse opening a chest lid and the tick hook closing it; at 20 ticks
     * per second this is 0.6 seconds.
     */
    private static final int TRANSFER_ANIMATION_TICKS = 12;

    /**
     * Range bounds in blocks. normalized() clamps a stored range into 4..32, and resolveTargets
     * compares squared distances, so a range of 16 accepts chests up to a squared distance of 256.
     */
    public static final int DEFAULT_TRANSFER_RANGE = 16;
    public static final int MIN_TRANSFER_RANGE = 4;
    public static final int MAX_TRANSFER_RANGE = 32;

    /**
     * Chest last highlighted for each player by selectItemTarget; the entry is removed when that
     * player opens the chest or the other half of its double chest.
     */
    private static final Map<UUID, GlobalPos> SELECTED_TARGETS = new HashMap<>();
    /**
     * Chest each player most recently opened; configureCurrentChest acts only on this position and
     * takes no position from its caller.
     */
    private static final Map<UUID, GlobalPos> CURRENT_OPEN_CHESTS = new HashMap<>();
    /**
     * Chest lids opened for a transfer animation, each with the tick at which the tick hook should
     * close it.
     */
    private static final TimedPulseTracker<ChestPulseTarget> CHEST_PULSES = new TimedPulseTracker<>();

    /**
     * Guards initialize so the tick listener is registered at most once.
     */
    private static boolean initialized;

    private LinkedChestManager() {
    }

    /**
     * Must run before any transfer; without the tick listener, lids opened by pulseChest would
     * never be closed.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int currentTick = server.getTickCount();
            // Each target the tracker hands back for this tick gets its lid closed.
            for (ChestPulseTarget target : CHEST_PULSES.removeDue(currentTick)) {
                closeChestPulse(target);
            }
        });
    }

    /**
     * Reads the stored settings, creating the default if none exist, and clamps the range. The
     * clamped copy is written back only when it differs from the attached value, so a stored range
     * of 100 is saved as 32 once and later reads find it already equal.
     */
    public static PlayerSettings getPlayerSettings(ServerPlayer player) {
        PlayerSettings settings = player.getAttachedOrCreate(PLAYER_SETTINGS).normalized();
        if (!settings.equals(player.getAttached(PLAYER_SETTINGS))) {
            player.setAttached(PLAYER_SETTINGS, settings);
        }
        return settings;
    }

    /**
     * Only the compaction and particle flags are personal: the quick stack, deposit all and range
     * fields stored on the player are copied from server policy, not from the arguments. Those
     * three arguments change the server policy only when the player may edit it; every online
     * player is then resent settings so all clients see the new policy. Otherwise only the caller
     * is resent, which puts the server values back on their screen.
     */
    public static void updatePlayerSettings(
            ServerPlayer player,
            boolean quickStackEnabled,
            boolean depositAllEnabled,
            boolean autoCompactionEnabled,
            boolean particlesEnabled,
            int transferRange
    ) {
        var server = player.level().getServer();
        ServerModSettings policy = ServerModSettings.get(server);

        PlayerSettings personal = new PlayerSettings(
                policy.quickStackEnabled(),
                policy.depositAllEnabled(),
                autoCompactionEnabled,
                particlesEnabled,
                policy.transferRange()
        ).normalized();
        player.setAttached(PLAYER_SETTINGS, personal);

        if (ModSettingsAccess.canEdit(player)) {
            policy.update(quickStackEnabled, depositAllEnabled, transferRange);
            for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
                LinkedChestManager.sendPlayerSettings(onlinePlayer);
            }
        } else {
            LinkedChestManager.sendPlayerSettings(player);
        }
    }

    /**
     * Goes through getPlayerSettings so the stored copy is normalized before only the compaction
     * flag changes, then echoes the result to the client.
     */
    public static void setAutoCompaction(ServerPlayer player, boolean enabled) {
        PlayerSettings updated = getPlayerSettings(player).withAutoCompaction(enabled);
        player.setAttached(PLAYER_SETTINGS, updated);
        sendPlayerSettings(player);
    }

    /**
     * The payload mixes server policy (quick stack, deposit all, range) with this player's
     * compaction and particle flags, plus whether this player may edit the policy.
     */
    public static void sendPlayerSettings(ServerPlayer player) {
        PlayerSettings settings = getPlayerSettings(player);
        ServerModSettings policy = ServerModSettings.get(player.level().getServer());
        ServerPlayNetworking.send(
                player,
                new ModSettingsPayload(
                        policy.quickStackEnabled(),
                        policy.depositAllEnabled(),
                        settings.autoCompactionEnabled(),
                        settings.particlesEnabled(),
                        policy.transferRange(),
                        ModSettingsAccess.canEdit(player)
                )
        );
    }

    /**
     * Runs when a player opens a block; only chests and ender chests are handled. The method
     * compacts the opened inventory if the player has auto compaction on. It then makes sure the
     * block entity carries an identity UUID and links it to the player if it is new. Finally it
     * sends the link's search settings to the client and clears a highlight that points at this
     * chest.
     */
    public static void rememberOpenedChest(ServerPlayer player, ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!isLinkableChest(state, blockEntity)) {
            return;
        }

        // A chest block goes to the branch below, so a double chest is compacted as one container.
        if (blockEntity instanceof Container container && !(state.getBlock() instanceof ChestBlock)) {
            if (In2bubble.isAutoCompactionEnabled(player)) {
                LinkedChestManager.compactContainerNow(container);
            }
        } else if (state.getBlock() instanceof ChestBlock chestBlock) {
            // The true flag asks for the container even when the chest could not normally be
            // opened; for a double chest it returns both halves as one container, and it can be
            // null.
            Container chestContainer = ChestBlock.getContainer(chestBlock, state, level, pos, true);
            if (chestContainer != null && In2bubble.isAutoCompactionEnabled(player)) {
                LinkedChestManager.compactContainerNow(chestContainer);
            }
        }

        // The identity is stored on the block entity and saved with it, so a chest broken and
        // replaced at the same spot gets a new UUID, and older links to that spot stop matching.
        UUID identity = blockEntity.getAttached(CHEST_IDENTITY);
        if (identity == null) {
            identity = UUID.randomUUID();
            blockEntity.setAttached(CHEST_IDENTITY, identity);
        }

        // immutable() keeps the stored position from changing if the caller passed a mutable
        // position.
        GlobalPos location = GlobalPos.of(level.dimension(), pos.immutable());
        CURRENT_OPEN_CHESTS.put(player.getUUID(), location);

        List<LinkedChest> current = player.getAttachedOrCreate(LINKED_CHESTS);
        LinkedChest openedLink = null;
        // A link counts as this chest only when both location and identity match.
        for (LinkedChest linked : current) {
            if (linked.location().equals(location) && linked.identity().equals(identity)) {
                openedLink = linked;
                break;
            }
        }

        if (openedLink == null) {
            // A new link first removes any older link at the same location, which by now names a
            // replaced chest. It then evicts the oldest entry if the list is full, so with 256
            // links the first one goes and the count stays 256. New links start unsearchable, with
            // empty category and name.
            List<LinkedChest> updated = new ArrayList<>(current);
            updated.removeIf(candidate -> candidate.location().equals(location));
            if (updated.size() >= MAX_LINKED_CHESTS) {
                updated.removeFirst();
            }
            openedLink = new LinkedChest(location, identity, false, "", "");
            updated.add(openedLink);
            // List.copyOf stores an unmodifiable list, so every change here and elsewhere builds a
            // new list and reattaches it instead of editing the attached one.
            player.setAttached(LINKED_CHESTS, List.copyOf(updated));
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.chest_linked"));
        }
        // Sent whether the link is new or already existed, so the client's chest settings view
        // always shows this chest's values.
        ServerPlayNetworking.send(
                player,
                new CurrentChestSettingsPayload(openedLink.searchable(), openedLink.category())
        );

        // Opening the highlighted chest, or the other half of its double chest, counts as finding
        // it, so the highlight is removed.
        GlobalPos selected = SELECTED_TARGETS.get(player.getUUID());
        if (selected != null && isSameChest(selected, location, state)) {
            SELECTED_TARGETS.remove(player.getUUID());
            ServerPlayNetworking.send(player, HighlightChestPayload.clear());
        }
    }

    /**
     * Applies search settings to the chest the player last opened. The chest must be in the
     * player's dimension within 8 blocks (squared distance 64), must still be a linkable chest and
     * must already have an identity. The client is sent the sanitized values even when no matching
     * link exists; in that case nothing is stored.
     */
    public static void configureCurrentChest(ServerPlayer player, boolean searchable, String category) {
        GlobalPos location = CURRENT_OPEN_CHESTS.get(player.getUUID());
        if (location == null) {
            return;
        }

        // getLevel returns null when the server has no level for that dimension key.
        ServerLevel level = player.level().getServer().getLevel(location.dimension());
        if (level == null) {
            return;
        }

        BlockPos pos = location.pos();
        if (!player.level().dimension().equals(location.dimension())
                || player.blockPosition().distSqr(pos) > 64.0) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!isLinkableChest(state, blockEntity)) {
            return;
        }

        UUID identity = blockEntity.getAttached(CHEST_IDENTITY);
        if (identity == null) {
            return;
        }

        // The category is sanitized here and again inside withSettings; a second pass changes
        // nothing, so the stored value and the echoed value agree.
        String cleanCategory = sanitizeCategory(category);
        List<LinkedChest> current = player.getAttachedOrCreate(LINKED_CHESTS);
        List<LinkedChest> updated = new ArrayList<>(current.size());
        boolean changed = false;

        for (LinkedChest linked : current) {
            if (linked.location().equals(location) && linked.identity().equals(identity)) {
                LinkedChest replacement = linked.withSettings(searchable, cleanCategory);
                updated.add(replacement);
                changed = !replacement.equals(linked);
            } else {
                updated.add(linked);
            }
        }

        if (changed) {
            player.setAttached(LINKED_CHESTS, List.copyOf(updated));
        }
        ServerPlayNetworking.send(
                player,
                new CurrentChestSettingsPayload(searchable, cleanCategory)
        );
    }

    /**
     * Edits a link chosen from the storage screen by location and identity, so the chest does not
     * have to be open or nearby. If the link matches but its chest is gone, its dimension is
     * missing or it carries another identity, the link is dropped instead. A new snapshot is sent
     * only when the list changed.
     */
    public static void configureLinkedChest(ServerPlayer player, GlobalPos location, UUID identity, boolean searchable, String name, String category) {
        String cleanName = sanitizeName(name);
        String cleanCategory = sanitizeCategory(category);
        List<LinkedChest> current = player.getAttachedOrCreate(LINKED_CHESTS);
        List<LinkedChest> updated = new ArrayList<>(current.size());
        boolean changed = false;
        boolean found = false;

        for (LinkedChest linked : current) {
            if (linked.location().equals(location) && linked.identity().equals(identity)) {
                found = true;
                if (isLinkedChestStillValid(player, linked)) {
                    LinkedChest replacement = linked.withSettings(searchable, cleanName, cleanCategory);
                    updated.add(replacement);
                    changed = !replacement.equals(linked);
                } else {
                    changed = true; // Drop the link, the chest is gone or replaced
                }
            } else {
                updated.add(linked);
            }
        }

        if (changed) {
            player.setAttached(LINKED_CHESTS, List.copyOf(updated));
            sendStorageSnapshot(player);
        }
    }

    /**
     * Moves items from the main inventory into in-range searchable chests that already hold the
     * same item with the same components. Each stack is offered to the targets in resolution order
     * until it is empty, so the first matching chest in the list fills first.
     */
    public static void quickStack(ServerPlayer player) {
        ServerModSettings policy = ServerModSettings.get(player.level().getServer());
        if (!policy.quickStackEnabled()) {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.quick_stack_disabled"));
            return;
        }

        // The true flag limits targets to loaded chests in the player's dimension within policy
        // range, and leaves out SafeChestBlockEntity chests.
        Resolution resolution = resolveTargets(player, true, policy.transferRange());
        if (resolution.targets().isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.no_chests_in_range", policy.transferRange()));
            return;
        }

        int moved = 0;
        boolean compact = In2bubble.isAutoCompactionEnabled(player);

        List<ItemStack> playerItems = new ArrayList<>();
        // Slots 9 to 35 are the 27 main inventory slots, and the hotbar (0 to 8) is left out.
        // getItem returns the inventory's own stack objects, and the isEmpty checks below rely on
        // an insert shrinking them, so items taken by a chest leave the player's slots.
        for (int i = 9; i < 36; i++) {
            playerItems.add(player.getInventory().getItem(i));
        }

        // A set, so each chest is compacted and animated once no matter how many stacks it took.
        // Record equality makes two targets equal when their location, container and category all
        // match.
        java.util.Set<ResolvedTarget> affectedTargets = new java.util.HashSet<>();
        for (ItemStack source : playerItems) {
            if (source.isEmpty()) continue;
            for (ResolvedTarget resolved : resolution.targets()) {
                if (source.isEmpty()) break;
                Container target = resolved.container();
                if (!containsMatchingItem(target, source)) {
                    continue;
                }
                int inserted = insertIntoContainer(target, source, compact);
                if (inserted > 0) {
                    moved += inserted;
                    affectedTargets.add(resolved);
                }
            }
        }

        if (moved > 0) {
            // Each insert has already compacted its container when compaction is on; this pass
            // compacts every affected container once more after all stacks are placed.
            if (compact) {
                for (ResolvedTarget resolved : affectedTargets) {
                    LinkedChestManager.compactContainerNow(resolved.container());
                }
            }
            // Marking the inventory changed and broadcasting both menus sends the emptied slots to
            // the client, including the menu of any container the player has open.
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            player.containerMenu.broadcastChanges();
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.items_moved", moved));
            triggerChestTransferEffects(player, affectedTargets);
        } else {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.no_matching_items"));
        }
    }

    /**
     * Works like quickStack but without the matching-item test: every non-empty main inventory
     * stack is pushed into in-range targets in order until no target takes more. When nothing fits
     * anywhere, it shows the same no-matching-items message.
     */
    public static void depositAll(ServerPlayer player) {
        ServerModSettings policy = ServerModSettings.get(player.level().getServer());
        if (!policy.depositAllEnabled()) {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.deposit_all_disabled"));
            return;
        }

        Resolution resolution = resolveTargets(player, true, policy.transferRange());
        if (resolution.targets().isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.no_chests_in_range", policy.transferRange()));
            return;
        }

        int moved = 0;
        boolean compact = In2bubble.isAutoCompactionEnabled(player);

        List<ItemStack> playerItems = new ArrayList<>();
        for (int i = 9; i < 36; i++) {
            playerItems.add(player.getInventory().getItem(i));
        }

        java.util.Set<ResolvedTarget> affectedTargets = new java.util.HashSet<>();
        for (ItemStack source : playerItems) {
            if (source.isEmpty()) continue;
            for (ResolvedTarget resolved : resolution.targets()) {
                if (source.isEmpty()) break;
                Container target = resolved.container();
                int inserted = insertIntoContainer(target, source, compact);
                if (inserted > 0) {
                    moved += inserted;
                    affectedTargets.add(resolved);
                }
            }
        }

        if (moved > 0) {
            if (compact) {
                for (ResolvedTarget resolved : affectedTargets) {
                    LinkedChestManager.compactContainerNow(resolved.container());
                }
            }
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            player.containerMenu.broadcastChanges();
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.items_moved", moved));
            triggerChestTransferEffects(player, affectedTargets);
        } else {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.no_matching_items"));
        }
    }

    /**
     * Pulses each affected chest's lid, and for a double chest also the other half, because the
     * halves are separate block entities. Targets that are not ChestBlockEntity instances, such as
     * the ender inventory target, get no animation.
     */
    private static void triggerChestTransferEffects(ServerPlayer player, java.util.Set<ResolvedTarget> affectedTargets) {
        for (ResolvedTarget resolved : affectedTargets) {
            ServerLevel targetLevel = player.level().getServer().getLevel(resolved.location().dimension());
            if (targetLevel == null) continue;

            BlockPos targetPos = resolved.location().pos();
            BlockEntity be = targetLevel.getBlockEntity(targetPos);
            if (!(be instanceof ChestBlockEntity chest)) continue;

            BlockState state = targetLevel.getBlockState(targetPos);
            ChestBlockEntity partnerChest = null;

            if (state.getBlock() instanceof ChestBlock) {
                net.minecraft.world.level.block.state.properties.ChestType chestType = state.getValue(ChestBlock.TYPE);
                if (chestType != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                    // The neighbour is used only if it is the same chest block with a different
                    // block entity.
                    BlockPos partnerPos = ChestBlock.getConnectedBlockPos(targetPos, state);
                    BlockState partnerState = targetLevel.getBlockState(partnerPos);
                    if (partnerState.is(state.getBlock())) {
                        BlockEntity partnerBe = targetLevel.getBlockEntity(partnerPos);
                        if (partnerBe instanceof ChestBlockEntity partner && partner != chest) {
                            partnerChest = partner;
                        }
                    }
                }
            }

            pulseChest(targetLevel, targetPos);
            if (partnerChest != null) {
                pulseChest(targetLevel, partnerChest.getBlockPos());
            }
        }
    }

    /**
     * schedule's result decides whether this call opens the lid; when it reports false, no sound
     * or lid event is sent. The due tick is 12 ticks ahead, so a pulse at tick 1000 is closed at
     * tick 1012.
     */
    private static void pulseChest(ServerLevel level, BlockPos pos) {
        ChestPulseTarget target = new ChestPulseTarget(level, pos.immutable());
        int dueTick = level.getServer().getTickCount() + TRANSFER_ANIMATION_TICKS;
        boolean newlyOpened = CHEST_PULSES.schedule(target, dueTick);
        if (!newlyOpened) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        if (!(blockEntity instanceof ChestBlockEntity) || !(state.getBlock() instanceof ChestBlock)) {
            return;
        }

        // getOpenCount counts the players really viewing the chest. The open sound plays only when
        // nobody has it open, and block event 1 sends at least 1 so the lid rises even when that
        // count is 0.
        int realOpeners = ChestBlockEntity.getOpenCount(level, pos);
        if (realOpeners == 0) {
            level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
        }
        level.blockEvent(pos, state.getBlock(), 1, Math.max(1, realOpeners));
    }

    /**
     * Ends a pulse by resending the real opener count: 0 lets the lid shut with a close sound,
     * while a chest that players still view stays open. Nothing happens if the chunk is unloaded
     * or the block is no longer a chest.
     */
    private static void closeChestPulse(ChestPulseTarget target) {
        ServerLevel level = target.level();
        BlockPos pos = target.pos();
        if (!level.isLoaded(pos)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        if (!(blockEntity instanceof ChestBlockEntity) || !(state.getBlock() instanceof ChestBlock)) {
            return;
        }

        int realOpeners = ChestBlockEntity.getOpenCount(level, pos);
        if (realOpeners == 0) {
            level.playSound(null, pos, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
        }
        level.blockEvent(pos, state.getBlock(), 1, realOpeners);
    }

    /**
     * Builds the storage screen contents: every slot of every searchable target, in any dimension
     * and at any distance, is merged into totals keyed by item and components. Each entry keeps a
     * one-item copy as its icon, the summed count and the categories of the chests holding it. The
     * list is sorted by display name, ignoring case, and sent with the target count and all valid
     * links.
     */
    public static void sendStorageSnapshot(ServerPlayer player) {
        Resolution resolution = resolveTargets(player);
        List<LinkedStorageSnapshotPayload.Entry> totals = new ArrayList<>();

        for (ResolvedTarget target : resolution.targets()) {
            Container container = target.container();
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (stack.isEmpty()) {
                    continue;
                }

                int existingIndex = -1;
                // Linear search over the totals so far, so the cost grows with the number of
                // distinct items times the number of slots.
                for (int i = 0; i < totals.size(); i++) {
                    if (ItemStack.isSameItemSameComponents(totals.get(i).stack(), stack)) {
                        existingIndex = i;
                        break;
                    }
                }

                if (existingIndex >= 0) {
                    LinkedStorageSnapshotPayload.Entry old = totals.get(existingIndex);
                    // If a chest in category Ores holds 64 iron and another in Smelting holds 20,
                    // the entry becomes count 84 with categories "Ores, Smelting".
                    totals.set(existingIndex, new LinkedStorageSnapshotPayload.Entry(old.stack(), old.count() + stack.getCount(), mergeCategories(old.categories(), target.category())));
                } else {
                    totals.add(new LinkedStorageSnapshotPayload.Entry(stack.copyWithCount(1), stack.getCount(), target.category()));
                }
            }
        }

        totals.sort((a, b) -> a.stack().getHoverName().getString().compareToIgnoreCase(b.stack().getHoverName().getString()));
        ServerPlayNetworking.send(
                player,
                new LinkedStorageSnapshotPayload(
                        resolution.targets().size(),
                        List.copyOf(totals),
                        makeChestSnapshot(resolution.validLinks())
                )
        );
    }

    /**
     * Highlights the nearest searchable target that holds the requested item. Distances are
     * squared block distances in the player's dimension. Targets in other dimensions get half of
     * Double.MAX_VALUE, so any same-dimension match wins, but another dimension is still chosen
     * when it has the only match. Ties keep the earlier target.
     */
    public static void selectItemTarget(ServerPlayer player, ItemStack requested) {
        if (requested.isEmpty()) {
            return;
        }

        Resolution resolution = resolveTargets(player);
        ResolvedTarget best = null;
        double bestDistance = Double.MAX_VALUE;

        for (ResolvedTarget target : resolution.targets()) {
            if (!containsMatchingItem(target.container(), requested)) {
                continue;
            }

            double distance = target.location().dimension().equals(player.level().dimension())
                    ? target.location().pos().distSqr(player.blockPosition())
                    : Double.MAX_VALUE / 2.0;
            if (best == null || distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }

        if (best == null) {
            player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.item_not_found"));
            return;
        }

        // Point at the nearest searchable linked ender chest block
        if (best.container() == player.getEnderChestInventory()) {
            // All ender chests share one inventory, whose target location is just the first ender
            // link resolved. This loop picks the closest searchable ender chest link instead; any
            // found link beats the starting distance, and the first location is kept only when
            // none is found.
            GlobalPos closestEnderPos = best.location();
            double closestEnderDist = Double.MAX_VALUE;

            for (LinkedChest linked : resolution.validLinks()) {
                if (!linked.searchable()) continue;
                ServerLevel level = player.level().getServer().getLevel(linked.location().dimension());
                if (level == null) continue;
                BlockState state = level.getBlockState(linked.location().pos());
                if (state.getBlock() instanceof EnderChestBlock) {
                    double dist = linked.location().dimension().equals(player.level().dimension())
                            ? linked.location().pos().distSqr(player.blockPosition())
                            : Double.MAX_VALUE / 2.0;
                    if (dist < closestEnderDist) {
                        closestEnderDist = dist;
                        closestEnderPos = linked.location();
                    }
                }
            }
            best = new ResolvedTarget(closestEnderPos, best.container(), best.category());
        }

        // Remembered so that opening this chest, or its other half, later clears the highlight.
        SELECTED_TARGETS.put(player.getUUID(), best.location());
        
        // Handle double chest highlighting
        ServerLevel bestLevel = player.level().getServer().getLevel(best.location().dimension());
        HighlightChestPayload highlightPayload;
        // Double chests highlight both halves; a missing level or a single chest highlights only
        // the stored location.
        if (bestLevel != null) {
            BlockPos bestPos = best.location().pos();
            BlockState bestState = bestLevel.getBlockState(bestPos);
            if (bestState.getBlock() instanceof ChestBlock && bestState.getValue(ChestBlock.TYPE) != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                BlockPos partnerPos = ChestBlock.getConnectedBlockPos(bestPos, bestState);
                if (partnerPos != null) {
                    GlobalPos partnerGlobalPos = GlobalPos.of(best.location().dimension(), partnerPos.immutable());
                    highlightPayload = HighlightChestPayload.ofDouble(best.location(), partnerGlobalPos);
                } else {
                    highlightPayload = HighlightChestPayload.of(best.location());
                }
            } else {
                highlightPayload = HighlightChestPayload.of(best.location());
            }
        } else {
            highlightPayload = HighlightChestPayload.of(best.location());
        }
        ServerPlayNetworking.send(player, highlightPayload);
        player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.chest_highlighted"));
    }

    /**
     * Search form: no range limit, SafeChestBlockEntity chests are included, and the chunk of
     * every link in a known dimension is loaded.
     */
    private static Resolution resolveTargets(ServerPlayer player) {
        return resolveTargets(player, false, 0);
    }

    /**
     * Turns stored links into live containers. A link stays in validLinks when its dimension
     * exists and either it was skipped by the transfer range check or its block is still a
     * linkable chest with the same identity; other links are dropped, and the pruned list is
     * written back. Only searchable links become targets. Ender chests collapse to one target (the
     * player's own ender inventory), and the two halves of a double chest collapse to one target.
     */
    private static Resolution resolveTargets(ServerPlayer player, boolean transferOnly, int transferRange) {
        List<LinkedChest> current = player.getAttachedOrCreate(LINKED_CHESTS);
        List<LinkedChest> validLinks = new ArrayList<>();
        List<ResolvedTarget> targets = new ArrayList<>();
        // Keys already turned into targets: one for the player's ender inventory, and one per
        // dimension plus canonical chest position.
        java.util.Set<String> seenLogicalChests = new java.util.HashSet<>();

        for (LinkedChest linked : current) {
            ServerLevel level = player.level().getServer().getLevel(linked.location().dimension());
            if (level == null) {
                continue;
            }

            BlockPos pos = linked.location().pos();
            // Links in another dimension, out of range or in an unloaded chunk are kept as valid
            // without reading their block, so a transfer loads no chunks and drops no link it
            // cannot check. With range 16, a chest at squared distance 257 is kept but gets no
            // items.
            if (transferOnly) {
                boolean sameDimension = linked.location().dimension().equals(player.level().dimension());
                double maxDistanceSqr = transferRange * (double) transferRange;
                if (!sameDimension
                        || player.blockPosition().distSqr(pos) > maxDistanceSqr
                        || !level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                    validLinks.add(linked);
                    continue;
                }
            }

            // Makes sure the chunk holding the chest is loaded before its block is read.
            level.getChunkAt(pos);

            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!isLinkableChest(state, blockEntity)) {
                continue;
            }

            UUID actualIdentity = blockEntity.getAttached(CHEST_IDENTITY);
            if (!linked.identity().equals(actualIdentity)) {
                continue;
            }

            validLinks.add(linked);
            // A non-searchable link still counts as valid, so it is kept and listed, but it never
            // receives items and never shows up in searches.
            if (!linked.searchable() || (transferOnly && blockEntity instanceof SafeChestBlockEntity)) {
                continue;
            }

            if (state.getBlock() instanceof EnderChestBlock) {
                // Every ender chest opens the same per-player inventory, so only the first
                // searchable ender link gives a target, and its category is the one used.
                String key = "ender@" + player.getUUID();
                if (seenLogicalChests.add(key)) {
                    targets.add(new ResolvedTarget(linked.location(), player.getEnderChestInventory(), linked.category()));
                }
                continue;
            }

            BlockPos canonical = pos;
            // The block here is a ChestBlock, since isLinkableChest admits only chest and ender
            // chest blocks, and ender chests left above.
            if (state.getValue(ChestBlock.TYPE) != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                BlockPos partner = ChestBlock.getConnectedBlockPos(pos, state);
                // Both halves map to the half with the smaller packed long, so linking both halves
                // of a double chest gives one target whose location is that half.
                if (partner.asLong() < canonical.asLong()) {
                    canonical = partner;
                }
            }

            String key = linked.location().dimension().identifier() + "@" + canonical.asLong();
            if (!seenLogicalChests.add(key)) {
                continue;
            }

            // This container spans both halves of a double chest; when it is null, the block
            // entity alone is used.
            Container container = ChestBlock.getContainer((ChestBlock) state.getBlock(), state, level, pos, true);
            if (container == null) {
                container = (Container) blockEntity;
            }
            targets.add(new ResolvedTarget(GlobalPos.of(level.dimension(), canonical.immutable()), container, linked.category()));
        }

        // Record equality on the lists means the attachment is rewritten only when some link was
        // dropped.
        if (!validLinks.equals(current)) {
            player.setAttached(LINKED_CHESTS, List.copyOf(validLinks));
        }
        return new Resolution(List.copyOf(validLinks), List.copyOf(targets));
    }

    /**
     * Copies every valid link, including unsearchable and out-of-range ones, into the form the
     * client screen receives.
     */
    private static List<LinkedStorageSnapshotPayload.Chest> makeChestSnapshot(List<LinkedChest> links) {
        List<LinkedStorageSnapshotPayload.Chest> chests = new ArrayList<>(links.size());
        for (LinkedChest linked : links) {
            chests.add(new LinkedStorageSnapshotPayload.Chest(linked.location(), linked.identity(), linked.searchable(), linked.name(), linked.category()));
        }
        return List.copyOf(chests);
    }

    /**
     * Same identity test as resolveTargets, but with no range limit and no searchable check.
     */
    private static boolean isLinkedChestStillValid(ServerPlayer player, LinkedChest linked) {
        ServerLevel level = player.level().getServer().getLevel(linked.location().dimension());
        if (level == null) {
            return false;
        }

        BlockPos pos = linked.location().pos();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!isLinkableChest(state, blockEntity)) {
            return false;
        }

        UUID actualIdentity = blockEntity.getAttached(CHEST_IDENTITY);
        return linked.identity().equals(actualIdentity);
    }

    /**
     * True when the opened chest is the selected one or, for a double chest, its other half. The
     * selection holds the canonical half, so opening the other half still matches through the
     * connected position.
     */
    private static boolean isSameChest(GlobalPos selected, GlobalPos opened, BlockState openedState) {
        if (!selected.dimension().equals(opened.dimension())) {
            return false;
        }

        if (selected.pos().equals(opened.pos())) {
            return true;
        }

        if (!(openedState.getBlock() instanceof ChestBlock)) {
            return false;
        }

        return openedState.getValue(ChestBlock.TYPE) != net.minecraft.world.level.block.state.properties.ChestType.SINGLE
                && ChestBlock.getConnectedBlockPos(opened.pos(), openedState).equals(selected.pos());
    }

    /**
     * Accepts any ChestBlock whose block entity is a container, or an ender chest block with an
     * ender chest block entity.
     */
    private static boolean isLinkableChest(BlockState state, BlockEntity blockEntity) {
        return (state.getBlock() instanceof ChestBlock && blockEntity instanceof Container)
                || (state.getBlock() instanceof EnderChestBlock && blockEntity instanceof EnderChestBlockEntity);
    }

    /**
     * Matches item and data components exactly, so a damaged or renamed tool does not match a
     * plain one.
     */
    private static boolean containsMatchingItem(Container container, ItemStack source) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack existing = container.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, source)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops control characters while copying at most 32 characters, then strips surrounding
     * whitespace; null gives an empty string. Stripping comes last, so a category padded with
     * spaces can end up shorter than 32.
     */
    private static String sanitizeCategory(String category) {
        if (category == null) {
            return "";
        }

        StringBuilder cleaned = new StringBuilder(Math.min(category.length(), MAX_CATEGORY_LENGTH));
        for (int i = 0; i < category.length() && cleaned.length() < MAX_CATEGORY_LENGTH; i++) {
            char c = category.charAt(i);
            if (!Character.isISOControl(c)) {
                cleaned.append(c);
            }
        }
        return cleaned.toString().strip();
    }

    /**
     * Same rules as sanitizeCategory: control characters are dropped, at most 32 characters are
     * kept, then the result is stripped, and null gives an empty string.
     */
    private static String sanitizeName(String name) {
        if (name == null) {
            return "";
        }

        StringBuilder cleaned = new StringBuilder(Math.min(name.length(), MAX_NAME_LENGTH));
        for (int i = 0; i < name.length() && cleaned.length() < MAX_NAME_LENGTH; i++) {
            char c = name.charAt(i);
            if (!Character.isISOControl(c)) {
                cleaned.append(c);
            }
        }
        return cleaned.toString().strip();
    }

    /**
     * Builds a comma-separated category list for a snapshot entry with no repeats, compared
     * ignoring case. Merging Ores into "Ores, Food" leaves it unchanged, and merging Tools gives
     * "Ores, Food, Tools". An empty incoming category returns the existing list as it is. The
     * existing list is re-sanitized before the check, so it is cut to 32 characters.
     */
    private static String mergeCategories(String existing, String incoming) {
        String cleanIncoming = sanitizeCategory(incoming);
        if (cleanIncoming.isEmpty()) return existing == null ? "" : existing;
        String cleanExisting = sanitizeCategory(existing);
        if (cleanExisting.isEmpty()) return cleanIncoming;
        for (String part : cleanExisting.split(", ")) {
            if (part.equalsIgnoreCase(cleanIncoming)) return cleanExisting;
        }
        return cleanExisting + ", " + cleanIncoming;
    }

    /**
     * Returns how many items moved, and compacts the container after each insert that moved
     * something when asked.
     */
    private static int insertIntoContainer(Container container, ItemStack source, boolean compactAfterInsert) {
        int moved = SafeContainerOperations.insert(container, source);
        if (moved > 0 && compactAfterInsert) {
            LinkedChestManager.compactContainerNow(container);
        }
        return moved;
    }

    /**
     * Decides whether a container belongs to a client-side level, so compaction runs only on the
     * server side. A block entity answers directly. A double chest wrapper is inspected by
     * reflection, and the first declared Container field holding a block entity decides. Any other
     * container, or a reflection failure, counts as server side.
     */
    private static boolean isClientSide(Container container) {
        if (container instanceof BlockEntity be) {
            return be.getLevel() != null && be.getLevel().isClientSide();
        }
        if (container instanceof net.minecraft.world.CompoundContainer) {
            try {
                for (java.lang.reflect.Field field : container.getClass().getDeclaredFields()) {
                    if (Container.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Container wrapped = (Container) field.get(container);
                        if (wrapped instanceof BlockEntity wrappedBe) {
                            return wrappedBe.getLevel() != null && wrappedBe.getLevel().isClientSide();
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Does nothing for client-side containers or while CompactionGuard.SUSPEND reports true.
     */
    public static void compactContainerNow(Container container) {
        if (isClientSide(container)) {
            return;
        }
        if (CompactionGuard.SUSPEND.get()) {
            return;
        }
        SafeContainerOperations.compact(container);
    }

    /**
     * Sorts a container by value score, highest first, then by display name ignoring case.
     */
    public static void organizeContainer(Container container) {
        SafeContainerOperations.organize(container, (a, b) -> {
            int scoreA = getItemValueScore(a);
            int scoreB = getItemValueScore(b);
            if (scoreA != scoreB) {
                return Integer.compare(scoreB, scoreA); // Higher value first (descending score)
            }
            return a.getHoverName().getString().compareToIgnoreCase(b.getHoverName().getString());
        });
    }

    /**
     * Adds tier bonuses into one sort key: rarity, enchantment, a material word in the registry
     * path, a special-item bonus, then gear or block adjustments. For example, an unenchanted
     * diamond_pickaxe scores 300000 for the material plus 50000 as a tool, giving 350000, while a
     * stone block scores -10000.
     */
    private static int getItemValueScore(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        int score = 0;

        // 1. Rarity Score (Heavily weighted with sufficient gaps to avoid overlap)
        Rarity rarity = stack.getRarity();
        switch (rarity) {
            case EPIC -> score += 5000000;
            case RARE -> score += 3000000;
            case UNCOMMON -> score += 1000000;
            case COMMON -> score += 0;
            default -> {
            }
        }

        // 2. Enchanted Bonus (high weight to separate base items from enchanted versions)
        if (stack.isEnchanted()) {
            score += 800000;
        }

        // 3. Resource Material Tiers (matched by substrings of the item path)
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(java.util.Locale.ROOT);
        if (id.contains("netherite")) {
            score += 400000;
        } else if (id.contains("diamond")) {
            score += 300000;
        } else if (id.contains("emerald")) {
            score += 250000;
        } else if (id.contains("gold")) {
            score += 150000;
        } else if (id.contains("iron")) {
            score += 80000;
        } else if (id.contains("coal") || id.contains("copper") || id.contains("lapis") || id.contains("redstone")) {
            score += 20000;
        }

        // 4. Universal High Value / Special items
        if (id.contains("totem") || id.equals("nether_star") || id.equals("dragon_egg") ||
                id.equals("elytra") || id.contains("shulker_box")) {
            score += 1000000;
        } else if (id.contains("golden_apple") || id.equals("beacon") ||
                id.equals("heart_of_the_sea") || id.equals("sponge")) {
            score += 500000;
        } else if (id.contains("chest") || id.contains("barrel") || id.contains("shulker")) {
            score += 10000;
        }

        // 5. Equipable / durable gear bonus (including modded equipable/tool items)
        if (stack.has(net.minecraft.core.component.DataComponents.EQUIPPABLE) || stack.has(net.minecraft.core.component.DataComponents.TOOL)) {
            score += 50000;
        } else if (stack.getItem() instanceof net.minecraft.world.item.BlockItem) {
            // Place common raw ores in the middle, but primary building blocks at the absolute bottom
            if (id.contains("ore") || id.contains("raw_")) {
                score += 15000;
            } else {
                score -= 10000;
            }
        }

        return score;
    }

    /**
     * Rebuilds the 27 main slots and leaves the hotbar untouched. It copies the non-empty stacks
     * and merges equal ones up to the stack limit. It then sorts them by value score and name, and
     * writes them back from slot 9, emptying the remaining slots. Merging never makes more stacks
     * than it started with, so the result always fits the 27 slots.
     */
    public static void organizePlayerInventory(net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();

        List<ItemStack> items = new ArrayList<>();
        for (int i = 9; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                items.add(stack.copy());
            }
        }

        // Merge stacks
        List<ItemStack> mergedItems = new ArrayList<>();
        for (ItemStack stack : items) {
            for (ItemStack existing : mergedItems) {
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    // The limit is the smaller of the inventory cap and the item's own cap; two
                    // stacks of 40 cobblestone become 64 and 16.
                    int maxStackSize = Math.min(inv.getMaxStackSize(), existing.getMaxStackSize());
                    if (existing.getCount() < maxStackSize) {
                        int transfer = Math.min(stack.getCount(), maxStackSize - existing.getCount());
                        existing.grow(transfer);
                        stack.shrink(transfer);
                        if (stack.isEmpty()) {
                            break;
                        }
                    }
                }
            }
            if (!stack.isEmpty()) {
                mergedItems.add(stack);
            }
        }

        // Sort merged items list
        mergedItems.sort((a, b) -> {
            int scoreA = getItemValueScore(a);
            int scoreB = getItemValueScore(b);
            if (scoreA != scoreB) {
                return Integer.compare(scoreB, scoreA);
            }
            return a.getHoverName().getString().compareToIgnoreCase(b.getHoverName().getString());
        });

        // Pad with empty stacks up to 27 slots and set back
        for (int i = 9; i < 36; i++) {
            int mergedIndex = i - 9;
            if (mergedIndex < mergedItems.size()) {
                inv.setItem(i, mergedItems.get(mergedIndex));
            } else {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }

        inv.setChanged();
    }

    /**
     * Result of resolveTargets: the pruned link list and the deduplicated live targets.
     */
    private record Resolution(List<LinkedChest> validLinks, List<ResolvedTarget> targets) {
    }

    /**
     * location is the canonical half for a double chest, or an ender chest link's position for the
     * shared ender inventory.
     */
    private record ResolvedTarget(GlobalPos location, Container container, String category) {
    }

    /**
     * Record equality on level and position lets the tracker recognise a repeat pulse of the same
     * chest.
     */
    private record ChestPulseTarget(ServerLevel level, BlockPos pos) {
    }

    /**
     * One saved link. The codec fills in a missing searchable, category or name with false or
     * empty, so entries saved with only location and identity still decode.
     */
    public record LinkedChest(GlobalPos location, UUID identity, boolean searchable, String category, String name) {
        public static final Codec<LinkedChest> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                GlobalPos.CODEC.fieldOf("location").forGetter(LinkedChest::location),
                UUIDUtil.CODEC.fieldOf("identity").forGetter(LinkedChest::identity),
                Codec.BOOL.optionalFieldOf("searchable", false).forGetter(LinkedChest::searchable),
                Codec.STRING.optionalFieldOf("category", "").forGetter(LinkedChest::category),
                Codec.STRING.optionalFieldOf("name", "").forGetter(LinkedChest::name)
        ).apply(instance, LinkedChest::new));

        /**
         * Keeps the existing name; the three-argument form replaces the name too.
         */
        public LinkedChest withSettings(boolean searchable, String category) {
            return new LinkedChest(location, identity, searchable, sanitizeCategory(category), name);
        }

        public LinkedChest withSettings(boolean searchable, String name, String category) {
            return new LinkedChest(location, identity, searchable, sanitizeCategory(category), sanitizeName(name));
        }
    }

    /**
     * updatePlayerSettings fills quick stack, deposit all and range from server policy, so those
     * fields on a player mirror the server rather than a personal choice.
     */
    public record PlayerSettings(boolean quickStackEnabled, boolean depositAllEnabled, boolean autoCompactionEnabled, boolean particlesEnabled, int transferRange) {
        public static final PlayerSettings DEFAULT = new PlayerSettings(true, true, true, true, DEFAULT_TRANSFER_RANGE);
        public static final Codec<PlayerSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("quick_stack_enabled", true).forGetter(PlayerSettings::quickStackEnabled),
                Codec.BOOL.optionalFieldOf("deposit_all_enabled", true).forGetter(PlayerSettings::depositAllEnabled),
                Codec.BOOL.optionalFieldOf("auto_compaction_enabled", true).forGetter(PlayerSettings::autoCompactionEnabled),
                Codec.BOOL.optionalFieldOf("particles_enabled", true).forGetter(PlayerSettings::particlesEnabled),
                Codec.INT.optionalFieldOf("transfer_range", DEFAULT_TRANSFER_RANGE).forGetter(PlayerSettings::transferRange)
        ).apply(instance, PlayerSettings::new));

        /**
         * Clamps the range into 4..32, so 2 becomes 4 and 50 becomes 32; the flags pass through
         * unchanged.
         */
        public PlayerSettings normalized() {
            return new PlayerSettings(
                    quickStackEnabled,
                    depositAllEnabled,
                    autoCompactionEnabled,
                    particlesEnabled,
                    Mth.clamp(transferRange, MIN_TRANSFER_RANGE, MAX_TRANSFER_RANGE)
            );
        }

        public PlayerSettings withAutoCompaction(boolean enabled) {
            return new PlayerSettings(quickStackEnabled, depositAllEnabled, enabled, particlesEnabled, transferRange);
        }
    }

    /**
     * UUID saved with each linked chest block entity, so that links can tell a replaced chest from
     * the one they recorded.
     */
    public static final AttachmentType<UUID> CHEST_IDENTITY = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "linked_chest_identity"),
            builder -> builder.persistent(UUIDUtil.CODEC)
    );

    /**
     * Per-player link list; it starts empty, is saved, and copyOnDeath carries it across death.
     */
    public static final AttachmentType<List<LinkedChest>> LINKED_CHESTS = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "linked_chests"),
            builder -> builder.initializer(List::of).persistent(LinkedChest.CODEC.listOf()).copyOnDeath()
    );

    /**
     * Defaults to all features on with range 16; it is saved and carried across death.
     */
    public static final AttachmentType<PlayerSettings> PLAYER_SETTINGS = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "player_settings"),
            builder -> builder.initializer(() -> PlayerSettings.DEFAULT).persistent(PlayerSettings.CODEC).copyOnDeath()
    );
}
