/*
 * A vanilla Button with its look replaced. The surface is drawn through AppleUi in the gray style
 * and lights up when hovered or focused. The label is centred on one line with 4 pixels of padding
 * and cut with the default ellipsis if it does not fit.
 */
package com.lanvera.useless.compat.forge1201.client;

import com.lanvera.useless.client.gui.AppleUi;
import com.lanvera.useless.client.gui.apple.AppleTextLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The mod's plain button, drawn as a flat surface with a centred label. */
public class PortButton extends Button {
    public PortButton(int x, int y, int width, int height, Component label, Button.OnPress action) {
        super(x, y, width, height, label, action, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderSurface(graphics, isHoveredOrFocused());
        renderLabel(graphics, active ? 0xFF1C1C1E : 0xFF8E8E93);
    }

    protected void renderSurface(GuiGraphics graphics, boolean highlighted) {
        // pressed is always false here, so only the inactive, hover and fill colours appear.
        AppleUi.buttonSurface(graphics, getX(), getY(), getWidth(), getHeight(), AppleUi.ButtonStyle.GRAY, highlighted, false, active);
    }

    protected void renderLabel(GuiGraphics graphics, int color) {
        AppleTextLayout.drawCentered(graphics, Minecraft.getInstance().font, getMessage(), getX(), getY(), getWidth(), getHeight(),
                4, 1, null, color);
    }
}
