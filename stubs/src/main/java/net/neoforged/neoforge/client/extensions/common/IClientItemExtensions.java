// Stand-in for the host game's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: client-side hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The renderer for items whose model asks for a built-in renderer; none by default. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
