// Stand-in for the host game's net.minecraft.client.gui.narration.NarratableEntry: only the members this project calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() { return true; }
}
