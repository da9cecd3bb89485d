// Stand-in for the host game's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal {
}
