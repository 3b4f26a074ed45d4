/*
 * Holds the server-wide quick-stack and deposit-all switches and the transfer range as saved data
 * on the overworld, so they persist with the world. get loads the instance or creates it, and
 * callers read it through the accessors. update is the public setter: it clamps the range and
 * marks the data dirty only when a value actually changes.
 */
package in2bubble.upgradedironchests.settings;

import in2bubble.upgradedironchests.storage.LinkedChestManager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ServerModSettings extends SavedData {
    /**
     * Each key is optional with a default, so stored data that lacks a key loads as enabled or at
     * the default range.
     */
    public static final Codec<ServerModSettings> CODEC = RecordCodecBuilder.create(builder -> builder.group(
            Codec.BOOL.optionalFieldOf("quick_stack_enabled", true).forGetter(value -> value.quickStackEnabled),
            Codec.BOOL.optionalFieldOf("deposit_all_enabled", true).forGetter(value -> value.depositAllEnabled),
            Codec.INT.optionalFieldOf("transfer_range", LinkedChestManager.DEFAULT_TRANSFER_RANGE).forGetter(value -> value.transferRange))
            .apply(builder, ServerModSettings::new));

    public static final SavedDataType<ServerModSettings> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "server_settings"),
                    ServerModSettings::new, CODEC, null);

    private boolean quickStackEnabled = true;
    private boolean depositAllEnabled = true;
    private int transferRange = LinkedChestManager.DEFAULT_TRANSFER_RANGE;

    public ServerModSettings() {}

    private ServerModSettings(boolean quickStackEnabled, boolean depositAllEnabled, int transferRange) {
        this.quickStackEnabled = quickStackEnabled;
        this.depositAllEnabled = depositAllEnabled;
        // Loaded values are clamped as well, so an out-of-range saved range is held within bounds
        // from load onward.
        this.transferRange = Mth.clamp(transferRange, LinkedChestManager.MIN_TRANSFER_RANGE, LinkedChestManager.MAX_TRANSFER_RANGE);
    }

    /**
     * computeIfAbsent returns the overworld's stored instance, creating one with the no-argument
     * constructor, all defaults, the first time.
     */
    public static ServerModSettings get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean quickStackEnabled() {
        return this.quickStackEnabled;
    }

    public boolean depositAllEnabled() {
        return this.depositAllEnabled;
    }

    public int transferRange() {
        return this.transferRange;
    }

    /**
     * The range is clamped before the comparison, so the check uses the stored form. For example,
     * if the range is already at the maximum, passing a larger value is a no-op and leaves the
     * data clean.
     */
    public void update(boolean quickStackEnabled, boolean depositAllEnabled, int transferRange) {
        transferRange = Mth.clamp(transferRange, LinkedChestManager.MIN_TRANSFER_RANGE, LinkedChestManager.MAX_TRANSFER_RANGE);
        if (this.quickStackEnabled == quickStackEnabled && this.depositAllEnabled == depositAllEnabled
                && this.transferRange == transferRange) {
            return;
        }
        this.quickStackEnabled = quickStackEnabled;
        this.depositAllEnabled = depositAllEnabled;
        this.transferRange = transferRange;
        this.setDirty();
    }
}
