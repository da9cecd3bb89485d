// Stand-in for the host game's net.minecraft.network.syncher.EntityDataAccessor: only the members this project calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T0> {
}
