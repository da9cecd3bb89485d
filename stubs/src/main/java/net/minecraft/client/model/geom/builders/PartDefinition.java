// Stand-in for the host game's net.minecraft.client.model.geom.builders.PartDefinition: only the members this project calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose partPose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), partPose);
        PartDefinition previous = children.put(name, child);
        if (previous != null) child.children.putAll(previous.children);
        return child;
    }

    public PartDefinition getChild(String name) { return children.get(name); }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes.stream().map(cube -> cube.bake(texWidth, texHeight)).toList(), baked);
        part.setInitialPose(partPose);
        part.loadPose(partPose);
        return part;
    }
}
