package com.lanvera.useless.stretcher.client.gui;

import com.lanvera.useless.compat.forge1201.client.PortButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** A compact AE2-style button with an explicit selected state independent of hover. */
public final class SelectableAE2Button extends PortButton {
    /**
     * labelTooltip holds the tooltip ButtonHelp.automatic last installed. It is compared by
     * identity to detect a replacement.
     */
    private boolean selected; private Tooltip labelTooltip;
    public SelectableAE2Button(int x, int y, int width, int height, Component label, Button.OnPress action) {
        super(x, y, width, height, label, action);
        ButtonHelp.automatic(this, label); labelTooltip = getTooltip();
    }
    /** Refreshes the automatic tooltip only while it has not been replaced by another one. */
    @Override public void setMessage(Component label) {
        super.setMessage(label);
        if (getTooltip() == labelTooltip) { ButtonHelp.automatic(this, label); labelTooltip = getTooltip(); }
    }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Being selected draws the same surface as the other highlighted state.
        renderSurface(graphics, selected || isHoveredOrFocused());
        // When active is false, the grey label takes precedence over the selected colour.
        renderLabel(graphics, !active ? 0x888894 : selected ? 0xAED4ED : 0xF2F2F2);
    }
}
