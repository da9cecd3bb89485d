// Stand-in for the host game's net.minecraft.world.entity.animal.Turtle: only the members this project calls.
package net.minecraft.world.entity.animal;

public class Turtle {
}
