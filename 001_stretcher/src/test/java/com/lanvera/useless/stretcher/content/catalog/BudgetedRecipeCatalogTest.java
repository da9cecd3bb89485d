package com.lanvera.useless.stretcher.content.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The server's alloy catalog never builds on the caller; it builds over server ticks; invalidate cancels. */
class BudgetedRecipeCatalogTest {
    @Test
    void serverCatalogBuildsOverTicksAndInvalidateCancels() {
        Host host = Host.shared();
        ServerLevel level = host.server.overworld();
        AlloyFurnaceRecipeCatalog.invalidate(level);
        // The first caller gets the empty snapshot at once; a build is scheduled.
        assertTrue(AlloyFurnaceRecipeCatalog.entries(level).isEmpty());
        assertFalse(AlloyFurnaceRecipeCatalog.isReady(level));
        assertTrue(BudgetedRecipeCatalog.pending(level));
        // Invalidating the manager cancels the scheduled build.
        AlloyFurnaceRecipeCatalog.invalidate(level);
        assertFalse(BudgetedRecipeCatalog.pending(level));
        assertEquals("idle", BudgetedRecipeCatalog.status(level).phase());

        // A small step budget leaves the build part-way after one advance.
        AlloyFurnaceRecipeCatalog.prewarm(level);
        BudgetedRecipeCatalog.tick(level, Long.MAX_VALUE, 3);
        String phase = BudgetedRecipeCatalog.status(level).phase();
        assertNotEquals("idle", phase);
        assertFalse(AlloyFurnaceRecipeCatalog.isReady(level));
        // The server's ticks finish it (ServerTickEvent.Post drives the overworld's build).
        int[] ticks = {0};
        CatalogLog.tickUntil(() -> AlloyFurnaceRecipeCatalog.isReady(level), () -> {
            host.server.tickServer(() -> true);
            ticks[0]++;
        });
        assertTrue(AlloyFurnaceRecipeCatalog.isReady(level), "built after " + ticks[0] + " ticks");
        List<AlloyFurnaceRecipeCatalog.Entry> built = AlloyFurnaceRecipeCatalog.entries(level);
        assertEquals(List.of("useless_mod:advanced_alloy_furnace", "useless_mod:me_pattern_assembly",
                "useless_mod:passive_crafting_hatch", "useless_mod:useful_ingot"),
                built.stream().map(e -> e.identity().recipeId().toString()).toList());
        assertSame(built, AlloyFurnaceRecipeCatalog.entries(level));
        assertFalse(BudgetedRecipeCatalog.pending(level));
    }

    @Test
    void generationChangeMidBuildDropsTheBuild() {
        ServerLevel level = Host.shared().server.overworld();
        AlloyFurnaceRecipeCatalog.invalidate(level);
        AlloyFurnaceRecipeCatalog.prewarm(level);
        BudgetedRecipeCatalog.tick(level, Long.MAX_VALUE, 2);
        long generation = NativeCatalogAccess.generation(level.getRecipeManager());
        // A snapshot built for an older generation is refused.
        assertFalse(NativeCatalogAccess.publish(level.getRecipeManager(), generation - 1,
                NativeCatalogAccess.empty(generation - 1), 0));
        AlloyFurnaceRecipeCatalog.invalidate(level);
        assertFalse(BudgetedRecipeCatalog.pending(level));
        assertFalse(AlloyFurnaceRecipeCatalog.isReady(level));
        assertTrue(AlloyFurnaceRecipeCatalog.entries(level).isEmpty());
    }
}
