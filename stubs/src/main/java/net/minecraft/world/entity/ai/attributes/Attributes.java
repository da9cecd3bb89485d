// Stand-in for the host game's net.minecraft.world.entity.ai.attributes.Attributes: only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
