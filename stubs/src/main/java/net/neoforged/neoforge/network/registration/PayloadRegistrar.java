// Stand-in for the host game's net.neoforged.neoforge.network.registration.PayloadRegistrar: records each payload type with its codec and handler in {@link #REGISTERED} for the host.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Which way a registered payload may travel. */
    public enum Direction {
        TO_CLIENT, TO_SERVER, BIDIRECTIONAL;

        public boolean toClient() {
            return this != TO_SERVER;
        }

        public boolean toServer() {
            return this != TO_CLIENT;
        }
    }

    /** One registered payload. */
    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                        IPayloadHandler<?> handler, Direction direction, String version, boolean optional,
                        HandlerThread thread) {
        /** Encodes the payload with this entry's codec. */
        @SuppressWarnings("unchecked")
        public void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec).encode(buf, payload);
        }

        public CustomPacketPayload decode(RegistryFriendlyByteBuf buf) {
            return (CustomPacketPayload) codec.decode(buf);
        }

        /**
         * This calls the handler directly on the calling thread and never looks at the thread
         * field; NeoForge's registrar wraps MAIN handlers so they run on the main thread.
         */
        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, net.neoforged.neoforge.network.handling.IPayloadContext context) {
            ((IPayloadHandler<CustomPacketPayload>) handler).handle(payload, context);
        }
    }

    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();
    /** Every payload registered so far, by type id. */
    public static final Map<ResourceLocation, Entry> REGISTERED = Collections.unmodifiableMap(ENTRIES);

    private final String version;
    private final boolean optional;
    private final HandlerThread thread;

    public PayloadRegistrar(String version) {
        this(version, false, HandlerThread.MAIN);
    }

    private PayloadRegistrar(String version, boolean optional, HandlerThread thread) {
        this.version = version;
        this.optional = optional;
        this.thread = thread;
    }

    /** Host hook: forgets every registered payload. */
    public static synchronized void clearRegistered() {
        ENTRIES.clear();
    }

    private synchronized <T extends CustomPacketPayload> PayloadRegistrar add(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        synchronized (PayloadRegistrar.class) {
            if (ENTRIES.containsKey(type.id())) throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
            ENTRIES.put(type.id(), new Entry(type, codec, handler, direction, version, optional, thread));
        }
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(Direction.TO_CLIENT, type, reader, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(Direction.TO_SERVER, type, reader, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(Direction.BIDIRECTIONAL, type, reader, handler);
    }

    public PayloadRegistrar executesOn(HandlerThread thread) {
        return new PayloadRegistrar(version, optional, thread);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true, thread);
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional, thread);
    }
}
