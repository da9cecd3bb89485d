/*
 * Builds SHA-256 digests over a sequence of (recipe id, fingerprint, source id) tuples, one over
 * all tuples and one per source id, so a change in content or order changes the hash. An
 * Accumulator, confined to the thread that created it, feeds each tuple to running Digests and
 * keeps the tuples if asked. finish() then freezes it into a Completed snapshot. exportAsync
 * writes that snapshot as tab-separated text on a one-thread executor. It writes to a temp file
 * and moves the file into place only if the caller still reports the export as current.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Order-sensitive SHA-256 evidence over catalog tuples, overall and per source.
 *
 * <p>Tuples are retained only when requested, and retained tuples can be exported to a new
 * file under an absolute D: path, written to a temporary file first and then moved into place.
 */
public final class CatalogTupleEvidence {
  /**
   * First line of each exported file. The last field names the field encoding the digest uses, a
   * 32-bit big-endian length before each UTF-8 field.
   */
  public static final String FILE_HEADER =
      "USCTUPLE\t1\tSHA-256\tUTF8-LP32BE";

  /**
   * Hashed first into every digest, trailing zero byte included, so these hashes are kept apart
   * from hashes of the same tuple bytes fed without this prefix.
   */
  private static final byte[] DOMAIN =
      "USCTUPLE\0".getBytes(StandardCharsets.US_ASCII);

  /**
   * One worker and a queue of one: at most one export runs and one waits. A further submission
   * while both slots are taken is rejected by AbortPolicy, and exportAsync turns that into a
   * failed future.
   */
  private static final ThreadPoolExecutor EXPORTER =
      new ThreadPoolExecutor(
          1,
          1,
          0L,
          TimeUnit.MILLISECONDS,
          new ArrayBlockingQueue<>(1),
          runnable -> {
            Thread thread = new Thread(runnable, "stretcher-catalog-tuple-export");
            thread.setDaemon(true);
            return thread;
          },
          new ThreadPoolExecutor.AbortPolicy());

  private CatalogTupleEvidence() {}

  public record Tuple(String recipeId, String fingerprint, String sourceId) {
    public Tuple {
      recipeId = Objects.requireNonNull(recipeId, "recipeId");
      fingerprint = Objects.requireNonNull(fingerprint, "fingerprint");
      sourceId = Objects.requireNonNull(sourceId, "sourceId");
    }
  }

  public record SourceSummary(String sourceId, long count, String sha256) {}

  /**
   * List.copyOf takes an immutable copy and throws on a null list or a null element.
   */
  public record Summary(long count, String sha256, List<SourceSummary> sources) {
    public Summary {
      sources = List.copyOf(sources);
    }

    /**
     * Gives, for example, catalog-tuples-v1 count=3 sha256=<hex>
     * sources=[<b64>:2:<hex>,<b64>:1:<hex>]. Source ids are Base64 because that alphabet has no
     * ':' or ',', so an id cannot break the separators.
     */
    public String logLine() {
      StringBuilder out = new StringBuilder("catalog-tuples-v1 count=")
          .append(count)
          .append(" sha256=")
          .append(sha256)
          .append(" sources=[");
      for (int i = 0; i < sources.size(); i++) {
        SourceSummary source = sources.get(i);
        if (i != 0) out.append(',');
        out.append(encode(source.sourceId()))
            .append(':')
            .append(source.count())
            .append(':')
            .append(source.sha256());
      }
      return out.append(']').toString();
    }
  }

  /** Frozen, read-only view; retaining tuples is explicit. */
  public static final class Completed {
    private final Summary summary;
    private final List<Tuple> tuples;

    private Completed(Summary summary, List<Tuple> tuples) {
      this.summary = summary;
      // Wraps the accumulator's own list without copying it. The list stays fixed because the
      // accumulator refuses appends after finish.
      this.tuples = tuples == null ? null : Collections.unmodifiableList(tuples);
    }

    public Summary summary() {
      return summary;
    }

    public boolean retainsFullTuples() {
      return tuples != null;
    }

    /**
     * Throws rather than returning an empty list, so "not retained" cannot be confused with "no
     * tuples".
     */
    public List<Tuple> tuples() {
      if (tuples == null) {
        throw new IllegalStateException("Full tuple retention was not enabled");
      }
      return tuples;
    }
  }

  public static final class Accumulator {
    /**
     * Captured at construction; append and finish throw IllegalStateException when called from any
     * other thread or after finish.
     */
    private final Thread owner = Thread.currentThread();
    private final Digest total = new Digest();
    /**
     * Insertion order keeps the per-source summaries in the order in which each source first
     * appeared.
     */
    private final LinkedHashMap<String, Digest> sources =
        new LinkedHashMap<>();
    private final List<Tuple> tuples;
    private boolean finished;

