// Stand-in for the host game's net.minecraft.client.resources.model.BakedModel: only the members this project calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
