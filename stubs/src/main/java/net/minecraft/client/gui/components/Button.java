// Stand-in for Minecraft's Button: a clickable widget that runs its press action; its look comes
// from extractContents.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Button extends AbstractWidget {
    private final OnPress onPress;

    /** Narration is not rebuilt: the narration factory is accepted and not used. */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick(MouseButtonEvent event) {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultMessage);
    }
}
