// Stand-in for the host game's net.minecraft.client.gui.components.toasts.Toast: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Object NO_TOKEN = new Object();

    Visibility render(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default Object getToken() { return NO_TOKEN; }

    default int width() { return 160; }

    default int height() { return 32; }

    default int slotCount() { return (height() + 31) / 32; }

    enum Visibility { SHOW, HIDE }
}
