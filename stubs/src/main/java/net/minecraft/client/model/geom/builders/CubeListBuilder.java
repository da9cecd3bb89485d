// Stand-in for the host game's net.minecraft.client.model.geom.builders.CubeListBuilder: only the members this project calls.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
}
