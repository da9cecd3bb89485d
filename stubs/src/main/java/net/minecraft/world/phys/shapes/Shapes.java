// Stand-in for the host game's net.minecraft.world.phys.shapes.Shapes: shape factories.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}
    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    /**
     * Unlike the game's Shapes.box, which throws IllegalArgumentException when a min exceeds its
     * max, this stub accepts such bounds.
     */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) { return create(x0, y0, z0, x1, y1, z1); }
    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) { return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1))); }
    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) boxes.addAll(s.toAabbs());
        return new VoxelShape(boxes);
    }
}
