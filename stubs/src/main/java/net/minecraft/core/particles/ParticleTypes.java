// Stand-in for Minecraft's ParticleTypes: the vanilla particles this mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType GLOW = register("glow");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");

    private ParticleTypes() {
    }

    /**
     * Builds each type with no arguments, whereas the game's ParticleTypes gives every
     * SimpleParticleType it registers an overrideLimiter flag.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType());
    }
}
