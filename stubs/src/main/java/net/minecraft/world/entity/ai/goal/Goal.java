// Stand-in for the host game's net.minecraft.world.entity.ai.goal.Goal: only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
