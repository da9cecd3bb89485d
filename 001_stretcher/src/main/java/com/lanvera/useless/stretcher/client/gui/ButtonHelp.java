package com.lanvera.useless.stretcher.client.gui;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Help tooltips for the add-on's buttons and sliders. */
public final class ButtonHelp {
    private ButtonHelp() {
    }

    /**
     * Gives a widget whose label is translated the tooltip "<label key>.help" when that
     * translation exists; otherwise the tooltip is left as it is.
     */
    public static void automatic(AbstractWidget widget, Component label) {
        if (label != null && label.getContents() instanceof TranslatableContents translatable
                && Language.getInstance().has(translatable.getKey() + ".help")) {
            widget.setTooltip(Tooltip.create(Component.translatable(translatable.getKey() + ".help")));
        }
    }

    /** Sets the help text help.useless_stretcher.<kind>, with the axis name as its argument. */
    public static void set(AbstractWidget widget, String kind, String axis) {
        widget.setTooltip(Tooltip.create(Component.translatable("help.useless_stretcher." + kind, axis)));
    }
}
