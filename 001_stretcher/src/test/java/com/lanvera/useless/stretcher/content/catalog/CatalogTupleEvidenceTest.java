/*
 * Builds the alloy catalog over server ticks and checks the ordered digest line it logs against
 * one recomputed from its published entries. It also checks the export rules: a Completed that
 * kept only its summary cannot be exported, a path that is not an absolute D: path is refused, and
 * an accumulator accepts no tuples once finished.
 */
package com.lanvera.useless.stretcher.content.catalog;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A published catalog logs its ordered tuple digests; the tuple export takes only a D: path. */
class CatalogTupleEvidenceTest {
    @Test
    void publishedCatalogLogsItsDigests() {
        Host host = Host.shared();
        ServerLevel level = host.server.overworld();
        // The optional export asks for an absolute D: folder; any other folder only disables it.
        System.setProperty("useless_stretcher.catalogTupleDirectory", "catalog-tuples");
        String log;
        try {
            log = CatalogLog.capture(() -> {
                AlloyFurnaceRecipeCatalog.invalidate(level);
                AlloyFurnaceRecipeCatalog.prewarm(level);
                CatalogLog.tickUntil(() -> AlloyFurnaceRecipeCatalog.isReady(level), () -> host.server.tickServer(() -> true));
            });
        } finally {
            // The property is cleared in finally so later tests never see the export folder set.
            System.clearProperty("useless_stretcher.catalogTupleDirectory");
        }
        assertTrue(log.contains("Catalog tuple export requires an absolute D drive directory; export disabled"), log);
        List<AlloyFurnaceRecipeCatalog.Entry> entries = AlloyFurnaceRecipeCatalog.entries(level);
        // Appending the entries in published order to a summary-only accumulator must reproduce
        // the logged line, which here counts 4 tuples.
        CatalogTupleEvidence.Accumulator expected = new CatalogTupleEvidence.Accumulator(false);
        entries.forEach(expected::append);
        String line = expected.finish().summary().logLine();
        assertTrue(line.startsWith("catalog-tuples-v1 count=4 sha256="), line);
        assertTrue(log.contains("Cooperative catalog ordered evidence: ") && log.contains(line), log);
        // The digest follows the order of the tuples.
        CatalogTupleEvidence.Accumulator reversed = new CatalogTupleEvidence.Accumulator(false);
        // The same four tuples in reverse order must give a different digest line.
        entries.reversed().forEach(reversed::append);
        assertNotEquals(line, reversed.finish().summary().logLine());
    }

    @Test
    void exportNeedsRetainedTuplesAndADrivePath() {
        CatalogTupleEvidence.Accumulator plain = new CatalogTupleEvidence.Accumulator(false);
        plain.append("useless_mod:a", "00", "core");
        CatalogTupleEvidence.Completed summaryOnly = plain.finish();
        // A summary-only Completed fails with IllegalStateException even for a D: path. One that
        // kept its tuples fails with IllegalArgumentException for a relative path.
        assertThrows(IllegalStateException.class,
                () -> CatalogTupleEvidence.exportAsync(summaryOnly, Path.of("D:\\x.tuples"), () -> true));
        CatalogTupleEvidence.Accumulator full = new CatalogTupleEvidence.Accumulator(true);
        full.append("useless_mod:a", "00", "core");
        CatalogTupleEvidence.Completed retained = full.finish();
        assertThrows(IllegalArgumentException.class,
                () -> CatalogTupleEvidence.exportAsync(retained, Path.of("catalog.tuples"), () -> true));
        // Once finish has run, the accumulator refuses further tuples.
        assertThrows(IllegalStateException.class, () -> full.append("useless_mod:b", "01", "core"));
    }
}
