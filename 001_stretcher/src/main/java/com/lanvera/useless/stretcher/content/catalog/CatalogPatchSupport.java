/*
 * Decides whether the catalog support may run: enabled() needs a loaded mod list with useless_mod
 * at one of the exact versions listed in verifiedVersion, and jeiPublicationEnabled() also needs
 * jei at one of three exact versions.
 */
package com.lanvera.useless.stretcher.content.catalog;

import net.neoforged.fml.ModList;

/** Version gate for the useless_mod and JEI versions this catalog support accepts. */
public final class CatalogPatchSupport {
  private CatalogPatchSupport() {}

  public static boolean enabled() {
    // If the list is null, the && chain stops at once and the method returns false instead of
    // throwing.
    ModList list = ModList.get();
    return list != null
        && list.getModContainerById("useless_mod")
            .map(container -> container.getModInfo().getVersion().toString())
            .filter(CatalogPatchSupport::verifiedVersion)
            .isPresent();
  }

  /** Host versions of useless_mod that are accepted. */
  public static boolean verifiedVersion(String version) {
    // These are exact string matches, with no range or prefix test, so any other build string is
    // rejected.
    return "1.21.1-2.4.6".equals(version)
        || "1.21.1-2.4.6.2".equals(version)
        || "1.21.1-2.4.6.5".equals(version)
        || "1.21.1-2.4.6.6".equals(version);
  }

  public static boolean jeiPublicationEnabled() {
    ModList list = ModList.get();
    // No null check here: enabled() is evaluated first and returns false for a null list, so list
    // is never dereferenced in that case.
    return enabled()
        && list.getModContainerById("jei")
            .map(container -> container.getModInfo().getVersion().toString())
            .filter(
                version -> "19.57.0.451".equals(version) || "19.70.0.460".equals(version)
                    || "19.70.0.469".equals(version))
            .isPresent();
  }
}
