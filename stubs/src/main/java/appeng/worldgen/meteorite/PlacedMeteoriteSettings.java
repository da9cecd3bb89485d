// Stand-in for the AE2 mod's appeng.worldgen.meteorite.PlacedMeteoriteSettings: where a meteorite sits and how big it is.
package appeng.worldgen.meteorite;

import net.minecraft.core.BlockPos;

public final class PlacedMeteoriteSettings {
    private final BlockPos pos;
    private final float meteoriteRadius;

    public PlacedMeteoriteSettings(BlockPos pos, float meteoriteRadius) {
        this.pos = pos;
        this.meteoriteRadius = meteoriteRadius;
    }

    public BlockPos getPos() {
        return pos;
    }

    public float getMeteoriteRadius() {
        return meteoriteRadius;
    }
}
