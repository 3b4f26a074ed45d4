/*
 * Client-only abstract base for container screens; it adds no behaviour and passes the menu, the
 * inventory and the title straight to the superclass constructor.
 */
package in2bubble.upgradedironchests.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public abstract class CompatContainerScreen<T extends class_1703> extends class_465<T> {
	protected CompatContainerScreen(T menu, class_1661 inventory, class_2561 title) {
		super(menu, inventory, title);
	}
}
