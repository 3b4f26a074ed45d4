package in2bubble.upgradedironchests.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives read/write access to the private {@code items} list of a vanilla
 * {@link ChestBlockEntity}.
 */
@Mixin(ChestBlockEntity.class)
public interface ChestBlockEntityItemsAccessor {

    /**
     * Both accessors target the same field. The setter assigns the list object itself rather than
     * copying entries into the existing list.
     */
    @Accessor("items")
    NonNullList<ItemStack> upgradedironchests$getVanillaItems();

    @Accessor("items")
    void upgradedironchests$setVanillaItems(NonNullList<ItemStack> items);
}
