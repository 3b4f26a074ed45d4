/*
 * Immutable set of the four feature flags and the transfer range. DEFAULT enables every feature
 * and uses the default range. normalized returns a copy with the flags unchanged and the range
 * clamped into the allowed bounds, so a range below the minimum becomes the minimum.
 */
package in2bubble.upgradedironchests.settings;

import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.util.Mth;

public record ModSettingsValues(
        boolean quickStackEnabled,
        boolean depositAllEnabled,
        boolean autoCompactionEnabled,
        boolean particlesEnabled,
        int transferRange) {
    public static final ModSettingsValues DEFAULT = new ModSettingsValues(true, true, true, true, LinkedChestManager.DEFAULT_TRANSFER_RANGE);

    public ModSettingsValues normalized() {
        return new ModSettingsValues(
                this.quickStackEnabled,
                this.depositAllEnabled,
                this.autoCompactionEnabled,
                this.particlesEnabled,
                Mth.clamp(this.transferRange, LinkedChestManager.MIN_TRANSFER_RANGE, LinkedChestManager.MAX_TRANSFER_RANGE));
    }
}
