// Stand-in for the host game's net.minecraft.client.renderer.entity.MobRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T0, T1> {
}
