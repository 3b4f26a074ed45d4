package in2bubble.upgradedironchests.client.mixin;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Adds widgets to a screen from outside it, through the screen's protected addRenderableWidget.
 */
@Mixin(Screen.class)
public interface ScreenAccessorMixin {
    @Invoker("addRenderableWidget")
    <T extends AbstractWidget> T upgradedironchests$addRenderableWidget(T widget);
}
