/*
 * Registers every chest menu type in the game's menu registry under the "upgraded-iron-chests"
 * namespace and keeps each one in a public static field for other code to read. Each type carries
 * a factory lambda that builds a menu from a sync id and a player inventory. The iron, gold,
 * diamond and netherite factories back that menu with a fresh empty SimpleContainer of the single
 * or double size, so the slot layout comes only from which type is named. The two safe chest
 * factories build their menus from the id and inventory alone. register() must run once before any
 * field is read, because every field stays null until then.
 */
package in2bubble.upgradedironchests;

import in2bubble.upgradedironchests.inventory.DiamondChestMenu;
import in2bubble.upgradedironchests.inventory.DiamondSafeChestMenu;
import in2bubble.upgradedironchests.inventory.GoldChestMenu;
import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.inventory.NetheriteChestMenu;
import in2bubble.upgradedironchests.inventory.SafeChestMenu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public class In2bubbleMenus {

    /**
     * Null until register() assigns it; each chest kind has a separate single and double type so
     * the factory knows which container size to create.
     */
    public static MenuType<IronChestMenu> IRON_CHEST_SINGLE;
    public static MenuType<IronChestMenu> IRON_CHEST_DOUBLE;

    public static MenuType<GoldChestMenu> GOLD_CHEST_SINGLE;
    public static MenuType<GoldChestMenu> GOLD_CHEST_DOUBLE;

    public static MenuType<DiamondChestMenu> DIAMOND_CHEST_SINGLE;
    public static MenuType<DiamondChestMenu> DIAMOND_CHEST_DOUBLE;

    public static MenuType<NetheriteChestMenu> NETHERITE_CHEST_SINGLE;
    public static MenuType<NetheriteChestMenu> NETHERITE_CHEST_DOUBLE;

    public static MenuType<SafeChestMenu> SAFE_CHEST;
    /**
     * Typed with DiamondChestMenu although its factory builds a DiamondSafeChestMenu, which
     * compiles only because DiamondSafeChestMenu is a DiamondChestMenu subtype.
     */
    public static MenuType<DiamondChestMenu> DIAMOND_SAFE_CHEST;

    public static void register() {
        // The lambda names IRON_CHEST_SINGLE inside its own initializer, which works because a
        // static field is read when the factory runs, after Registry.register has returned and the
        // field has been assigned.
        IRON_CHEST_SINGLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "iron_chest"),
                new MenuType<>((syncId, playerInventory) -> new IronChestMenu(IRON_CHEST_SINGLE, syncId, playerInventory, new SimpleContainer(IronChestMenu.SIZE)), FeatureFlags.DEFAULT_FLAGS));
        // Same pattern as the single type, but the empty container gets IronChestMenu.DOUBLE_SIZE
        // slots, so a menu opened with this type shows the double layout.
        IRON_CHEST_DOUBLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "iron_chest_double"),
                new MenuType<>((syncId, playerInventory) -> new IronChestMenu(IRON_CHEST_DOUBLE, syncId, playerInventory, new SimpleContainer(IronChestMenu.DOUBLE_SIZE)), FeatureFlags.DEFAULT_FLAGS));

        GOLD_CHEST_SINGLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "gold_chest"),
                new MenuType<>((syncId, playerInventory) -> new GoldChestMenu(GOLD_CHEST_SINGLE, syncId, playerInventory, new SimpleContainer(GoldChestMenu.SIZE)), FeatureFlags.DEFAULT_FLAGS));
        GOLD_CHEST_DOUBLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "gold_chest_double"),
                new MenuType<>((syncId, playerInventory) -> new GoldChestMenu(GOLD_CHEST_DOUBLE, syncId, playerInventory, new SimpleContainer(GoldChestMenu.DOUBLE_SIZE)), FeatureFlags.DEFAULT_FLAGS));

        DIAMOND_CHEST_SINGLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "diamond_chest"),
                new MenuType<>((syncId, playerInventory) -> new DiamondChestMenu(DIAMOND_CHEST_SINGLE, syncId, playerInventory, new SimpleContainer(DiamondChestMenu.SIZE)), FeatureFlags.DEFAULT_FLAGS));
        DIAMOND_CHEST_DOUBLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "diamond_chest_double"),
                new MenuType<>((syncId, playerInventory) -> new DiamondChestMenu(DIAMOND_CHEST_DOUBLE, syncId, playerInventory, new SimpleContainer(DiamondChestMenu.DOUBLE_SIZE)), FeatureFlags.DEFAULT_FLAGS));

        // NetheriteChestBlock treats any container larger than NetheriteChestMenu.SIZE as double.
        NETHERITE_CHEST_SINGLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "netherite_chest"),
                new MenuType<>((syncId, playerInventory) -> new NetheriteChestMenu(NETHERITE_CHEST_SINGLE, syncId, playerInventory, new SimpleContainer(NetheriteChestMenu.SIZE)), FeatureFlags.DEFAULT_FLAGS));
        NETHERITE_CHEST_DOUBLE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "netherite_chest_double"),
                new MenuType<>((syncId, playerInventory) -> new NetheriteChestMenu(NETHERITE_CHEST_DOUBLE, syncId, playerInventory, new SimpleContainer(NetheriteChestMenu.DOUBLE_SIZE)), FeatureFlags.DEFAULT_FLAGS));

        // Unlike the tiered chests, SafeChestMenu is built without a passed-in type or container,
        // so its constructor alone decides both.
        SAFE_CHEST = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe_chest"),
                new MenuType<>((syncId, playerInventory) -> new SafeChestMenu(syncId, playerInventory), FeatureFlags.DEFAULT_FLAGS));
        DIAMOND_SAFE_CHEST = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("upgraded-iron-chests", "diamond_safe_chest"),
                new MenuType<>((syncId, playerInventory) -> new DiamondSafeChestMenu(syncId, playerInventory), FeatureFlags.DEFAULT_FLAGS));
    }
}
