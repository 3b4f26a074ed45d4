// Stand-in for Minecraft's Sheets: the choice of chest texture for a single chest or a double half.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class Sheets {
    private Sheets() {
    }

    public static Identifier chooseMaterial(ChestType type) {
        return Identifier.withDefaultNamespace("entity/chest/normal" + switch (type) {
            case SINGLE -> "";
            case LEFT -> "_left";
            case RIGHT -> "_right";
        });
    }
}
