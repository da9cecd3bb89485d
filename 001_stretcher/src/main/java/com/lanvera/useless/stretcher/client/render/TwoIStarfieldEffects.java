/*
 * Supplies the client sky look for the starfield dimension and spawns its particles. The effects
 * object, registered under the dimension key, disables clouds and the sunrise band, turns off
 * thick fog and returns one fixed fog colour. A per-tick handler spawns ambient particles around
 * the player and a small ring near seam points of a 16384-block grid. Once startShow has set the
 * shared centre and end time, it also runs a three-phase particle show. Leaving the dimension, or
 * having no level or player, cancels the show.
 */
package com.lanvera.useless.stretcher.client.render;

import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Vector3f;

/** Sky settings and ambient particles for the 2i starfield dimension, plus a timed particle show. */
public final class TwoIStarfieldEffects extends DimensionSpecialEffects {
    /**
     * Shared between startShow and the tick handler; a null centre means no show, and showEnd is a
     * level game time.
     */
    private static BlockPos showCenter;
    private static long showEnd;
    private static final DustParticleOptions BLUE =
        new DustParticleOptions(new Vector3f(0.35F, 0.72F, 1.0F), 1.2F);
    private static final DustParticleOptions VIOLET =
        new DustParticleOptions(new Vector3f(0.76F, 0.44F, 1.0F), 1.2F);

    /** Starts the particle show around {@code center}, running until game time {@code end}. */
    public static void startShow(BlockPos center, long end) {
        showCenter = center.immutable();
        showEnd = end;
    }

    public TwoIStarfieldEffects() {
        // A NaN cloud height turns off cloud rendering; the remaining arguments are no ground, the
        // normal sky type, no forced bright lightmap and no constant ambient light.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float daylight) {
        // Fixed dark-blue fog regardless of brightness.
        return new Vec3(0.045, 0.055, 0.105);
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        return false;
    }

    @Override
    public float[] getSunriseColor(float dayTime, float partialTicks) {
        // Null means no sunrise or sunset colour band is drawn.
        return null;
    }

