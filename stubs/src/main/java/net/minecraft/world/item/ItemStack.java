// Stand-in for Minecraft's ItemStack: an item, a count and the components set on top of the
// item's defaults. Stacks count, split, merge and compare; codecs save and send them.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());

    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.xmap(id -> {
        Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : null;
        if (item == null || item == Items.AIR) {
            throw new IllegalArgumentException("Not an item: " + id);
        }
        return item;
    }, item -> BuiltInRegistries.ITEM.getKey(item));

    /** The components set on the stack, as an object keyed by component id. */
    private static final Codec<Map<DataComponentType<?>, Object>> PATCH_CODEC = Codec.of(patch -> {
        JsonObject object = new JsonObject();
        patch.forEach((type, value) -> object.add(type.id(), encodeComponent(type, value)));
        return object;
    }, tag -> {
        Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
        tag.getAsJsonObject().entrySet().forEach(entry -> {
            DataComponentType<?> type = DataComponents.byId(entry.getKey());
            patch.put(type, type.codec().decode(entry.getValue()));
        });
        return patch;
    });

    /** Refuses empty stacks, as the game's item codec does. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.patch)
    ).apply(instance, (item, count, patch) -> {
        // Only counts of zero or less are refused; Minecraft's codec also refuses counts above 99.
        if (count <= 0) {
            throw new IllegalArgumentException("Item count must be positive: " + count);
        }
        return new ItemStack(item, count, new LinkedHashMap<>(patch));
    }));

    /** Refuses empty stacks, as the game's item stream codec does. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty ItemStack not allowed");
        }
        buf.writeVarInt(stack.count);
        // The item goes out as its id string and the components as JSON text, not as Minecraft's
        // registry number and binary component patch.
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        buf.writeUtf(PATCH_CODEC.encode(stack.patch).toString());
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) {
            throw new IllegalStateException("Empty ItemStack not allowed");
        }
        Item item = ITEM_CODEC.decode(new com.google.gson.JsonPrimitive(buf.readUtf()));
        return new ItemStack(item, count, new LinkedHashMap<>(PATCH_CODEC.decode(JsonParser.parseString(buf.readUtf()))));
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    @SuppressWarnings("unchecked")
    private static <T> com.google.gson.JsonElement encodeComponent(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    /**
     * Read from the item here, whereas Minecraft reads the stack's own MAX_STACK_SIZE component.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (isEmpty()) {
            return null;
        }
        return patch.containsKey(type) ? (T) patch.get(type) : item.components().get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component on this stack; a value equal to the item's default clears the override. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
        return previous;
    }

    public boolean isEnchanted() {
        var enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    /** The item's rarity, raised one step (at least to rare) when enchanted. */
    public Rarity getRarity() {
        Rarity rarity = Objects.requireNonNullElse(get(DataComponents.RARITY), Rarity.COMMON);
        if (!isEnchanted()) {
            return rarity;
        }
        return rarity == Rarity.RARE || rarity == Rarity.EPIC ? Rarity.EPIC : Rarity.RARE;
    }

    /**
     * Minecraft's hover name prefers a custom name component on the stack; here it is always the
     * item's name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        var tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() || isEmpty() ? "" : " " + patch);
    }
}
