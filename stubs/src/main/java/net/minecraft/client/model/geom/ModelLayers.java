// Stand-in for the host game's net.minecraft.client.model.geom.ModelLayers: only the members this project calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
