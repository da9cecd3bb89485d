// Stand-in for the host game's net.minecraft.network.protocol.game.ClientboundGameEventPacket: a game event (mode change, rain, ...) for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<ClientGamePacketListener> {
    public static final Type NO_RESPAWN_BLOCK_AVAILABLE = new Type(0);
    public static final Type START_RAINING = new Type(1);
    public static final Type STOP_RAINING = new Type(2);
    public static final Type CHANGE_GAME_MODE = new Type(3);
    public static final Type WIN_GAME = new Type(4);
    public static final Type DEMO_EVENT = new Type(5);
    public static final Type ARROW_HIT_PLAYER = new Type(6);
    public static final Type RAIN_LEVEL_CHANGE = new Type(7);
    public static final Type THUNDER_LEVEL_CHANGE = new Type(8);

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    public Type getEvent() { return event; }

    public float getParam() { return param; }

    @Override
    public String toString() { return "GameEvent[" + event.id + ", " + param + "]"; }

    public static class Type {
        final int id;

        /**
         * The game's Type constructor also registers the id for lookup; this one stores the id and
         * nothing else.
         */
        public Type(int id) { this.id = id; }

        public int getId() { return id; }
    }
}
