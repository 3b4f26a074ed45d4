// Stand-in for Minecraft's BlockEntity: extra data of a block, saved and loaded through
// ValueOutput/ValueInput together with its persistent Fabric attachments.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity implements AttachmentTarget {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private boolean remove;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    /**
     * The game's constructor rejects a state whose block the type does not accept; this stub does
     * not check.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    /** Nothing to mark: the stand-in saves every block entity when the world is saved. */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public boolean triggerEvent(int id, int param) {
        return false;
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    /** Item components a block entity gives its dropped item; dropping blocks is not rebuilt. */
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentsStandIn() {
        return attachments;
    }

    public final void saveWithId(ValueOutput output) {
        output.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(getType()).toString());
        saveAdditional(output);
        writeAttachments(output);
    }

    /**
     * Data components such as a custom name are not read here, unlike the game.
     */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
        readAttachments(input);
    }
}
