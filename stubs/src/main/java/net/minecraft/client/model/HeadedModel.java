// Stand-in for the host game's net.minecraft.client.model.HeadedModel: only the members this project calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart getHead();
}