    @EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterDimensionSpecialEffectsEvent event) {
            event.register(TwoIStarfieldDimensions.KEY.location(), new TwoIStarfieldEffects());
        }
    }

    @EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
    public static final class Ambience {
        private Ambience() {}

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null
                    || !mc.level.dimension().equals(TwoIStarfieldDimensions.KEY)) {
                // Resetting here means a show never carries over into a later visit.
                showCenter = null;
                showEnd = 0L;
                return;
            }
            if (mc.isPaused()) return;
            ParticleStatus particles = mc.options.particles().get();
            if (particles == ParticleStatus.MINIMAL) return;
            // Every 5 ticks at All, every 10 at Decreased.
            int interval = particles == ParticleStatus.DECREASED ? 10 : 5;
            long time = mc.level.getGameTime();
            // The show runs before the interval check below because it keeps its own 4- or 8-tick
            // cadence.
            animateShow(mc, time, particles);
            if (time % interval != 0) return;
            RandomSource random = mc.level.random;
            double x = mc.player.getX();
            double z = mc.player.getZ();
            // Ambient particles never spawn below y 64.
            double y = Math.max(64.0D, mc.player.getY());
            mc.level.addParticle(ParticleTypes.END_ROD,
                x + random.nextDouble() * 30.0D - 15.0D,
                y + 10.0D + random.nextDouble() * 10.0D,
                z + random.nextDouble() * 30.0D - 15.0D,
                0.005D, -0.018D, 0.0D);
            mc.level.addParticle(ParticleTypes.ENCHANT,
                x + random.nextDouble() * 14.0D - 7.0D,
                y + random.nextDouble() * 2.0D + 0.1D,
                z + random.nextDouble() * 14.0D - 7.0D,
                0.0D, 0.025D, 0.0D);

            // Nearest point on a 16384-block grid offset by 8.5.
            double seamX = Math.rint((x - 8.5D) / 16384.0D) * 16384.0D + 8.5D;
            // Example: x = 16390 gives 16381.5 / 16384, which rounds to 1, so seamX = 16392.5 and
            // the player is 2.5 blocks away. The ring appears only within 24 blocks of the seam on
            // both axes.
            double seamZ = Math.rint((z - 8.5D) / 16384.0D) * 16384.0D + 8.5D;
            if (Math.abs(x - seamX) < 24.0D && Math.abs(z - seamZ) < 24.0D) {
                // The angle advances pi/100 per tick, a full circle every 200 ticks. Sampled every
                // 5 or 10 ticks, that places 40 or 20 points per lap on a radius of 5 at y 64.18.
                double angle = time * Math.PI / 100.0D;
                mc.level.addParticle(ParticleTypes.END_ROD,
                    seamX + Math.cos(angle) * 5.0D, 64.18D,
                    seamZ + Math.sin(angle) * 5.0D, 0.0D, 0.012D, 0.0D);
            }
            // 200 is a multiple of both intervals, so this streak of six drifting particles fires
            // at either setting.
            if (time % 200 == 0) {
                double sx = x + random.nextDouble() * 20.0D - 10.0D;
                double sz = z + random.nextDouble() * 20.0D - 10.0D;
                for (int i = 0; i < 6; i++) {
                    mc.level.addParticle(ParticleTypes.END_ROD,
                        sx + i * 0.5D, y + 21.0D + i * 0.2D, sz + i * 0.25D,
                        -0.3D, -0.12D, -0.15D);
                }
            }
        }

        private static void animateShow(Minecraft mc, long time, ParticleStatus quality) {
            if (showCenter == null || time >= showEnd) return;
            int interval = quality == ParticleStatus.DECREASED ? 8 : 4;
            if (time % interval != 0) return;
            // Seconds since the show started, assuming a 600-tick show.
            double t = (600 - (showEnd - time)) / 20.0D;
            double x = showCenter.getX() + 0.5D;
            double y = showCenter.getY();
            double z = showCenter.getZ() + 0.5D;
            // First phase: eight particles alternating blue and violet spin at 2.4 rad/s while
            // climbing from 4 to 15.2 blocks and widening from radius 2 to 6.
            if (t < 8.0D) {
                for (int i = 0; i < 8; i++) {
                    double a = t * 2.4D + i * Math.PI / 4.0D;
                    double h = 4.0D + t * 1.4D;
                    double r = 2.0D + t * 0.5D;
                    mc.level.addParticle(i % 2 == 0 ? BLUE : VIOLET,
                        x + Math.cos(a) * r, y + h, z + Math.sin(a) * r, 0.0D, 0.015D, 0.0D);
                }
            } else if (t < 22.0D) {
                // Second phase: ten particles on two interleaved rings of radius 9 and 4.5 at
                // height 16, turning at 0.15 rad/s and bobbing half a block with sin(t).
                for (int i = 0; i < 10; i++) {
                    double a = i * Math.PI / 5.0D + t * 0.15D;
                    double r = i % 2 == 0 ? 9.0D : 4.5D;
                    mc.level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : BLUE,
                        x + Math.cos(a) * r, y + 16.0D + Math.sin(t) * 0.5D, z + Math.sin(a) * r,
                        0.0D, 0.0D, 0.0D);
                }
            } else {
                // Last phase: eight end-rod particles on a radius 9 ring sink 0.8 blocks per
                // second from height 18, each moving inward toward the centre and down.
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4.0D + t * 0.4D;
                    mc.level.addParticle(ParticleTypes.END_ROD,
                        x + Math.cos(a) * 9.0D, y + 18.0D - (t - 22.0D) * 0.8D, z + Math.sin(a) * 9.0D,
                        -Math.cos(a) * 0.05D, -0.05D, -Math.sin(a) * 0.05D);
                }
            }
        }
    }
}
