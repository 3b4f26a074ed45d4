// Stand-in for Minecraft's Item: only what this mod and the stand-in game call.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block, filled in as block items are built. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceKey<Item> id;
    private final DataComponentMap components;
    /**
     * Minecraft keeps the stack size as the MAX_STACK_SIZE component, so a single stack can change
     * it; here it is a plain field that no stack can override.
     */
    private final int maxStackSize;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return "item." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private final DataComponentMap.Builder components = new DataComponentMap.Builder().set(DataComponents.RARITY, Rarity.COMMON);
        private int maxStackSize = 64;
        private boolean fireResistant;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /** Dropped items of fire resistant items survive fire and lava; the stand-in drops no items. */
        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }
    }
}
