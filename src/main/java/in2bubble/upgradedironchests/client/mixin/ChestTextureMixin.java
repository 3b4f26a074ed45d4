package in2bubble.upgradedironchests.client.mixin;

import in2bubble.upgradedironchests.block.entity.DiamondChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.GoldChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.IronChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.NetheriteChestBlockEntity;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a tier renderer has raised its flag around ChestRenderer.submit, the chest texture chosen
 * is that tier's: upgraded-iron-chests:entity/chest/<tier>, with _left or _right for a double half.
 */
@Mixin(Sheets.class)
public abstract class ChestTextureMixin {
    @Inject(method = "chooseMaterial", at = @At("HEAD"), cancellable = true)
    private static void upgradedironchests$chooseTierTexture(ChestType type, CallbackInfoReturnable<Identifier> cir) {
        String tier = IronChestBlockEntity.IS_IRON_CHEST.get() ? "iron"
                : GoldChestBlockEntity.IS_GOLD_CHEST.get() ? "gold"
                : DiamondChestBlockEntity.IS_DIAMOND_CHEST.get() ? "diamond"
                : NetheriteChestBlockEntity.IS_NETHERITE_CHEST.get() ? "netherite"
                : null;
        // With no flag raised the vanilla choice runs unchanged.
        if (tier != null) {
            String half = type == ChestType.LEFT ? "_left" : type == ChestType.RIGHT ? "_right" : "";
            cir.setReturnValue(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "entity/chest/" + tier + half));
        }
    }
}
