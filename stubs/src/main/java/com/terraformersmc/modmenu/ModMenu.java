// Stand-in for Mod Menu itself: takes the "modmenu" entry points and opens a mod's config screen
// over the open screen, as its mod list's Configure button does.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    /** The "modmenu" entry point of each mod that has one, by mod id. */
    public static Map<String, ModMenuApi> entrypoints() {
        Map<String, ModMenuApi> byMod = new LinkedHashMap<>();
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            byMod.put(FabricLoaderImpl.INSTANCE.getModId(api), api);
        }
        return byMod;
    }

    /** Opens the mod's config screen with the open screen as its parent; returns it, or null if it has none. */
    public static Screen openConfigScreen(Minecraft minecraft, String modId) {
        ModMenuApi api = entrypoints().get(modId);
        Screen screen = api == null ? null : api.getModConfigScreenFactory().create(minecraft.gui.screen());
        if (screen != null) {
            minecraft.gui.setScreen(screen);
        }
        return screen;
    }
}
