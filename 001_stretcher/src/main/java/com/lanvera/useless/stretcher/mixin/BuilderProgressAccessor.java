/*
 * Exposes the private scan position of an RFTools builder block entity through a generated getter;
 * @Pseudo lets the mixin load without that class.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "mcjty.rftoolsbuilder.modules.builder.blocks.BuilderTileEntity",
        remap = false)
public interface BuilderProgressAccessor {

    @Accessor("scan")
    BlockPos uselessStretcher$getScan();
}
