/*
 * Registers the menu types for the advanced alloy furnace screen and the pattern store screen.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.menus.AdvancedAlloyFurnaceMenu;
import com.lanvera.useless.content.menus.PatternStoreMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, UselessMod.MODID);

    /**
     * IMenuTypeExtension.create takes a factory that also receives the buffer the server writes
     * when it opens the menu, so these menus are built on the client with that extra opening data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AdvancedAlloyFurnaceMenu>> ADVANCED_ALLOY_FURNACE =
            MENUS.register("advanced_alloy_furnace", () -> IMenuTypeExtension.create(AdvancedAlloyFurnaceMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PatternStoreMenu>> PATTERN_STORE =
            MENUS.register("pattern_store", () -> IMenuTypeExtension.create(PatternStoreMenu::new));

    private ModMenuTypes() {
    }
}
