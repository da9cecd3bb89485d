/*
 * Guards and records a per-chunk gravity index for capsule dimensions, stored as a chunk data
 * attachment that maps section-local positions to codes for gravel, sand and red sand. Server
 * startup is refused if an older data file is present. During generation, `preflightCallback` and
 * `beforeNativePlacement` throw `IndexBlocked` when a chunk is missing or its index is blocked.
 * `afterSuccessfulPlacement` then sets or clears the entry for each placed block.
 * `shouldKeepStatic` reads the index so recorded blocks are held in place. Failures that are not
 * symmetric preflight ones are also reported to `CapsuleGenerationContext`.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class CapsuleGravitySupport
{
  private CapsuleGravitySupport() {}


  /**
   * `Files.notExists` is false both when the file exists and when its existence cannot be
   * determined, so either case stops server start; the file itself is never touched.
   */
  @SubscribeEvent
  public static void beforeStart(ServerAboutToStartEvent event) {
    Path original = event.getServer().getWorldPath(LevelResource.ROOT).resolve("data").resolve("useless_stretcher_capsule_gravity.dat");
    if (!Files.notExists(original, LinkOption.NOFOLLOW_LINKS)) {
      throw new IllegalStateException("Private capsule gravity revision A data detected: " + original + "; revision B requires a verified migration before this world may tick. Original file retained.");
    }
  }

  /**
   * True only for a capsule dimension when called on that server's own thread, which every other
   * entry point requires.
   */
  public static boolean eligible(ServerLevel level) {
    return level != null && CapsuleDimensions.isCapsule(level.dimension().location()) && level.getServer().isSameThread();
  }

  /**
   * Reports failures with `beforeCallback` true; a missing chunk or a blocked index throws, while
   * an absent attachment passes.
   */
  public static void preflightCallback(ServerLevel level, ChunkPos callbackPos) {
    if (!eligible(level)) {
      throw new IllegalStateException("Native gravity callback must run on its capsule server thread");
    }
    LevelChunk chunk = level.getChunkSource().getChunkNow(callbackPos.x, callbackPos.z);
    if (chunk == null) {
      throw blocked(level, callbackPos, true, "prepared_chunk_unavailable");
    }
    CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
    if (data != null && data.isBlocked()) {
      throw blocked(level, callbackPos, true, data.blockedReason());
    }
  }

  /**
   * Checks only when the context is capturing gravity and the state has a gravity code, so
   * ordinary blocks never fail here.
   */
  public static void beforeNativePlacement(ServerLevel level, BlockPos pos, BlockState state) {
    if (!eligible(level) || !CapsuleGenerationContext.capturesGravityFor(level) || code(state) == 0) {
      return;
    }
    LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    if (chunk == null) {
      throw blocked(level, new ChunkPos(pos), false, "late_chunk_unavailable");
    }
    CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
    if (data != null && data.isBlocked()) {
      throw blocked(level, chunk.getPos(), false, data.blockedReason());
    }
  }

  /**
   * Must run after the write has succeeded; it keeps the index in step with the block now at
   * `pos`.
   */
  public static void afterSuccessfulPlacement(ServerLevel level, BlockPos pos, BlockState state) {
    if (!eligible(level)) {
      return;
    }
    LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    if (chunk == null) {
      // A missing chunk is only an error when this placement would have been recorded.
      if (CapsuleGenerationContext.capturesGravityFor(level) && code(state) != 0) {
        throw blocked(level, new ChunkPos(pos), false, "chunk_unavailable_after_write");
      }
      return;
    }
    int code = code(state);
    if (CapsuleGenerationContext.capturesGravityFor(level) && code != 0) {
      // `getData` creates the attachment when absent, whereas the clear path below only touches
      // one that already exists.
      CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getData(CapsuleChunkGravityAttachments.TYPE);
      if (data.isBlocked()) {
        throw blocked(level, chunk.getPos(), false, data.blockedReason());
      }
      // `set` returning true means the stored value changed, so only real changes mark the chunk
      // for saving.
      if (data.set(pos.getY() >> 4, local(pos), code)) {
        chunk.setUnsaved(true);
      }
    } else {
      // Overwriting a recorded block with anything uncaptured removes its stale entry; a blocked
      // index is left untouched.
      CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
      if (data != null && !data.isBlocked() && data.clear(pos.getY() >> 4, local(pos))) {
        chunk.setUnsaved(true);
      }
    }
  }

  public static boolean shouldKeepStatic(ServerLevel level, BlockPos pos, BlockState state) {
    if (!eligible(level)) {
      return false;
    }
    LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    if (chunk == null) {
      return false;
    }
    CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
    if (data == null) {
      return false;
    }
    // With a blocked index, every gravel, sand or red sand block is kept static, whatever it
    // records.
    if (data.isBlocked()) {
      return code(state) != 0;
    }
    int value = data.get(pos.getY() >> 4, local(pos));
    if (value == 0) {
      return false;
    }
    // A stale entry for a different block is dropped rather than honoured.
    if (value != code(state)) {
      if (data.clear(pos.getY() >> 4, local(pos))) {
        chunk.setUnsaved(true);
      }
      return false;
    }
    return true;
  }

  // Packs the section-local coordinates into a 12-bit index (y, z, x).
  private static int local(BlockPos pos) {
    // Example: x=17, y=70, z=-3 gives (6<<8)|(13<<4)|1 = 1745.
    return (pos.getY() & 0xF) << 8 | (pos.getZ() & 0xF) << 4 | pos.getX() & 0xF;
  }

  /**
   * Only the default states match; any other state of these blocks, or any other block, yields 0,
   * meaning not indexed.
   */
  private static int code(BlockState state) {
    if (state.equals(Blocks.GRAVEL.defaultBlockState())) {
      return 1;
    }
    if (state.equals(Blocks.SAND.defaultBlockState())) {
      return 2;
    }
    return state.equals(Blocks.RED_SAND.defaultBlockState()) ? 3 : 0;
  }

  public static boolean isPausedError(String message) {
    return "gravity_index_preflight_blocked".equals(message) || "gravity_index_partial_unknown".equals(message);
  }

  /**
   * Builds but does not throw the failure; callers throw it. A failure is symmetric only if it
   * happens before the callback and no callback is active, and only non-symmetric failures are
   * recorded in the generation context.
   */
  private static IndexBlocked blocked(ServerLevel level, ChunkPos pos, boolean beforeCallback, String reason) {
    boolean symmetric = beforeCallback && !CapsuleGenerationContext.hasActiveCallback();
    IndexBlocked failure = new IndexBlocked(level, pos, symmetric, reason);
    if (!symmetric) {
      CapsuleGenerationContext.recordGravityFailure(failure);
    }
    return failure;
  }

  /**
   * Carries a structured copy of the failure (dimension string, chunk, reason, attachment
   * snapshot) next to the readable message.
   */
  public static final class IndexBlocked extends IllegalStateException {
    public final boolean beforeCallback;
    public final String dimension;
    public final ChunkPos chunk;
    public final String reason;
    public final CompoundTag attachment;

    public IndexBlocked(ServerLevel level, ChunkPos chunk, boolean beforeCallback, String reason) {
      super("Capsule gravity index blocked: dimension=" + String.valueOf(level.dimension().location()) + " chunk=" + String.valueOf(chunk) + " before_callback=" + beforeCallback + " reason=" + reason);
      this.beforeCallback = beforeCallback;
      this.dimension = level.dimension().location().toString();
      this.chunk = chunk;
      this.reason = reason;
      // The snapshot is taken when the exception is created, so it shows the attachment as it
      // stood at the moment of failure.
      this.attachment = CapsuleGravitySupport.describeAttachment(level, chunk);
    }

    private IndexBlocked(String message, boolean beforeCallback, String dimension, ChunkPos chunk, String reason, CompoundTag attachment) {
      super(message);
      this.beforeCallback = beforeCallback;
      this.dimension = dimension;
      this.chunk = chunk;
      this.reason = reason;
      this.attachment = attachment.copy();
    }

    /**
     * Keeps the original message and fields but gives the copy its own attachment tag, via the
     * private constructor's `copy()`.
     */
    public IndexBlocked copyForClose() {
      return new IndexBlocked(getMessage(), this.beforeCallback, this.dimension, this.chunk, this.reason, this.attachment);
    }
  }

  /**
   * Status is one of unavailable, absent, blocked or valid; only the last two add the reason and a
   * fingerprint of the saved tag.
   */
  private static CompoundTag describeAttachment(ServerLevel level, ChunkPos pos) {
    CompoundTag description = new CompoundTag();
    LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
    if (chunk == null) {
      description.putString("status", "unavailable");
      return description;
    }
    CapsuleChunkGravityData data = (CapsuleChunkGravityData)chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
    if (data == null) {
      description.putString("status", "absent");
      return description;
    }
    description.putString("status", data.isBlocked() ? "blocked" : "valid");
    description.putString("blocked_reason", data.blockedReason());
    try {
      Tag saved = data.saveTag();
      description.putByte("tag_type", saved.getId());
      description.putString("hash", CapsuleGravityFingerprint.hash(saved));
    } catch (RuntimeException e) {
      description.putString("hash_error", e.getClass().getName());
    }
    return description;
  }
}