    public Accumulator(boolean retainFullTuples) {
      // A null list means tuples are only digested, not kept, so memory stays limited to the
      // per-source digests.
      this.tuples = retainFullTuples ? new ArrayList<>() : null;
    }

    public void append(AlloyFurnaceRecipeCatalog.Entry entry) {
      checkOwner();
      Objects.requireNonNull(entry, "entry");
      // The recipe id goes in through toString(), so the digest covers its textual form.
      append(entry.identity().recipeId().toString(),
          entry.identity().fingerprint(), entry.sourceId());
    }

    /** Same identity contract as an entry. */
    public void append(String recipeId, String fingerprint, String sourceId) {
      checkOwner();
      Objects.requireNonNull(recipeId, "recipeId");
      Objects.requireNonNull(fingerprint, "fingerprint");
      Objects.requireNonNull(sourceId, "sourceId");
      // Each field is encoded to UTF-8 once, and the same bytes feed both the total digest and the
      // source digest.
      byte[] id = recipeId.getBytes(StandardCharsets.UTF_8);
      byte[] fp = fingerprint.getBytes(StandardCharsets.UTF_8);
      byte[] source = sourceId.getBytes(StandardCharsets.UTF_8);
      total.append(id, fp, source);
      // Example: appending (r1,f1,A), (r2,f2,B), (r3,f3,A) gives a total count of 3, A count 2 and
      // B count 1, with A listed before B.
      sources.computeIfAbsent(sourceId, ignored -> new Digest()).append(id, fp, source);
      if (tuples != null) tuples.add(new Tuple(recipeId, fingerprint, sourceId));
    }

    public Completed finish() {
      checkOwner();
      // Set before the digests are finished, so any later append or second finish throws instead
      // of hashing again from a reset digest.
      finished = true;
      List<SourceSummary> sourceSummaries = new ArrayList<>(sources.size());
      sources.forEach((id, digest) -> sourceSummaries.add(
          new SourceSummary(id, digest.count, digest.finish())));
      return new Completed(
          new Summary(total.count, total.finish(), sourceSummaries), tuples);
    }

    private void checkOwner() {
      if (Thread.currentThread() != owner) {
        throw new IllegalStateException("Tuple evidence must stay on its catalog owner");
      }
      if (finished) throw new IllegalStateException("Tuple evidence is already frozen");
    }
  }

  private static final class Digest {
    private final MessageDigest digest;
    /**
     * Scratch buffer reused for the 4-byte length prefixes and the 8-byte count. Sharing it relies
     * on the accumulator keeping all calls on one thread.
     */
    private final byte[] number = new byte[8];
    private long count;

    Digest() {
      try {
        digest = MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException e) {
        throw new IllegalStateException(e);
      }
      digest.update(DOMAIN);
      // The buffer is still all zero here, so the four bytes hashed are 00 00 00 01.
      number[3] = 1; // UTF8-LP32BE tuple-encoding version.
      digest.update(number, 0, 4);
    }

    void append(byte[] id, byte[] fingerprint, byte[] source) {
      digest.update((byte) 1); // Tuple record marker; 0 marks the trailer.
      field(id);
      field(fingerprint);
      field(source);
      count++;
    }

    void field(byte[] value) {
      // The length prefix fixes field boundaries: ("ab","c") hashes as 00 00 00 02 ab 00 00 00 01
      // c, which differs from ("a","bc").
      number[0] = (byte) (value.length >>> 24);
      number[1] = (byte) (value.length >>> 16);
      number[2] = (byte) (value.length >>> 8);
      number[3] = (byte) value.length;
      digest.update(number, 0, 4);
      digest.update(value);
    }

    String finish() {
      digest.update((byte) 0);
      // Writes the count as 8 bytes big-endian, so a count of 3 gives 00 00 00 00 00 00 00 03 and
      // ties the hash to the number of tuples.
      for (int i = 0; i < 8; i++) number[i] = (byte) (count >>> ((7 - i) * 8));
      digest.update(number);
      return HexFormat.of().formatHex(digest.digest());
    }
  }

