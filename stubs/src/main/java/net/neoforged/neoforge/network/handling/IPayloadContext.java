// Stand-in for the host game's net.neoforged.neoforge.network.handling.IPayloadContext: what a payload handler knows about its delivery; the host implements it for its loopback.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server, the local player on the client. */
    Player player();

    /** The direction the payload travelled. */
    PacketFlow flow();

    /** Runs the task on the main thread of the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);

    void disconnect(Component reason);
}
