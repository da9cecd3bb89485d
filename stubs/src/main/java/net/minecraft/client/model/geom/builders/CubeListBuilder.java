// Stand-in for the host game's net.minecraft.client.model.geom.builders.CubeListBuilder: only the members this project calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int x, int y) {
        xTexOffs = x;
        yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() { return mirror(true); }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ) {
        return addBox(originX, originY, originZ, dimensionX, dimensionY, dimensionZ, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimensionX, float dimensionY,
                                  float dimensionZ, CubeDeformation deformation) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, originX, originY, originZ, dimensionX, dimensionY, dimensionZ, deformation, mirror));
        return this;
    }

    public List<CubeDefinition> getCubes() { return List.copyOf(cubes); }
}
