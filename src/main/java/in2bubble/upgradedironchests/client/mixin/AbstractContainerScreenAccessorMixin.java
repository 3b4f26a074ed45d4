package in2bubble.upgradedironchests.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the screen's panel position, which the screen keeps protected, for the controls added to
 * other mods' and vanilla container screens.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessorMixin {
    @Accessor("leftPos")
    int upgradedironchests$getLeftPos();

    @Accessor("topPos")
    int upgradedironchests$getTopPos();
}
