/*
 * Registers the menu type for OmniversalMyriadMenu, the menu that StretcherItem opens.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.menu.OmniversalMyriadMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    private ModMenuTypes() {
    }

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, UselessStretcherMod.MODID);

    /**
     * OmniversalMyriadMenu::new also serves as the client factory, so the client rebuilds the menu
     * from the window id and inventory alone, with no extra data. VANILLA_SET means no feature
     * flag gates it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<OmniversalMyriadMenu>> OMNIVERSAL_MYRIAD =
            MENUS.register("omniversal_myriad", () -> new MenuType<>(OmniversalMyriadMenu::new, FeatureFlags.VANILLA_SET));
}
