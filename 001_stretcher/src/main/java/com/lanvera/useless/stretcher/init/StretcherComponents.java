/*
 * Declares the data components the mod attaches to item stacks: staff settings, staff fluid
 * collection, dimension capsule data and doll data. Each one is built through component, which
 * makes it both saved with the stack and synced to clients, so every value needs a codec and a
 * stream codec. The suppliers resolve only after init has registered COMPONENTS on the mod event
 * bus.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.content.entity.TwoIDollMemory;
import com.lanvera.useless.stretcher.content.item.StaffFluidCollector.PendingFluid;
import com.mojang.serialization.Codec;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StretcherComponents {
    private StretcherComponents() {
    }

    /**
     * This register is private, so components can only be added through the helpers below, and it
     * is attached to a bus only through init.
     */
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, UselessStretcherMod.MODID);

    // Wondrous staff settings.
    public static final Supplier<DataComponentType<Integer>> WONDROUS_STAFF_MODE = integer("wondrous_staff_mode");
    public static final Supplier<DataComponentType<Boolean>> WONDROUS_STAFF_SUMMON_ENABLED = bool("wondrous_staff_summon_enabled");
    /**
     * WondrousStaffItem reads this with getOrDefault false, so a staff that lacks the component
     * never tries to brush.
     */
    public static final Supplier<DataComponentType<Boolean>> WONDROUS_STAFF_LOOT_REFRESH = bool("wondrous_staff_loot_refresh");
    public static final Supplier<DataComponentType<Boolean>> WONDROUS_STAFF_PHASE_ENABLED = bool("wondrous_staff_phase_enabled");
    public static final Supplier<DataComponentType<Boolean>> WONDROUS_STAFF_PHASE_INTERACTION = bool("wondrous_staff_phase_interaction");
    public static final Supplier<DataComponentType<Boolean>> WONDROUS_STAFF_RADIATION_PROTECTION = bool("wondrous_staff_radiation_protection");

    // Staff fluid collection.
    public static final Supplier<DataComponentType<Boolean>> STAFF_FLUID_COLLECT = bool("staff_fluid_collect");
    public static final Supplier<DataComponentType<Integer>> STAFF_FLUID_RADIUS = integer("staff_fluid_radius");
    public static final Supplier<DataComponentType<Integer>> STAFF_FLUID_RATE = integer("staff_fluid_rate");
    /**
     * fromCodec sends PendingFluid through its persistent codec as NBT. That is heavier on the
     * wire than a dedicated stream codec, but it always matches the saved form.
     */
    public static final Supplier<DataComponentType<PendingFluid>> STAFF_FLUID_PENDING =
            component("staff_fluid_pending", PendingFluid.CODEC, ByteBufCodecs.fromCodec(PendingFluid.CODEC));

    // Dimension capsule.
    public static final Supplier<DataComponentType<String>> CAPSULE_STRUCTURE =
            component("capsule_structure", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * Stored as a plain int, with no bounds kept here.
     */
    public static final Supplier<DataComponentType<Integer>> CAPSULE_ROTATION = integer("capsule_rotation");

    // TwoI doll.
    public static final Supplier<DataComponentType<UUID>> TWO_I_OWNER = uuid("two_i_owner");
    /**
     * Both doll UUID components use UUIDUtil codecs, which save the UUID as an array of four ints
     * and send it as two longs.
     */
    public static final Supplier<DataComponentType<UUID>> TWO_I_DOLL_ID = uuid("two_i_doll_id");
    public static final Supplier<DataComponentType<Integer>> TWO_I_BOND = integer("two_i_bond");
    public static final Supplier<DataComponentType<Integer>> TWO_I_GIFT_SCORE = integer("two_i_gift_score");
    public static final Supplier<DataComponentType<Boolean>> TWO_I_INVITATION_USED = bool("two_i_invitation_used");
    public static final Supplier<DataComponentType<TwoIDollMemory>> TWO_I_MEMORY =
            component("two_i_memory", TwoIDollMemory.CODEC, ByteBufCodecs.fromCodec(TwoIDollMemory.CODEC));

    /**
     * Must be called with the mod event bus during mod construction. Until it is, none of the
     * suppliers above can be resolved.
     */
    public static void init(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }

    /**
     * Integers sync as VAR_INT, so small values such as a mode or radius cost one byte on the
     * wire, while a negative value takes five.
     */
    private static Supplier<DataComponentType<Integer>> integer(String name) {
        return component(name, Codec.INT, ByteBufCodecs.VAR_INT);
    }

    /**
     * Booleans sync as a single byte.
     */
    private static Supplier<DataComponentType<Boolean>> bool(String name) {
        return component(name, Codec.BOOL, ByteBufCodecs.BOOL);
    }

    private static Supplier<DataComponentType<UUID>> uuid(String name) {
        return component(name, UUIDUtil.CODEC, UUIDUtil.STREAM_CODEC);
    }

    /**
     * persistent saves the value with the stack, and networkSynchronized sends it to clients. The
     * wildcard bound lets this accept stream codecs written for a registry-aware buffer or for a
     * plainer one.
     */
    private static <T> Supplier<DataComponentType<T>> component(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return COMPONENTS.registerComponentType(name, builder -> builder.persistent(codec).networkSynchronized(streamCodec));
    }
}
