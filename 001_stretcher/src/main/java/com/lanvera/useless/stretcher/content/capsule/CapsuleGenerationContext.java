package com.lanvera.useless.stretcher.content.capsule;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Thread-local current capsule generation context. Contexts nest on one thread; each keeps a
 * link to the context it replaced and restores it on close.
 */
public final class CapsuleGenerationContext implements AutoCloseable {
    /**
     * CURRENT holds the innermost context. LAST_FAILURE outlives close() so code after the try
     * block can still fetch the failure.
     */
    private static final ThreadLocal<CapsuleGenerationContext> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<CapsuleGravitySupport.IndexBlocked> LAST_FAILURE =
        new ThreadLocal<>();

    private final CapsuleGenerationContext previous;
    private final ServerLevel target;
    private final ServerLevel source;
    private final int dx;
    private final int dy;
    private final int dz;
    private final boolean sourceTerrain;
    private final boolean nativeMeteoriteGravity;
    private CapsuleGravitySupport.IndexBlocked gravityFailure;
    private final Map<String, Integer> heights = new HashMap<>();

    CapsuleGenerationContext(ServerLevel target, ServerLevel source,
                             CapsuleInstances.Instance instance) {
        this(target, source, instance, false);
    }

    CapsuleGenerationContext(ServerLevel target, ServerLevel source,
                             CapsuleInstances.Instance instance,
                             boolean sourceTerrain) {
        this(target, source, instance, sourceTerrain, null);
    }

    /**
     * Only an AE2 meteorite generated inside a capsule dimension captures native gravity.
     */
    CapsuleGenerationContext(ServerLevel target, ServerLevel source,
                             CapsuleInstances.Instance instance, boolean sourceTerrain,
                             ChunkPos meteoriteCenter) {
        previous = CURRENT.get();
        // Opening an outermost context drops any failure left over from earlier generation on this
        // thread.
        if (previous == null) LAST_FAILURE.remove();
        this.target = target;
        this.source = source;
        this.sourceTerrain = sourceTerrain;
        nativeMeteoriteGravity = "ae2:meteorite".equals(instance.structure)
            && CapsuleDimensions.isCapsule(target.dimension().location());
        // This runs before CURRENT.set, so during the preflight call any enclosing context is
        // still the current one.
        if (nativeMeteoriteGravity && meteoriteCenter != null) {
            // Preflight the gravity capture at the meteorite's chunk before generation continues.
            CapsuleGravitySupport.preflightCallback(target, meteoriteCenter);
        }
        this.dx = instance.sourceOffsetX;
        this.dy = instance.sourceOffsetY;
        this.dz = instance.sourceOffsetZ;
        CURRENT.set(this);
    }

    public static Integer sourceHeight(Level level, Heightmap.Types type, int x, int z) {
        CapsuleGenerationContext ctx = CURRENT.get();
        // null means this context supplies no height for that level.
        if (ctx == null || !ctx.sourceTerrain || ctx.target != level) return null;
        // Cached per heightmap type and column for this context's lifetime. The height is read at
        // the source column shifted by dx and dz, then moved into target space by subtracting dy;
        // for example, a base height of 70 with dy 6 gives 64.
        String key = type.name() + ":" + x + ":" + z;
        return ctx.heights.computeIfAbsent(key, ignored -> ctx.source.getChunkSource().getGenerator()
            .getBaseHeight(x + ctx.dx, z + ctx.dz, type, ctx.source,
                ctx.source.getChunkSource().randomState()) - ctx.dy);
    }

    public static boolean activeFor(Object area) {
        CapsuleGenerationContext ctx = CURRENT.get();
        return ctx != null && ctx.target == area;
    }

    /** Checks only the innermost active context. */
    public static boolean capturesGravityFor(ServerLevel area) {
        CapsuleGenerationContext ctx = CURRENT.get();
        return ctx != null && ctx.target == area && ctx.nativeMeteoriteGravity;
    }

    /** Whether any generation context is active on this thread. */
    public static boolean hasActiveCallback() {
        return CURRENT.get() != null;
    }

    /**
     * Records the failure on the current context and every enclosing one that has none yet.
     */
    public static void recordGravityFailure(
        CapsuleGravitySupport.IndexBlocked gravityFailure) {
        // Walks outward through enclosing contexts. A failure already recorded on an outer context
        // is kept, not replaced.
        for (CapsuleGenerationContext ctx = CURRENT.get(); ctx != null; ctx = ctx.previous) {
            if (ctx.gravityFailure == null) ctx.gravityFailure = gravityFailure;
        }
    }

    /**
     * Returns and clears the failure last raised by {@link #close()} on this thread.
     */
    public static CapsuleGravitySupport.IndexBlocked takeGravityFailure() {
        CapsuleGravitySupport.IndexBlocked failure = LAST_FAILURE.get();
        LAST_FAILURE.remove();
        return failure;
    }

    @Override
    public void close() {
        // The previous context is restored before throwing, so an exception never leaves this
        // context installed.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
        CapsuleGravitySupport.IndexBlocked failure = gravityFailure;
        if (failure != null) {
            // Marks enclosing contexts so each one also throws when it closes. LAST_FAILURE then
            // holds the failure thrown most recently.
            recordGravityFailure(failure);
            LAST_FAILURE.set(failure);
            // Each close throws its own copy rather than rethrowing one shared object.
            throw failure.copyForClose();
        }
    }
}
