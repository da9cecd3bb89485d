// Stand-in for the host game's net.minecraft.world.entity.animal.Sheep: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Sheep {
}
