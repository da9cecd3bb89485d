package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;

/** Shared by the screens that belong to one 2I interaction. */
public interface TwoIInteractionScreen {
  /** Entity id, or -1 when opened from the 2I item. */
  int interactionEntityId();

  /**
   * Returns -1 for screens outside the interaction, the same value used in item mode.
   */
  static int entityFor(Screen screen) {
    return screen instanceof TwoIInteractionScreen interaction
        ? interaction.interactionEntityId() : -1;
  }
}
