// Stand-in for the host game's net.minecraft.core.particles.ParticleTypes: the vanilla particles the project names, registered into the particle registry.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Registers only thirteen particle types, unlike the game, which registers many more, so numeric
 * ids here need not match the game's.
 */
public class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust", new ParticleType<>(false) {});
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = register("falling_spore_blossom");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType GLOW = register("glow");
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType NOTE = register("note");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType WITCH = register("witch");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
    }
}
