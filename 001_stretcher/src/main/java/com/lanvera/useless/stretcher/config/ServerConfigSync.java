/*
 * Keeps clients in step with the server config. At startup migrateLegacy moves an old common
 * config into the default server config folder. The server then sends a Values payload built by
 * StretcherConfig.current() to each player at login and to all players whenever the server spec
 * reloads. register installs the client handler, which hands the received values back to
 * StretcherConfig.
 */
package com.lanvera.useless.stretcher.config;

import com.lanvera.useless.stretcher.UselessStretcherMod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Moves the legacy config file into place and pushes the server's values to clients, whose
 * screens read them.
 */
public final class ServerConfigSync {
    /** The old port kept these options in a common config under config/. */
    static final String LEGACY_FILE = UselessStretcherMod.MODID + "-common.toml";
    /**
     * The name of the migrated file inside the default config folder.
     */
    static final String SERVER_FILE = UselessStretcherMod.MODID + "-server.toml";

    private ServerConfigSync() {
    }

    /**
     * Moves config/useless_stretcher-common.toml to defaultconfigs/useless_stretcher-server.toml,
     * where new worlds take their server config from. An existing default is never overwritten,
     * and the legacy file then stays where it is.
     */
    public static void migrateLegacy(Path configDir, Path defaultConfigDir) {
        Path legacy = configDir.resolve(LEGACY_FILE);
        Path target = defaultConfigDir.resolve(SERVER_FILE);
        // Does nothing when there is no legacy file, or it is not a regular file, or when a
        // default already exists, which is then kept.
        if (!Files.isRegularFile(legacy) || Files.exists(target)) return;
        try {
            // Files.move needs the parent folder to exist; this does nothing when it is already
            // there.
            Files.createDirectories(defaultConfigDir);
            // Moving rather than copying means the check above finds no legacy file on the next
            // start, so migration runs only once.
            Files.move(legacy, target);
        } catch (IOException e) {
            // Wrapped as unchecked because the method declares no IOException.
            throw new UncheckedIOException("Could not migrate " + legacy + " to " + target, e);
        }
    }

    public static void onReload(ModConfigEvent.Reloading event) {
        // Reloads of any other config are ignored.
        if (event.getConfig().getSpec() != StretcherConfig.SERVER_SPEC || event.getConfig().getType() != ModConfig.Type.SERVER) return;
        // current() reads the freshly loaded spec here, so every player receives the new values.
        PacketDistributor.sendToAllPlayers(StretcherConfig.current());
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The event carries a Player; only a server-side player can be sent a packet.
        if (event.getEntity() instanceof ServerPlayer player) PacketDistributor.sendToPlayer(player, StretcherConfig.current());
    }

    public static void register(PayloadRegistrar registrar) {
        // The client only stores the values; StretcherConfig's getters return them while the spec
        // is not loaded on that side.
        registrar.playToClient(Values.TYPE, Values.STREAM_CODEC, (values, context) -> StretcherConfig.acceptSynced(values));
    }

    /**
     * hasApotheosisConfig tells the client whether the Apotheosis option exists on the server at
     * all, separately from whether it is on.
     */
    public record Values(boolean hasApotheosisConfig, boolean enableApotheosisCompat, boolean usefulArmorEnabled,
            boolean usefulArmorRecipesEnabled, boolean serverTimeStop, boolean starfieldInvitationEnabled,
            int dollBondGain, int dollPreciousGiftBondGain) implements CustomPacketPayload {
        public static final Type<Values> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(UselessStretcherMod.MODID, "server_config"));
        /**
         * Six booleans are written and then two varints, and the reader takes them in exactly that
         * order, so a new field needs the writer, the reader and the constructor call changed
         * together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Values> STREAM_CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeBoolean(v.hasApotheosisConfig);
                    buf.writeBoolean(v.enableApotheosisCompat);
                    buf.writeBoolean(v.usefulArmorEnabled);
                    buf.writeBoolean(v.usefulArmorRecipesEnabled);
                    buf.writeBoolean(v.serverTimeStop);
                    buf.writeBoolean(v.starfieldInvitationEnabled);
                    // Varints keep the small bond gains, 0 to 100, at one byte each.
                    buf.writeVarInt(v.dollBondGain);
                    buf.writeVarInt(v.dollPreciousGiftBondGain);
                },
                buf -> new Values(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
