// Stand-in for the host game's net.minecraft.client.player.LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;

    /** Host constructor (the game's also takes stats, recipe book and input state). */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    private final java.util.List<net.minecraft.network.chat.Component> messages = new java.util.ArrayList<>();

    /** Chat (actionBar false) or action-bar text shown to this player. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) { messages.add(message); }

    /** Host hook: the messages shown since the last call. */
    public java.util.List<net.minecraft.network.chat.Component> takeMessages() {
        java.util.List<net.minecraft.network.chat.Component> out = java.util.List.copyOf(messages);
        messages.clear();
        return out;
    }
}
