// Stand-in for the LDLib2 mod's com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu: a container menu driven by a modular UI.
package com.lowdragmc.lowdraglib2.gui.holder;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public abstract class ModularUIContainerMenu extends AbstractContainerMenu {
    /** What opened the UI, e.g. a BlockUIMenuType.BlockUIHolder. */
    public Object uiHolder;

    protected ModularUIContainerMenu(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }
}
