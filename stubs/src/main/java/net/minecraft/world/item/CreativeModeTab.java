// Stand-in for Minecraft's CreativeModeTab: a titled tab that builds its list of display items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public final class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    /**
     * Row and column are ignored here, while Minecraft's builder keeps them to place the tab in
     * the creative screen.
     */
    public static Builder builder(Row row, int column) {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * The icon supplier runs on every call here; Minecraft runs it once and keeps the icon.
     */
    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Runs the tab's generator, then the Fabric output listeners registered for this tab. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // This output adds items whatever the parameters' feature flags, while Minecraft skips
        // items whose features are not enabled.
        Output output = stack -> {
            for (ItemStack present : displayItems) {
                if (ItemStack.isSameItemSameComponents(present, stack)) {
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a creative tab");
                }
            }
            displayItems.add(stack);
        };
        displayItemsGenerator.accept(parameters, output);
        BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this)
                .ifPresent(key -> CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(output));
    }

    public List<ItemStack> getDisplayItems() {
        return List.copyOf(displayItems);
    }

    public enum Row {
        TOP,
        BOTTOM
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        private Component displayName = Component.literal("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
