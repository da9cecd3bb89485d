// Stand-in for the host game's net.minecraft.client.GameNarrator: only the members this project calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** Narration is speech output: a no-op here. */
public class GameNarrator {
    public void sayNow(Component message) {}

    public void sayNow(String message) {}
}
