/*
 * Speeds up a living entity's built-in timers by a tick count rounded down to a power of two. A
 * compat hook gets the first chance to handle the entity and, if it reports success, nothing else
 * runs; otherwise each matching entity kind has its own timer shortened or finished.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.compat.MachineAccelerationCompat;
import com.lanvera.useless.stretcher.mixin.BeeTimerAccessor;
import com.lanvera.useless.stretcher.mixin.TurtleTimerAccessor;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Turtle;

public final class EntityTimerAcceleration {
    public static final int MAX_SPEED = 32768;
    public static final int DEFAULT_SPEED = 256;

    private EntityTimerAcceleration() {
    }

    /**
     * Clamps to the range 2..32768, then rounds down to a power of two: 300 becomes 256, 0 or
     * negatives become 2, and 40000 becomes 32768.
     */
    public static int normalizeSpeed(int speed) {
        long clamped = Math.max(2L, Math.min(MAX_SPEED, speed));
        return Integer.highestOneBit((int) clamped);
    }

    public static void advance(LivingEntity target, int speed) {
        int extraTicks = normalizeSpeed(speed);
        if (MachineAccelerationCompat.advanceSpirit(target, extraTicks))
            return;
        if (target instanceof AgeableMob ageable) {
            int age = ageable.getAge();
            if (age != 0) {
                // Moves age toward zero by at most extraTicks, never past it: with age -1000 and
                // 256 ticks the result is -744, and with age 100 it is 0.
                int delta = (int) Math.min(Math.abs((long) age), extraTicks);
                ageable.setAge(age < 0 ? age + delta : age - delta);
            }
        }
        if (target instanceof Chicken chicken && !chicken.isBaby() && !chicken.isChickenJockey())
            chicken.eggTime = Math.max(0, chicken.eggTime - extraTicks);
        if (target instanceof Sheep sheep && !sheep.isBaby() && sheep.isSheared())
            sheep.setSheared(false);

        if (target instanceof Bee bee) {
            bee.resetTicksWithoutNectarSinceExitingHive();
            bee.setStayOutOfHiveCountdown(0);
            if (!bee.hasNectar())
                 ((BeeTimerAccessor) bee).uselessStretcher$setHasNectar(true);
        }

        if (target instanceof Turtle turtle && turtle.hasEgg()) {
            TurtleTimerAccessor access = (TurtleTimerAccessor) turtle;
            // Widened to long so adding ticks to a large counter stops at Integer.MAX_VALUE
            // instead of wrapping negative.
            access.uselessStretcher$setLayEggCounter((int) Math.min(Integer.MAX_VALUE, (long) access.uselessStretcher$getLayEggCounter() + extraTicks));
        }
    }
}
