// Stand-in for the host game's net.minecraft.world.effect.MobEffects: only the members this project calls.
package net.minecraft.world.effect;

public class MobEffects {
}
