// Stand-in for Minecraft's CreativeModeTabs: the vanilla Functional Blocks tab with a few entries.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("functional_blocks"));

    static {
        // Minecraft's Functional Blocks tab shows an oak sign icon and lists far more items; this
        // stub lists three chests.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, FUNCTIONAL_BLOCKS, CreativeModeTab.builder(CreativeModeTab.Row.TOP, 2)
                .title(Component.translatable("itemGroup.functional"))
                .icon(() -> new ItemStack(Items.CHEST))
                .displayItems((parameters, output) -> {
                    output.accept(Items.CHEST);
                    output.accept(Items.TRAPPED_CHEST);
                    output.accept(Items.ENDER_CHEST);
                }).build());
    }

    private CreativeModeTabs() {
    }
}
