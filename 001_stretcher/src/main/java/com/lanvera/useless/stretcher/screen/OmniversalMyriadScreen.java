/*
 * Shows the library menu's slots on a drawn panel instead of a texture, and sizes the panel from
 * the menu's row count. The menu supplies the slot positions, and every slot in it, library and
 * player inventory alike, gets its own sunken frame.
 */
package com.lanvera.useless.stretcher.screen;

import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.menu.OmniversalMyriadMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The stretcher's pattern library: a panel with 54 library slots over the player inventory. */
public final class OmniversalMyriadScreen extends AbstractContainerScreen<OmniversalMyriadMenu> {
    public OmniversalMyriadScreen(OmniversalMyriadMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Each library row adds 18 px, one slot pitch, on top of a fixed 114 px for the rest of
        // the panel.
        this.imageHeight = 114 + OmniversalMyriadMenu.ROWS * 18;
        // Kept 94 px above the bottom edge, so the inventory label follows the panel's height
        // whatever ROWS is.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip sits above slots and labels.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        StretcherScreenStyle.drawPanel(graphics, leftPos, topPos, imageWidth, imageHeight);
        for (var slot : menu.slots) {
            // The frame runs from one pixel before the slot to x+17, an 18×18 box around the 16×16
            // item area.
            StretcherScreenStyle.drawInset(graphics, leftPos + slot.x - 1, topPos + slot.y - 1,
                    leftPos + slot.x + 17, topPos + slot.y + 17);
        }
    }
}
