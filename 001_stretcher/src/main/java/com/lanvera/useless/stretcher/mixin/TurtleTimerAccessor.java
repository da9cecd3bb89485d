package com.lanvera.useless.stretcher.mixin;

import net.minecraft.world.entity.animal.Turtle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Turtle.class)
public interface TurtleTimerAccessor {
    /**
     * Exposes Turtle's private egg-laying counter; the string must match the target field's name.
     */
    @Accessor("layEggCounter")
    int uselessStretcher$getLayEggCounter();

    @Accessor("layEggCounter")
    void uselessStretcher$setLayEggCounter(int counter);
}
