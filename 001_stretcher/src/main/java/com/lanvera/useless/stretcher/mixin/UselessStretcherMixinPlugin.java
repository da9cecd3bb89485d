/*
 * Decides, per mixin class, whether that mixin is applied, matching on the end of the class name.
 * The choice depends on which mods are present and, for some mixins, their exact version strings.
 * Each lookup first asks FMLLoader's loading mod list and falls back to ModList. Both helpers
 * swallow runtime and linkage errors and then report the mod as absent. Any name not matched
 * returns true, and the other plugin hooks do nothing.
 */
package com.lanvera.useless.stretcher.mixin;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.compat.CombatDollRecallCompat;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class UselessStretcherMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The combat doll mixin is gated by CombatDollRecallCompat, not by a mod presence check.
        if (mixinClassName.endsWith(".CombatDollRecallMixin")) {
            return CombatDollRecallCompat.usesCombatDollKeyDuringLoading();
        }
        // These four JEI mixins need one of the listed useless_mod versions and also one of the
        // three listed JEI versions. A missing mod reads as a null version and fails the equals
        // checks.
        if (mixinClassName.endsWith(".CatalogJeiLookupMixin")
                || mixinClassName.endsWith(".CatalogJeiGuiMixin")
                || mixinClassName.endsWith(".CatalogJeiBuildTimingMixin")
                || mixinClassName.endsWith(".CatalogJeiIndexTimingMixin")) {
            String usefulModVersion = modVersionEarly("useless_mod");
            return ("1.21.1-2.4.6".equals(usefulModVersion)
                    || "1.21.1-2.4.6.2".equals(usefulModVersion)
                    || "1.21.1-2.4.6.5".equals(usefulModVersion)
                    || "1.21.1-2.4.6.6".equals(usefulModVersion))
                    && ("19.57.0.451".equals(modVersionEarly("jei"))
                    || "19.70.0.460".equals(modVersionEarly("jei"))
                    || "19.70.0.469".equals(modVersionEarly("jei")));
        }
        // This mixin depends only on the useless_mod version. Any unlisted version logs a warning,
        // including an absent mod, which logs as null.
        if (mixinClassName.endsWith(".BudgetedRecipeCatalogMixin")) {
            String usefulModVersion = modVersionEarly("useless_mod");
            boolean supported = "1.21.1-2.4.6".equals(usefulModVersion)
                    || "1.21.1-2.4.6.2".equals(usefulModVersion)
                    || "1.21.1-2.4.6.5".equals(usefulModVersion)
                    || "1.21.1-2.4.6.6".equals(usefulModVersion);
            if (!supported) {
                LogUtils.getLogger().warn("Catalog budget candidate does not patch unverified Useless Mod {}", usefulModVersion);
            }
            return supported;
        }
        // The same version rule and warning as the recipe catalog mixin above.
        if (mixinClassName.endsWith(".BudgetedClientCatalogMixin")) {
            String usefulModVersion = modVersionEarly("useless_mod");
            boolean supported = "1.21.1-2.4.6".equals(usefulModVersion)
                    || "1.21.1-2.4.6.2".equals(usefulModVersion)
                    || "1.21.1-2.4.6.5".equals(usefulModVersion)
                    || "1.21.1-2.4.6.6".equals(usefulModVersion);
            if (!supported) {
                LogUtils.getLogger().warn("Catalog budget candidate does not patch unverified Useless Mod {}", usefulModVersion);
            }
            return supported;
        }
        if (mixinClassName.endsWith(".CatalogJeiTimingMixin")) {
            String usefulModVersion = modVersionEarly("useless_mod");
            boolean supported = "1.21.1-2.4.6".equals(usefulModVersion)
                    || "1.21.1-2.4.6.2".equals(usefulModVersion)
                    || "1.21.1-2.4.6.5".equals(usefulModVersion)
                    || "1.21.1-2.4.6.6".equals(usefulModVersion);
            if (!supported) {
                LogUtils.getLogger().warn("Catalog budget candidate does not patch unverified Useless Mod {}", usefulModVersion);
            }
            // This mixin also needs JEI loaded. The warning depends only on the version check, so
            // it is logged even when JEI is absent.
            return supported && isModLoadedEarly("jei");
        }
        if (mixinClassName.endsWith(".Mbd2AsyncSyncMixin")) {
            // All four mods must be present. If any one is missing, the bridge is disabled
            // silently, with no warning.
            if (!isModLoadedEarly("ldlib2") || !isModLoadedEarly("mbd2")
                    || !isModLoadedEarly("ae2") || !isModLoadedEarly("ae2lt")) {
                return false;
            }
            String ldlibVersion = modVersionEarly("ldlib2");
            // Only LDLib2 2.2.44 passes. Any other version, or a null one, logs a warning and
            // disables the bridge.
            if (!"2.2.44".equals(ldlibVersion)) {
                LogUtils.getLogger().warn("MBD2/AE2LT sync bridge is verified for LDLib2 2.2.44; installed {} is not patched",
                        ldlibVersion == null ? "unknown version" : ldlibVersion);
                return false;
            }
            return true;
        }
        if (mixinClassName.endsWith(".OccultismRitualClockMixin")) {
            return isModLoadedEarly("occultism");
        }
        if (mixinClassName.endsWith(".LootrStaffBrushableMixin")) {
            // Requires one exact Lootr version string. Calling equals on the literal makes a null
            // version simply false.
            return "1.21.1-1.11.38.127".equals(modVersionEarly("lootr"));
        }
        if (mixinClassName.endsWith(".StaffRadiationShieldingMixin")
                || mixinClassName.endsWith(".StaffRadiationEntityMixin")) {
            return isModLoadedEarly("mekanism");
        }
        if (mixinClassName.endsWith(".TwoIArsRitualMixin") || mixinClassName.endsWith(".TwoIArsJarMixin")) {
            return isModLoadedEarly("ars_nouveau");
        }
        if (mixinClassName.endsWith(".TwoIBeeEncaseMixin") || mixinClassName.endsWith(".TwoIAmberMixin")) {
            return isModLoadedEarly("productivebees");
        }
        if (mixinClassName.endsWith(".ApotheosisEnchantingMenuMixin")) {
            return isModLoadedEarly("apothic_enchanting");
        }
        if (mixinClassName.endsWith(".ApotheosisEnchantingStatsMixin")) {
            return isModLoadedEarly("apothic_enchanting");
        }
        // Any mixin not matched above is applied unconditionally.
        return true;
    }

    /**
     * A non-null loading list is final: a miss there returns false without asking ModList. ModList
     * is used only when the loading list is null or throws, and a null ModList or an error there
     * gives false.
     */
    private static boolean isModLoadedEarly(String modId) {
        try {
            LoadingModList loadingModList = FMLLoader.getLoadingModList();
            if (loadingModList != null) {
                return loadingModList.getMods().stream().anyMatch(info -> modId.equals(info.getModId()));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Fall back to the ModList query below.
        }
        try {
            ModList list = ModList.get();
            return list != null && list.isLoaded(modId);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Uses the same two-stage lookup as isModLoadedEarly. It returns the version's string form, or
     * null when the mod is not found or both lookups fail.
     */
    private static String modVersionEarly(String modId) {
        try {
            LoadingModList loadingModList = FMLLoader.getLoadingModList();
            if (loadingModList != null) {
                return loadingModList.getMods().stream()
                        .filter(info -> modId.equals(info.getModId()))
                        .findFirst()
                        .map(info -> info.getVersion().toString())
                        .orElse(null);
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Fall back to the ModList query below.
        }
        try {
            ModList list = ModList.get();
            // The ternary avoids dereferencing a null ModList, and a missing container turns into
            // null through orElse.
            return list == null ? null : list.getModContainerById(modId)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse(null);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    @Override
    public void acceptTargets(Set<String> targets, Set<String> mixins) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }
}
