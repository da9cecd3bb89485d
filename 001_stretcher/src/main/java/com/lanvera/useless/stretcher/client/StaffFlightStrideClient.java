/*
 * Gives players a walking-leg stride while they fly with the ACTIVE state attached. Each client
 * tick, `sample` drops players who no longer qualify and updates a per-player `Motion` from how
 * far the player moved horizontally. `animation` then serves that stride to callers. Eligibility
 * is checked again on read, because the map is only pruned once per tick.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.content.entity.StaffFlightStrideState;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.WalkAnimationState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class StaffFlightStrideClient {
	/**
	 * Keyed by object identity. The map is emptied whenever no client level is loaded, and an
	 * entry is dropped on the next tick once its player changes level or stops qualifying.
	 */
	private static final Map<AbstractClientPlayer, Motion> MOTION = new IdentityHashMap<>();

	private StaffFlightStrideClient() {
	}

	@SubscribeEvent
	public static void sample(ClientTickEvent.Post event) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			MOTION.clear();
			return;
		}
		MOTION.keySet().removeIf(player -> player.level() != level || !eligible(player));
		// The raw cast lets the level's player list be iterated as `AbstractClientPlayer` without
		// copying it.
		for (AbstractClientPlayer player : (List<AbstractClientPlayer>) (List) level.players()) {
			if (eligible(player)) {
				MOTION.computeIfAbsent(player, Motion::new).sample(player);
			}
		}
	}

	public static WalkAnimationState animation(AbstractClientPlayer player) {
		var motion = MOTION.get(player);
		// Returns null when there is no stride yet or the player has stopped qualifying since the
		// last tick's prune.
		return motion != null && eligible(player) ? motion.animation : null;
	}

	/**
	 * A player qualifies when airborne, alive, not spectating, riding, elytra-flying or swimming,
	 * standing or crouching, and has ACTIVE set to true. Only the local player must also have the
	 * flying ability on.
	 */
	private static boolean eligible(AbstractClientPlayer player) {
		var standing = player.getPose();
		return !player.isRemoved()
				&& player.isAlive()
				&& !player.onGround()
				&& !player.isSpectator()
				&& !player.isPassenger()
				&& !player.isFallFlying()
				&& !player.isVisuallySwimming()
				&& (standing == Pose.STANDING || standing == Pose.CROUCHING)
				&& Boolean.TRUE.equals(player.getExistingDataOrNull(StaffFlightStrideState.ACTIVE))
				&& (!((Object) player instanceof LocalPlayer) || player.getAbilities().flying);
	}

	private static final class Motion {
		private WalkAnimationState animation = new WalkAnimationState();
		private double x;
		private double z;

		/**
		 * Seeds the last position from the current one, so the first sample sees zero movement.
		 */
		Motion(AbstractClientPlayer player) {
			this.x = player.getX();
			this.z = player.getZ();
		}

		void sample(AbstractClientPlayer player) {
			var dx = player.getX() - this.x;
			var dz = player.getZ() - this.z;
			// The stored position is updated before the teleport check, so after a reset the next
			// delta is measured from the new spot.
			this.x = player.getX();
			this.z = player.getZ();
			var squared = dx * dx + dz * dz;
			// A jump of more than 8 blocks is treated as a teleport and resets the animation
			if (squared > 64.0) {
				this.animation = new WalkAnimationState();
				return;
			}
			// Strength is horizontal distance per tick times 4, capped at 1. For example, 0.1
			// blocks gives 0.4, and 0.25 blocks or more gives 1.0.
			var strength = Mth.clamp((float) Math.sqrt(squared) * 4.0F, 0.0F, 1.0F);
			this.animation.update(strength, 0.4F);
		}
	}
}
