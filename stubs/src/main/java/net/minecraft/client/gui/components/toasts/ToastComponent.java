// Stand-in for the host game's net.minecraft.client.gui.components.toasts.ToastComponent: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;

/** Keeps every added toast, in order; a toast stays current until {@link #clear()}. */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addToast(Toast toast) { toasts.add(toast); }

    @SuppressWarnings("unchecked")
    public <T extends Toast> T getToast(Class<? extends T> toastClass, Object token) {
        for (Toast toast : toasts)
            if (toastClass.isAssignableFrom(toast.getClass()) && toast.getToken().equals(token)) return (T) toast;
        return null;
    }

    /** The toasts added so far, for a host to show. */
    public List<Toast> toasts() { return Collections.unmodifiableList(toasts); }

    public void clear() { toasts.clear(); }

    public Minecraft getMinecraft() { return minecraft; }

    public double getNotificationDisplayTimeMultiplier() { return minecraft.options.notificationDisplayTime().get(); }
}
