// Stand-in for Mod Menu's ModMenuApi: what a mod's "modmenu" entry point offers.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** A mod without a config screen offers a factory that returns null. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
