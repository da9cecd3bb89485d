// Stand-in for the host game's net.minecraft.client.gui.components.Tooltip: only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, Component narration) { return new Tooltip(message, narration); }

    public static Tooltip create(Component message) { return new Tooltip(message, message); }

    /**
     * The game caches the split lines; this stub splits on every call.
     */
    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) { return minecraft.font.split(message, 170); }
}
