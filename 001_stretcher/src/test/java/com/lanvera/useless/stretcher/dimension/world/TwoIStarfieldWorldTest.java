package com.lanvera.useless.stretcher.dimension.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The starfield level comes from the mod's dimension data; its chunks hold the floor and the courtyard. */
class TwoIStarfieldWorldTest {
    @Test
    void starfieldChunksShowFloorAndCourtyard() {
        ServerLevel starfield = Host.shared().server.getLevel(TwoIStarfieldDimensions.KEY);
        TwoIStarfieldChunkGenerator generator = assertInstanceOf(TwoIStarfieldChunkGenerator.class,
                starfield.getChunkSource().getGenerator());
        assertEquals(-64, starfield.getMinBuildHeight());
        // Plain floor away from a courtyard: bedrock at 60, three floor blocks, air from the arrival height.
        BlockPos column = new BlockPos(20000, 0, 3000);
        assertSame(Blocks.BEDROCK, starfield.getBlockState(column.atY(60)).getBlock());
        BlockState floor = starfield.getBlockState(column.atY(63));
        assertTrue(floor.blocksMotion());
        assertEquals(floor, starfield.getBlockState(column.atY(61)));
        assertTrue(starfield.getBlockState(column.atY(64)).isAir());
        assertEquals(64, starfield.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ()));
        // The courtyard centred at 8 + 16384: its floor centre, a gate pillar with its lantern, the moss home top.
        BlockPos center = new BlockPos(16392, 64, 8);
        assertSame(Blocks.LIGHT_BLUE_CONCRETE, starfield.getBlockState(center.below()).getBlock());
        assertSame(Blocks.QUARTZ_PILLAR, starfield.getBlockState(center.offset(3, 0, 12)).getBlock());
        assertSame(Blocks.SEA_LANTERN, starfield.getBlockState(center.offset(-3, 4, 12)).getBlock());
        assertSame(Blocks.MOSS_BLOCK, starfield.getBlockState(center.offset(6, -1, -5)).getBlock());
        List<String> debug = new ArrayList<>();
        generator.addDebugScreenInfo(debug, starfield.getChunkSource().randomState(), center);
        assertEquals(List.of("2i Starfield Superflat - arrival Y=64"), debug);
    }
}
