/*
 * Checks what the mod sets up at startup against fixed expectations, reading the game's own
 * registries, the config file and a vanilla chest menu in a running TestGame.
 * everythingIsRegistered reduces each registry to the paths of ids in In2bubble.MOD_ID, so vanilla
 * and other namespaces never affect the set comparisons, then checks the creative tabs in order.
 * The config test deletes, rewrites and reloads the properties file through In2bubble.loadConfig,
 * and its finally block puts both static flags back to true and saves, so later tests start from
 * defaults. The last test presses the menu button ids 100, 101 and 102 and checks where items end
 * up.
 */
package in2bubble.upgradedironchests;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** What the mod sets up when it starts: registrations (job 18), its config file (job 13), its mixins. */
class ModStartupTest {
    /**
     * The six chest paths in the order their items must appear in the creative tabs; the same six
     * must be the mod's block, item and block entity ids.
     */
    private static final List<String> CHESTS =
            List.of("iron_chest", "gold_chest", "diamond_chest", "netherite_chest", "safe_chest", "diamond_safe_chest");

    /**
     * Keeps only keys in the mod's namespace and returns their paths as a set, so order and
     * duplicates in the registry do not matter.
     */
    private static Set<String> modPaths(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(In2bubble.MOD_ID))
                .map(Identifier::getPath).collect(Collectors.toSet());
    }

    /**
     * Same filter for plain id sets, which is what the payload registries and the global receiver
     * lookup give.
     */
    private static Set<String> modPaths(Set<Identifier> ids) {
        return ids.stream().filter(id -> id.getNamespace().equals(In2bubble.MOD_ID))
                .map(Identifier::getPath).collect(Collectors.toSet());
    }

    /**
     * buildContents has to run first, or getDisplayItems would not hold the tab's entries; the
     * returned list keeps the tab's order, so the list comparisons below check order as well as
     * content.
     */
    private static List<Item> modItems(CreativeModeTab tab) {
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
        return tab.getDisplayItems().stream().map(ItemStack::getItem)
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(In2bubble.MOD_ID)).toList();
    }

    @Test
    void everythingIsRegistered() {
        // Runs the mod's initializers, so the registries hold its entries before any of them is
        // read.
        Launch.bootstrap();
        assertEquals(Set.copyOf(CHESTS), modPaths(BuiltInRegistries.BLOCK));
        assertEquals(Set.copyOf(CHESTS), modPaths(BuiltInRegistries.ITEM));
        assertEquals(Set.copyOf(CHESTS), modPaths(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        // The items in CHESTS order, used below as the expected tab contents and for the icon
        // lookup.
        List<Item> items = CHESTS.stream().map(path -> TestGame.item(Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, path))).toList();
        for (String path : CHESTS) {
            Identifier id = Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, path);
            // Each item must be a BlockItem placing the very block instance registered under the
            // same id, not just a block with an equal id.
            assertSame(BuiltInRegistries.BLOCK.getValue(id), ((BlockItem) TestGame.item(id)).getBlock(), path);
        }
        assertSame(In2bubble.NETHERITE_CHEST_BLOCK, BuiltInRegistries.BLOCK.getValue(In2bubble.NETHERITE_CHEST_ID));
        assertSame(In2bubble.SAFE_CHEST_BLOCK_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(In2bubble.SAFE_CHEST_ID));

        // Each of the four tiers has a single and a _double menu, while each safe has one menu,
        // giving ten paths.
        assertEquals(Set.of("iron_chest", "iron_chest_double", "gold_chest", "gold_chest_double", "diamond_chest",
                "diamond_chest_double", "netherite_chest", "netherite_chest_double", "safe_chest", "diamond_safe_chest"),
                modPaths(BuiltInRegistries.MENU));
        MenuType<?> safeMenu = BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "safe_chest"));
        assertSame(In2bubbleMenus.SAFE_CHEST, safeMenu);

        Set<String> serverbound = Set.of("quick_stack", "organize_inventory", "deposit_all", "open_linked_storage",
                "select_linked_item", "configure_current_chest", "configure_linked_chest", "set_auto_compaction",
                "request_mod_settings", "update_mod_settings", "safe_password_submit");
        assertEquals(serverbound, modPaths(PayloadTypeRegistry.serverboundPlay().ids()));
        assertEquals(serverbound, modPaths(ServerPlayNetworking.getGlobalReceivers()));
        assertEquals(Set.of("linked_storage_snapshot", "highlight_chest", "current_chest_settings", "mod_settings",
                "safe_password_prompt", "safe_password_result"), modPaths(PayloadTypeRegistry.clientboundPlay().ids()));

        assertEquals(Set.of("safe.interface", "safe.code_accept", "safe.code_reject", "safe.open", "safe.close"),
                modPaths(BuiltInRegistries.SOUND_EVENT));
        assertEquals(Set.of("gold_glow", "gold_end_rod", "diamond_glow", "diamond_end_rod", "diamond_hover", "netherite_glow",
                "netherite_end_rod", "netherite_hover", "safe_glow", "safe_spark"), modPaths(BuiltInRegistries.PARTICLE_TYPE));

        CreativeModeTab storage = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "storage"));
        assertEquals(items, modItems(storage));
        assertEquals("Upgraded Iron Chests", storage.getDisplayName().getString());
        // Index 4 of CHESTS is safe_chest, so the storage tab's icon must be the safe chest item.
        assertSame(items.get(4), storage.getIconItem().getItem());
        CreativeModeTab functional = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier());
        assertEquals(items, modItems(functional));
        List<ItemStack> all = functional.getDisplayItems();
        // The mod's six items are added to the functional blocks tab after the vanilla entries;
        // the next line checks they are its last six, in CHESTS order.
        assertSame(Items.CHEST, all.get(0).getItem(), "the vanilla entries stay first");
        assertEquals(items, all.subList(all.size() - 6, all.size()).stream().map(ItemStack::getItem).toList());
    }

    @Test
    void configFileIsCreatedWithDefaultsAndReadBack() throws Exception {
        Launch.bootstrap();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("upgraded-iron-chests.properties");
        try {
            // Without the file, loadConfig has to create it, which is how the written defaults are
            // checked.
            Files.deleteIfExists(file);
            In2bubble.loadConfig();
            Properties written = read(file);
            assertEquals("true", written.getProperty("showChestParticles"));
            assertEquals("true", written.getProperty("enableAutoCompaction"));

            // Files.newOutputStream truncates, so the file then holds only the keys passed here;
            // "no" is read as false.
            write(file, "showChestParticles", "false", "enableAutoCompaction", "no");
            In2bubble.loadConfig();
            assertFalse(In2bubble.showChestParticles);
            assertFalse(In2bubble.isAutoCompactionEnabled(null), "players without a server setting use the file's value");

            // A key left out keeps its value; any case of "true" is true.
            write(file, "enableAutoCompaction", "TRUE");
            In2bubble.loadConfig();
            assertFalse(In2bubble.showChestParticles);
            assertTrue(In2bubble.enableAutoCompaction);
        } finally {
            In2bubble.showChestParticles = true;
            In2bubble.enableAutoCompaction = true;
            In2bubble.saveConfig();
        }
        assertEquals("true", read(file).getProperty("showChestParticles"));
    }

    private static Properties read(Path file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private static void write(Path file, String... keysAndValues) throws Exception {
        Properties properties = new Properties();
        // Arguments alternate key and value, so an odd count throws on keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /** VanillaChestMenuMixin gives every vanilla ChestMenu the store all, take all and organize buttons. */
    @Test
    void mixinsAddTheChestButtonsToVanillaChestMenus() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(Items.CHEST, 2, 0, 0);
        Container chest = g.chest(pos);
        chest.setItem(4, stack(Items.STONE, 20));
        chest.setItem(9, stack(Items.DIAMOND, 2));
        chest.setItem(13, stack(Items.STONE, 30));
        AbstractContainerMenu menu = g.use(pos);
        // GENERIC_9x3 shows this is the plain vanilla single chest menu, so the buttons pressed
        // below can only come from the mixin.
        assertSame(MenuType.GENERIC_9x3, menu.getType());

        // Button 102 organizes: the stone in slots 4 and 13 merges into one stack of 50 in slot 1,
        // with the diamonds sorted ahead into slot 0.
        g.button(102);
        assertStack(Items.DIAMOND, 2, menu.slots.get(0).getItem());
        assertStack(Items.STONE, 50, menu.slots.get(1).getItem());

        Inventory inventory = g.player.getInventory();
        // Button 101 takes all: both chest stacks move into the player's inventory.
        g.button(101);
        assertTrue(menu.slots.get(0).getItem().isEmpty() && menu.slots.get(1).getItem().isEmpty());
        assertEquals(50, TestGame.count(inventory, Items.STONE));

        inventory.setItem(9, stack(Items.IRON_INGOT, 5));
        // Button 100 stores all: the ingots in main slot 9 go into the chest, while the stone now
        // in the hotbar stays put.
        g.button(100);
        assertEquals(5, TestGame.count(chest, Items.IRON_INGOT));
        assertEquals(0, TestGame.count(inventory, Items.IRON_INGOT));
        assertEquals(50, TestGame.count(inventory, Items.STONE), "take all filled the hotbar, which store all leaves");
    }
}
