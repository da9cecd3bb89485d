/*
 * Decides whether the installed mod with id MOD_ID owns the recall key, which holds only when its
 * version string is in COMBAT_KEY_VERSIONS and the marker class cannot be found.
 * usesCombatDollKeyDuringLoading reads the loading mod list, and usesCombatDollKey reads the
 * runtime ModList; both reach the answer through ownsRecallKey.
 */
package com.lanvera.useless.stretcher.compat;

import java.util.Set;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforgespi.language.IModInfo;

public final class CombatDollRecallCompat {
    public static final String MOD_ID = "two_i_combat_doll";

    private static final String STRETCHER_KEY_MARKER =
            "com.twoi.combatdoll.compat.StretcherRecallKeyV1";
    /**
     * Matched exactly against the version's toString, so any version absent from this set,
     * including later ones, yields false.
     */
    private static final Set<String> COMBAT_KEY_VERSIONS = Set.of(
            "1.21.1-1.3.0",
            "1.21.1-1.3.1",
            "1.21.1-1.3.2",
            "1.21.1-1.3.3",
            "1.21.1-1.3.4",
            "1.21.1-1.3.5-beta.1",
            "1.21.1-1.3.5",
            "1.21.1-1.3.6-beta.1",
            "1.21.1-1.3.6-beta.2",
            "1.21.1-1.3.6-beta.3");

    private CombatDollRecallCompat() {
    }

    public static boolean usesCombatDollKeyDuringLoading() {
        final LoadingModList loadingModList = FMLLoader.getLoadingModList();
        // With no loading list available yet, the runtime ModList answers instead.
        if (loadingModList == null)
            return usesCombatDollKey();
        return loadingModList.getMods().stream()
                .filter(info -> MOD_ID.equals(info.getModId()))
                .anyMatch(CombatDollRecallCompat::ownsRecallKey);
    }

    public static boolean usesCombatDollKey() {
        final var modList = ModList.get();
        // A missing ModList or a missing container for MOD_ID both yield false.
        return modList != null && modList.getModContainerById(MOD_ID)
                .map(mod -> ownsRecallKey(mod.getModInfo()))
                .orElse(false);
    }

    // A listed version owns the recall key unless it ships the marker class.
    private static boolean ownsRecallKey(final IModInfo info) {
        if (!COMBAT_KEY_VERSIONS.contains(info.getVersion().toString()))
            return false;
        try {
            // Passing false for initialize only looks the class up through this class's loader, so
            // none of its static initializers run.
            Class.forName(
                    STRETCHER_KEY_MARKER,
                    false,
                    CombatDollRecallCompat.class.getClassLoader());
            return false;
        } catch (ClassNotFoundException ignored) {
            return true;
        }
    }
}
