/*
 * Hooks the end of the server's level creation so capsule dimensions are set up once the normal
 * levels exist. The bootstrap reuses the server's own storage access, worker executor and chunk
 * progress listener.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.capsule.CapsuleDimensions;

import java.util.concurrent.Executor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class CapsuleDimensionBootstrapMixin {
    /**
     * Shadowed to hand the server's world storage to the bootstrap.
     */
    @Shadow
    @Final
    protected LevelStorageSource.LevelStorageAccess storageSource;

    @Shadow
    @Final
    private Executor executor;

    /**
     * Injected at RETURN so the levels built by createLevels already exist when bootstrap runs.
     * The double cast turns the mixin's this into the MinecraftServer instance.
     */
    @Inject(method = "createLevels", at = @At("RETURN"))
    private void stretcher$mirrorDimensions(ChunkProgressListener chunkProgressListener, CallbackInfo ci) {
        CapsuleDimensions.bootstrap((MinecraftServer) (Object) this, this.executor, this.storageSource, chunkProgressListener);
    }
}
