// Stand-in for the host game's net.minecraft.world.level.block.Mirror: mirroring in structure placement.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public int mirror(int rotation, int positions) {
        int half = positions / 2;
        int value = rotation > half ? rotation - positions : rotation;
        return switch (this) {
            case LEFT_RIGHT -> (half - value + positions) % positions;
            case FRONT_BACK -> (positions - value) % positions;
            default -> rotation;
        };
    }
}
