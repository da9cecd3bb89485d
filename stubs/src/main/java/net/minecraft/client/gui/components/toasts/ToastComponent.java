// Stand-in for the host game's net.minecraft.client.gui.components.toasts.ToastComponent: only the members this project calls.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
}
