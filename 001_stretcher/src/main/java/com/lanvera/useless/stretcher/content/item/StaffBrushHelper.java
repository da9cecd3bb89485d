/*
 * Handles a staff click on a block entity through one of three brush routes. Vanilla brushable
 * blocks get repeated brush calls at increasing game times, and blocks implementing
 * LootrStaffBrushTarget brush themselves. Any other block entity whose class has a boolean
 * brush(long, Player, Direction) method is driven by reflection. The first two routes run inside
 * StaffBrushContext, so a click that re-enters brushing for the same block fails instead of
 * recursing.
 */
package com.lanvera.useless.stretcher.content.item;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

/**
 * Lets a single staff click run a whole brush schedule at once, stepping the
 * game time by ten ticks per brush attempt.
 */
public final class StaffBrushHelper {
    /**
     * Cached per class: walks up from the class to the first one that declares the method; if that
     * declaration does not return boolean or cannot be made accessible, the result is empty
     * without looking further up.
     */
    private static final ClassValue<Optional<Method>> BRUSH_METHOD = new ClassValue<>() {
        @Override
        protected Optional<Method> computeValue(Class<?> type) {
            Class<?> cursor = type;
            while (cursor != null) {
                try {
                    Method method = cursor.getDeclaredMethod("brush", long.class, Player.class, Direction.class);
                    if (method.getReturnType() == boolean.class && method.trySetAccessible()) {
                        return Optional.of(method);
                    }
                    return Optional.empty();
                } catch (NoSuchMethodException ignored) {
                    cursor = cursor.getSuperclass();
                } catch (SecurityException ignored) {
                    return Optional.empty();
                }
            }
            return Optional.empty();
        }
    };

    private StaffBrushHelper() {
    }

    public static InteractionResult tryBrush(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockEntity target = level.getBlockEntity(context.getClickedPos());
        if (player == null || target == null) return InteractionResult.PASS;
        boolean brushable = target instanceof BrushableBlockEntity
                || target instanceof LootrStaffBrushTarget;
        // Reflection is used only for targets that neither known route covers.
        Method lootrBrush = brushable
                ? null
                : BRUSH_METHOD.get(target.getClass()).orElse(null);
        if (!brushable && lootrBrush == null) return InteractionResult.PASS;
        // The client reports success for any brushable target and leaves the work to the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer server)) {
            return InteractionResult.PASS;
        }
        // A nested click on the block already being brushed fails.
        if (StaffBrushContext.active(target)) return InteractionResult.FAIL;
        Direction face = context.getClickedFace();
        if (target instanceof BrushableBlockEntity brushablePart) {
            return StaffBrushContext.run(target,
                    () -> advance(serverLevel, target, 11,
                            gameTime -> brushablePart.brush(gameTime, player, face)))
                    ? InteractionResult.CONSUME
                    : InteractionResult.FAIL;
        }
        if (target instanceof LootrStaffBrushTarget lootrBrushable) {
            return StaffBrushContext.run(target,
                    () -> lootrBrushable.uselessStretcher$brush(serverLevel, server, face))
                    ? InteractionResult.CONSUME
                    : InteractionResult.FAIL;
        }
        return lootrBrush != null && invokeBrush(lootrBrush, serverLevel, target, player, face)
                ? InteractionResult.CONSUME
                : InteractionResult.FAIL;
    }

    /**
     * Gives step the current game time and then times 10 ticks apart, stopping at the first true
     * or when the target is removed; for example, maxSteps 3 at game time 1000 tries 1000, 1010
     * and 1020. The level's own clock is not advanced.
     */
    public static boolean advance(ServerLevel level, BlockEntity target, int maxSteps, BrushStep step) {
        long gameTime = level.getGameTime();
        for (int i = 0; i < maxSteps && !target.isRemoved(); i++) {
            if (step.apply(gameTime)) return true;
            gameTime += 10L;
        }
        return false;
    }

    /**
     * Same stepping as advance, capped at 64 attempts; any reflective or runtime failure from the
     * call counts as not brushed.
     */
    private static boolean invokeBrush(Method method, ServerLevel level, BlockEntity target, Player player, Direction face) {
        try {
            long gameTime = level.getGameTime();
            for (int i = 0; i < 64 && !target.isRemoved(); i++, gameTime += 10L) {
                if ((boolean) method.invoke(target, gameTime, player, face)) return true;
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    @FunctionalInterface
    public interface BrushStep {
        boolean apply(long gameTime);
    }
}
