/*
 * Registers the mod's single creative tab, titled by the itemGroup.useless_stretcher key, with the
 * wondrous staff as its icon.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {
    }

    /**
     * Contents are gathered when the tab's items are shown, so any item added to ModItems.ITEMS
     * appears here with no change to this class. The icon supplier resolves the staff lazily,
     * after item registration.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TAB =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, UselessStretcherMod.MODID);

    // Lists every item of the mod in registration order.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_TAB.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.useless_stretcher"))
                    .icon(() -> new ItemStack(ModItems.WONDROUS_STAFF.get()))
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries().forEach(item -> output.accept(item.get())))
                    .build());
}
