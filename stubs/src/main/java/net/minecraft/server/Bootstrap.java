// Stand-in for Minecraft's Bootstrap: registers the vanilla content before a game starts.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        // Reading one constant of each class runs its static registrations.
        for (Object content : new Object[] {Blocks.AIR, Items.AIR, BlockEntityType.CHEST, MenuType.GENERIC_9x3,
                SoundEvents.CHEST_OPEN, ParticleTypes.END_ROD, CreativeModeTabs.FUNCTIONAL_BLOCKS}) {
            Objects.requireNonNull(content);
        }
    }
}
