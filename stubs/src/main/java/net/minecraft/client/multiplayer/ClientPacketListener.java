// Stand-in for the host game's net.minecraft.client.multiplayer.ClientPacketListener: only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;

/** The client end of one connection; the host makes one per login. */
public class ClientPacketListener {
    private final RecipeManager recipeManager;

    public ClientPacketListener(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }
}
