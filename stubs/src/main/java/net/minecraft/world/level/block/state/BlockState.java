// Stand-in for Minecraft's BlockState: a block with values for its properties. States are
// shared per block, so equal states are the same object.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    /** Saved as {"Name": block id, "Properties": {name: value}}. */
    public static final Codec<BlockState> CODEC = Codec.of(state -> {
        // Builds a Gson JsonObject where Minecraft writes an NBT compound, and always adds a
        // Properties object, even an empty one for a block with no properties, which Minecraft's
        // codec leaves out.
        JsonObject object = new JsonObject();
        object.addProperty("Name", BuiltInRegistries.BLOCK.getKey(state.owner).toString());
        JsonObject properties = new JsonObject();
        state.values.forEach((property, value) -> properties.addProperty(property.getName(), nameOf(property, value)));
        object.add("Properties", properties);
        return object;
    }, tag -> {
        JsonObject object = tag.getAsJsonObject();
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(object.get("Name").getAsString())).defaultBlockState();
        JsonObject properties = object.getAsJsonObject("Properties");
        for (Property<?> property : state.values.keySet()) {
            if (properties != null && properties.has(property.getName())) {
                state = state.withNamed(property, properties.get(property.getName()).getAsString());
            }
        }
        return state;
    });

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private <T extends Comparable<T>> BlockState withNamed(Property<T> property, String valueName) {
        return property.getValue(valueName).map(value -> setValue(property, value)).orElse(this);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return ((BlockBehaviour) owner).isAir();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.stateOf(changed);
    }

    /**
     * Reads the sound straight from the block's properties, whereas Minecraft asks the block for
     * each state's sound, so a block that varies its sound by state gives the same sound for every
     * state here.
     */
    public SoundType getSoundType() {
        return owner.properties.soundType;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties.requiresCorrectToolForDrops;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState) {
        owner.onPlace(this, level, pos, oldState);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState) {
        owner.onRemove(this, level, pos, newState);
    }

    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
