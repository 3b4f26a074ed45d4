// Stand-in for Fabric API's ItemVariant: an item with its components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemVariant {
    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemVariant of(ItemStack stack) {
        return new ItemVariant(stack.copyWithCount(1));
    }

    public static ItemVariant of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public boolean isBlank() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public ItemStack toStack(int count) {
        return prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && ItemStack.isSameItemSameComponents(prototype, variant.prototype);
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }
}
