/*
 * Gives Mod Menu a config screen factory: it builds ModSettingsScreen from the parent screen Mod
 * Menu passes in.
 */
package in2bubble.upgradedironchests.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class UpgradedIronChestsModMenu implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ModSettingsScreen::new;
	}
}
