/*
 * Exposes a chest block entity's private item list for reading and for replacing it with a whole
 * new list, through accessor methods that Mixin generates on ChestBlockEntity.
 */
package in2bubble.upgradedchests.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChestBlockEntity.class)
public interface ChestBlockEntityItemsAccessor {

    @Accessor(value = "items")
    NonNullList<ItemStack> upgradedironchests$getVanillaItems();

    @Accessor(value = "items")
    void upgradedironchests$setVanillaItems(NonNullList<ItemStack> items);
}
