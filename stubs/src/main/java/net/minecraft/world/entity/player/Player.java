// Stand-in for Minecraft's Player: inventory, ender chest, open menu, held item, tool check.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends Entity implements ContainerUser {
    private final NameAndId nameAndId;
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, NameAndId nameAndId) {
        super(level, nameAndId.id());
        this.nameAndId = nameAndId;
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    /**
     * Always false in this stub, whereas Minecraft's Player answers from the player's actual game
     * mode.
     */
    public boolean isCreative() {
        return false;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    /** The off hand is not rebuilt: it is always empty. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Opens a menu; only server players do (see ServerPlayer). */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        this.containerMenu = inventoryMenu;
    }
}
