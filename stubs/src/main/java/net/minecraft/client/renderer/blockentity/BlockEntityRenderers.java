// Stand-in for Minecraft's BlockEntityRenderers: the renderer provider of each block entity type
// (the vanilla chest's and those mods register).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    static {
        register(BlockEntityType.CHEST, ChestRenderer::new);
    }

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A new renderer for the type, or null when none is registered. */
    public static BlockEntityRenderer<?, ?> create(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(type);
        return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
    }
}
