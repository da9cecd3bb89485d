// Stand-in for the host game's net.minecraft.world.damagesource.DamageTypes: only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
