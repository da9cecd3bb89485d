// Stand-in for the host game's net.minecraft.core.particles.ParticleOptions: a particle to spawn (particles are not drawn in the stand-in host).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
