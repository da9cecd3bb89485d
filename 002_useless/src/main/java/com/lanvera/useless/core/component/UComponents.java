/*
 * Registers the mod's four item data component types under the mod id. Each is persistent, saved
 * with its codec, and network synchronized with its stream codec, so its value reaches clients.
 * The holders can be read only after registration has run.
 */
package com.lanvera.useless.core.component;

import com.lanvera.useless.UselessMod;
import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UComponents {
    /**
     * Nothing in this class attaches the register to an event bus; until that happens, none of the
     * holders below can be resolved.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, UselessMod.MODID);

    /**
     * Saved with the record's map codec and synced with its stream codec, so the saved layout and
     * the network layout are the same.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<OmniversalPatternData>> OMNIVERSAL_PATTERN_DATA =
            COMPONENTS.register("omniversal_pattern_data", () -> DataComponentType.<OmniversalPatternData>builder()
                    .persistent(OmniversalPatternData.CODEC)
                    .networkSynchronized(OmniversalPatternData.STREAM_CODEC)
                    .build());
    /** The AE access point a tool is linked to. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> WIRELESS_LINK_TARGET =
            COMPONENTS.register("wireless_link_target", () -> DataComponentType.<GlobalPos>builder()
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC)
                    .build());
    /** Collected things go to the linked AE storage first. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> AEStoragePriorityComponent =
            COMPONENTS.register("ae_storage_priority", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());
    /** The holder of a stack with this set to true takes no damage. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> BeefInvulnerabilityEnabledComponent =
            COMPONENTS.register("beef_invulnerability_enabled", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    private UComponents() {
    }
}
