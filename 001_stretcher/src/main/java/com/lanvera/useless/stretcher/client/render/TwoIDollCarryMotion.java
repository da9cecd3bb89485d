/*
 * Turns a carrier's tick-by-tick position and body-yaw changes into a doll pose that leans, lifts
 * and swings its tail, then interpolates that pose for each frame. sample keeps one Sample per
 * entity in a weak map. On each new tickCount it converts world movement into forward and sideways
 * components relative to the body and feeds them to that entity's Spring. Spring keeps the poses
 * of the last two ticks so pose(partialTick) can blend them. Renderers may call sample every
 * frame; only the first call in a tick advances the spring.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Doll pose reconstructed from the carrier's tick-granular movement, kept per
 * carrier and interpolated between ticks.
 */
public final class TwoIDollCarryMotion {

    /**
     * Weak keys let an entity's sample be dropped once nothing else references the entity.
     */
    private static final Map<LivingEntity, Sample> SAMPLES = new WeakHashMap<>();

    private TwoIDollCarryMotion() {
    }

    /**
     * Angles are radians, as Axis.rotation expects. apply reads only lift, pitch and roll; the
     * other components are carried along for other users of the pose.
     */
    public record Pose(float lift, float pitch, float roll, float airborne, float falling, float speed,
            float tailPitch, float tailYaw) {

        public Pose(float lift, float pitch, float roll, float airborne, float falling, float speed) {
            // Without explicit tail angles the tail doubles the body lean, so pitch 0.1 gives
            // tailPitch 0.2.
            this(lift, pitch, roll, airborne, falling, speed, pitch * 2F, roll * 2F);
        }

        public Pose(float lift, float pitch, float roll, float airborne, float falling) {
            this(lift, pitch, roll, airborne, falling, 0F);
        }

        /**
         * Every Spring starts from this all-zero pose, and callers with no motion to show pass it
         * as a neutral pose.
         */
        public static final Pose STILL = new Pose(0F, 0F, 0F, 0F, 0F);

        /**
         * Lifts first, then pitches about X, then rolls about Z, so the roll happens in the
         * already pitched frame.
         */
        public void apply(PoseStack pose) {
            pose.translate(0F, lift, 0F);
            pose.mulPose(Axis.XP.rotation(pitch));
            pose.mulPose(Axis.ZP.rotation(roll));
        }

        /**
         * Each component is interpolated linearly: partialTick 0 gives this pose and 1 gives next.
         * Mth.lerp does not clamp, which is why pose() clamps before calling this.
         */
        public Pose blend(Pose next, float partialTick) {
            return new Pose(Mth.lerp(partialTick, lift, next.lift), Mth.lerp(partialTick, pitch, next.pitch),
                    Mth.lerp(partialTick, roll, next.roll), Mth.lerp(partialTick, airborne, next.airborne),
                    Mth.lerp(partialTick, falling, next.falling), Mth.lerp(partialTick, speed, next.speed),
                    Mth.lerp(partialTick, tailPitch, next.tailPitch), Mth.lerp(partialTick, tailYaw, next.tailYaw));
        }
    }

    /**
     * Damped spring driven once per carrier tick. Local movement leans the doll
     * against acceleration and deceleration, being airborne lifts it within a
     * bounded range, and movement plus body yaw swing the tail.
     */
    public static final class Spring {

        /**
         * The poses at the last two ticks; pose() interpolates from previous to current.
         */
        private Pose previous = Pose.STILL;
        private Pose current = Pose.STILL;
        /**
         * Lift spring velocity, carried across ticks.
         */
        private float velocity;
        /**
         * The previous tick's inputs, used to turn movement into change-of-movement terms.
         */
        private float lastForward;
        private float lastSide;
        private float lastVertical;
        private float tailPitchVelocity;
        private float tailYawVelocity;
        /**
         * Counts consecutive airborne steps and resets to 0 on landing.
         */
        private int airTicks;

        public void step(float forward, float side, float vertical, boolean airborne, float fallDistance) {
            step(forward, side, vertical, airborne, fallDistance, 0F);
        }

