/*
 * Client-only abstract base for plain screens that only forwards its title to the superclass
 * constructor.
 */
package in2bubble.upgradedironchests.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public abstract class CompatScreen extends class_437 {
	protected CompatScreen(class_2561 title) {
		super(title);
	}
}
