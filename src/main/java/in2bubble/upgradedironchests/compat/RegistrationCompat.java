/*
 * Pass-through hooks for block and item settings: each returns the same properties object it
 * receives, and the registry key argument does not change the result.
 */
package in2bubble.upgradedironchests.compat;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_4970;
import net.minecraft.class_5321;

public final class RegistrationCompat {
    private RegistrationCompat() {
    }

    public static class_4970.class_2251 blockProperties(class_4970.class_2251 properties, class_5321<class_2248> key) {
        return properties;
    }

    public static class_1792.class_1793 itemProperties(class_1792.class_1793 properties, class_5321<class_1792> key) {
        return properties;
    }
}