        /**
         * Each call shifts current into previous, so one call per tick keeps the interpolation
         * spanning exactly one tick.
         */
        public void step(float forward, float side, float vertical, boolean airborne, float fallDistance,
                float yawDelta) {
            previous = current;
            airTicks = airborne ? airTicks + 1 : 0;
            // On the ground this is 0. In the air it takes the larger of two terms. The first is
            // fall distance beyond 2 blocks spread over 5, so 4.5 gives 0.5. After more than 10
            // air ticks, the second is downward speed beyond 0.35 per tick times 1.4, so vertical
            // -0.6 gives 0.35. The result is clamped to 0..1.
            float falling = airborne
                    ? Mth.clamp(Math.max((fallDistance - 2F) / 5F, airTicks > 10 ? (-vertical - 0.35F) * 1.4F : 0F),
                    0F, 1F)
                    : 0F;
            // Both targets ease 30% of the way toward their goal each tick instead of jumping.
            float airTarget = Mth.lerp(0.30F, current.airborne, airborne ? 1F : 0F);
            float fallTarget = Mth.lerp(0.30F, current.falling, falling);
            // Airborne lift runs from 0.035 up to 0.115 as falling fades in.
            float liftTarget = airborne ? 0.035F + 0.08F * fallTarget : 0F;
            // The spring pulls by 25% of the gap to the target, plus a small kick from the change
            // in vertical speed (clamped to ±0.15, times 0.05). It is then damped to 66% each
            // tick.
            velocity += (liftTarget - current.lift) * 0.25F + Mth.clamp(lastVertical - vertical, -0.15F, 0.15F) * 0.05F;
            velocity *= 0.66F;
            float lift = Mth.clamp(current.lift + velocity, 0F, 0.16F);
            // At the floor, downward velocity turns into a small upward bounce of a fifth its
            // size, so -0.1 becomes 0.02.
            if (lift == 0F) {
                velocity = Math.max(0F, -velocity * 0.2F);
            }
            // Leans against forward acceleration, since slowing down makes lastForward - forward
            // positive, plus a small steady lean with forward speed. The target is clamped to
            // ±0.16 and eased 28% per tick.
            float pitch = Mth.lerp(0.28F, current.pitch,
                    Mth.clamp((lastForward - forward) * 0.70F - forward * 0.15F, -0.16F, 0.16F));
            // Same scheme sideways, clamped to ±0.14.
            float roll = Mth.lerp(0.28F, current.roll,
                    Mth.clamp((side - lastSide) * 0.70F + side * 0.15F, -0.14F, 0.14F));
            // Horizontal body-relative speed times 3 is clamped to 1, so one third of a block per
            // tick saturates it; the value is eased 25% per tick.
            float speed = Mth.lerp(0.25F, current.speed,
                    Mth.clamp(
                            (float) Math.sqrt(forward * forward + side * side) * 3F,
                            0F, 1F));
            // Tail follow: falling flicks the tail up, climbing sinks it, and
            // sideways movement and yaw swing it out. A light spring lets it
            // overshoot and trail each motion instead of tracking it rigidly.
            float tailPitchTarget = Mth.clamp(
                    -vertical * 0.65F + (lastVertical - vertical) * 1.4F + forward * 0.35F
                            + (lastForward - forward) * 0.80F,
                    -0.65F, 0.65F);
            // yawDelta is in degrees, so a 10° body turn pushes the tail by -0.35 before the
            // sideways terms are added.
            float tailYawTarget = Mth.clamp(-yawDelta * 0.035F + side * 0.40F + (side - lastSide) * 1.2F, -0.7F, 0.7F);
            // Velocity gains a share of the gap, then is damped by 0.78 or 0.80. The stored angles
            // are clamped slightly wider than the targets so overshoot stays visible.
            tailPitchVelocity = (tailPitchVelocity + (tailPitchTarget - current.tailPitch) * 0.16F) * 0.78F;
            tailYawVelocity = (tailYawVelocity + (tailYawTarget - current.tailYaw) * 0.14F) * 0.80F;
            current = new Pose(lift, pitch, roll, airTarget, fallTarget, speed,
                    Mth.clamp(current.tailPitch + tailPitchVelocity, -0.8F, 0.8F),
                    Mth.clamp(current.tailYaw + tailYawVelocity, -0.85F, 0.85F));
            // Stored last, so the next step's differences compare consecutive ticks.
            lastForward = forward;
            lastSide = side;
            lastVertical = vertical;
        }

        /**
         * Clamping holds the current pose for frames past the tick instead of extrapolating.
         */
        public Pose pose(float partialTick) {
            return previous.blend(current, Mth.clamp(partialTick, 0F, 1F));
        }
    }

    /**
     * Per-carrier state: its spring, the tick last sampled, the position at that tick, the
     * accumulated fall distance and the body yaw.
     */
    private static final class Sample {

        Spring spring = new Spring();
        /**
         * Guarantees the first call sees a new tick with a gap other than 1, so it starts from a
         * fresh spring.
         */
        int tick = Integer.MIN_VALUE;
        double x;
        double y;
        double z;
        float distance;
        float yaw;
    }

    public static Pose sample(LivingEntity carrier, float partialTick) {
        Sample sample = SAMPLES.computeIfAbsent(carrier, ignored -> new Sample());
        // Only the first call in a tick advances the spring; later frames in that tick just
        // interpolate.
        if (sample.tick != carrier.tickCount) {
            double dx = carrier.getX() - sample.x;
            double dy = carrier.getY() - sample.y;
            double dz = carrier.getZ() - sample.z;
            // Restart the spring after skipped ticks or a large jump in position.
            boolean teleported = (long) carrier.tickCount - sample.tick != 1L || dx * dx + dy * dy + dz * dz > 16D;
            if (teleported) {
                sample.spring = new Spring();
                sample.distance = 0F;
                // Zeroed deltas keep the jump itself from reading as movement.
                dx = dy = dz = 0D;
            }
            // Standing, swimming, climbing, riding, elytra flight and player flight all count as
            // supported.
            boolean airborne = !carrier.onGround() && !carrier.isInWater() && !carrier.isInLava()
                    && !carrier.onClimbable() && !carrier.isPassenger() && !carrier.isFallFlying()
                    && (!(carrier instanceof Player player) || !player.getAbilities().flying);
            // Adds only downward movement while airborne and resets to 0 once supported.
            sample.distance = airborne ? sample.distance + (float) Math.max(0D, -dy) : 0F;
            float yawRadians = carrier.yBodyRot * ((float) Math.PI / 180F);
            // Rotates the world delta into the body frame. At yaw 0, forward is dz and side is dx;
            // at yaw 90°, forward is -dx and side is dz.
            float forward = (float) (dz * Math.cos(yawRadians) - dx * Math.sin(yawRadians));
            float side = (float) (dx * Math.cos(yawRadians) + dz * Math.sin(yawRadians));
            sample.spring.step(forward, side, (float) dy, airborne, sample.distance,
                    teleported ? 0F : Mth.wrapDegrees(carrier.yBodyRot - sample.yaw));
            sample.yaw = carrier.yBodyRot;
            sample.tick = carrier.tickCount;
            sample.x = carrier.getX();
            sample.y = carrier.getY();
            sample.z = carrier.getZ();
        }
        return sample.spring.pose(partialTick);
    }
}