  /**
   * Writes the retained tuples and summaries to a new file on a single background worker. The
   * export is cancelled when the future is cancelled or {@code stillCurrent} turns false, checked
   * before writing, every 1024 tuples and before the final move.
   */
  public static CompletableFuture<Path> exportAsync(
      Completed completed, Path destination, BooleanSupplier stillCurrent) {
    Objects.requireNonNull(completed, "completed");
    Objects.requireNonNull(stillCurrent, "stillCurrent");
    // This call and requireDPath throw straight to the caller instead of failing the future:
    // IllegalStateException if tuples were not retained, IllegalArgumentException for a bad path.
    List<Tuple> tuples = completed.tuples();
    Path path = requireDPath(destination);
    CompletableFuture<Path> result = new CompletableFuture<>();
    try {
      EXPORTER.execute(() -> {
        Path temp = null;
        try {
          // A CancellationException from any check is caught below and fails the future. If the
          // future was already cancelled, that completion has no effect.
          checkCurrent(stillCurrent, result);
          Path parent = path.getParent();
          // Checks the real path of the nearest existing ancestor before createDirectories, so new
          // directories are only made under a location that resolves onto D:.
          checkExistingAncestors(parent);
          Files.createDirectories(parent);
          // A symlink below D: can make the lexical parent resolve outside D:.
          requireDPath(parent.toRealPath());
          // Fails early. Files.move without REPLACE_EXISTING also fails if the file appears before
          // the move.
          if (Files.exists(path)) throw new IOException("Tuple export already exists: " + path);
          // The temp file sits in the destination directory, so the final move stays within one
          // directory.
          temp = Files.createTempFile(parent, ".catalog-tuples-", ".part");
          try (BufferedWriter out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            line(out, FILE_HEADER);
            long index = 0L;
            for (Tuple tuple : tuples) {
              // index & 1023 is 0 at indices 0, 1024, 2048 and so on, so staleness is checked
              // before the first tuple and every 1024 after. index - 1 below is the tuple's
              // zero-based position.
              if ((index++ & ((1 << 10) - 1)) == 0) checkCurrent(stillCurrent, result);
              // Fields are Base64, so tabs or newlines inside values cannot break the line format.
              line(out, "T" + '\t' + (index - 1) + '\t'
                  + encode(tuple.recipeId()) + '\t'
                  + encode(tuple.fingerprint()) + '\t'
                  + encode(tuple.sourceId()));
            }
            Summary summary = completed.summary();
            line(out, "TOTAL" + '\t' + summary.count() + '\t' + summary.sha256());
            for (SourceSummary source : summary.sources()) {
              line(out, "S" + '\t' + encode(source.sourceId())
                  + '\t' + source.count() + '\t' + source.sha256());
            }
            line(out, "END");
          }
          // Last check, after the writer is closed. A stale export then leaves no file, because
          // finally deletes the temp file.
          checkCurrent(stillCurrent, result);
          Files.move(temp, path);
          // Cleared so that finally does not delete the file that was just moved.
          temp = null;
          result.complete(path);
        } catch (Exception e) {
          result.completeExceptionally(e);
        } finally {
          if (temp != null) {
            try {
              Files.deleteIfExists(temp);
            } catch (IOException ignored) {
              // Best-effort cleanup of the temporary file.
            }
          }
        }
      });
    } catch (RejectedExecutionException e) {
      result.completeExceptionally(e);
    }
    return result;
  }

  private static void checkCurrent(
      BooleanSupplier stillCurrent, CompletableFuture<?> result) {
    if (result.isCancelled() || !stillCurrent.getAsBoolean()) {
      throw new CancellationException("Stale catalog tuple export");
    }
  }

  private static Path requireDPath(Path destination) {
    Objects.requireNonNull(destination, "destination");
    // The root must be D:\ ignoring case. On a file system with other roots, such as Unix '/',
    // every path is rejected.
    if (!destination.isAbsolute()
        || destination.getRoot() == null
        || !"D:\\".equalsIgnoreCase(destination.getRoot().toString())) {
      throw new IllegalArgumentException("Tuple evidence exports require an absolute D: path");
    }
    // normalize drops '.' and '..', so D:\a\..\b.txt becomes D:\b.txt. A path that is only the
    // root has no parent and is rejected.
    Path absolute = destination.normalize();
    if (absolute.getParent() == null) {
      throw new IllegalArgumentException("Tuple export must name a file");
    }
    return absolute;
  }

  private static void checkExistingAncestors(Path parent) throws IOException {
    Path ancestor = parent;
    while (ancestor != null && !Files.exists(ancestor)) ancestor = ancestor.getParent();
    if (ancestor == null) throw new IOException("No existing D: export ancestor");
    // toRealPath follows links, so an existing ancestor that links off D: is rejected.
    Path real = ancestor.toRealPath();
    if (real.getRoot() == null || !"D:\\".equalsIgnoreCase(real.getRoot().toString())) {
      throw new IOException("Tuple export ancestor resolves outside D: " + ancestor);
    }
  }

  private static String encode(String value) {
    return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
  }

  private static void line(BufferedWriter out, String text) throws IOException {
    out.write(text);
    out.write('\n');
  }
}
