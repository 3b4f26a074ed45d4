// Stand-in for Minecraft's client main class: starts a single-player game of the stand-in (an
// integrated server with one owner player and its client). main prints what the mod registered
// and the config screens the mods offer to Mod Menu.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.ModMenu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class Main {
    public static final String PLAYER_NAME = "Player";

    private Main() {
    }

    /** A fresh world with the owner player "Player" joined; returns its client. */
    public static Minecraft startGame() {
        return startGame(null);
    }

    /** Loads a world saved with MinecraftServer.saveEverything() (null for a new one); returns its client. */
    public static Minecraft startGame(JsonObject savedWorld) {
        MinecraftServer server = new MinecraftServer(savedWorld);
        NameAndId owner = new NameAndId(UUIDUtil.createOfflinePlayerUUID(PLAYER_NAME), PLAYER_NAME);
        server.setSingleplayerOwner(owner);
        Minecraft minecraft = new Minecraft(server);
        minecraft.connect(owner);
        return minecraft;
    }

    public static void main(String[] args) throws IOException {
        Minecraft minecraft = startGame();
        print("Blocks", BuiltInRegistries.BLOCK);
        print("Items", BuiltInRegistries.ITEM);
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("Menu types", BuiltInRegistries.MENU);
        System.out.println("Serverbound payloads: " + PayloadTypeRegistry.serverboundPlay().ids());
        System.out.println("Clientbound payloads: " + PayloadTypeRegistry.clientboundPlay().ids());
        for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
            System.out.println("Creative tab " + id + " (" + tab.getDisplayName().getString() + ", icon "
                    + tab.getIconItem().getItem() + "): " + tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        }
        ModMenu.entrypoints().forEach((modId, api) -> System.out.println("Mod Menu config screen of " + modId + ": "
                + api.getModConfigScreenFactory().create(null).getTitle().getString()));
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir())) {
            for (Path file : files.sorted().toList()) {
                System.out.println("Config file " + file + ":\n" + Files.readString(file));
            }
        }
        minecraft.disconnect();
    }

    /** The entries outside the minecraft namespace, i.e. what mods registered. */
    private static void print(String title, Registry<?> registry) {
        List<Identifier> ids = registry.keySet().stream()
                .filter(id -> !id.getNamespace().equals("minecraft")).toList();
        System.out.println(title + ": " + ids);
    }
}
