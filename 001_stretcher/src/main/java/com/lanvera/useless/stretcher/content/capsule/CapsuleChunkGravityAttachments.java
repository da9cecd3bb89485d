/*
 * Defines the per-chunk attachment type that holds CapsuleChunkGravityData and registers it on the
 * mod event bus. Both the default factory and the deserializer resolve the holder to a
 * ChunkAccess. Each passes the chunk's min section and min plus section count as the half-open
 * section interval, so every instance matches its chunk's height. Writing goes through saveTag, so
 * a blocked payload is written back unchanged.
 */
package com.lanvera.useless.stretcher.content.capsule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Registers the chunk attachment carrying capsule native-gravity provenance. */
@EventBusSubscriber(modid = "useless_stretcher", bus = EventBusSubscriber.Bus.MOD)
public final class CapsuleChunkGravityAttachments {
    public static final AttachmentType<CapsuleChunkGravityData> TYPE =
        AttachmentType.builder(CapsuleChunkGravityAttachments::empty)
            .serialize(new IAttachmentSerializer<Tag, CapsuleChunkGravityData>() {
                @Override
                public CapsuleChunkGravityData read(IAttachmentHolder holder, Tag tag,
                                                    HolderLookup.Provider provider) {
                    // Bounds come from the chunk doing the loading, so stored sections outside its
                    // current height make load return blocked data. For example, min section -4
                    // with 24 sections gives the interval [-4, 20).
                    ChunkAccess chunk = chunk(holder);
                    return CapsuleChunkGravityData.load(tag, chunk.getMinSection(),
                        chunk.getMinSection() + chunk.getSectionsCount());
                }

                @Override
                public Tag write(CapsuleChunkGravityData value, HolderLookup.Provider provider) {
                    // saveTag rather than save, because save throws for a blocked payload whose
                    // root is not a compound.
                    return value.saveTag();
                }
            })
            .build();

    private CapsuleChunkGravityAttachments() {
    }

    private static ChunkAccess chunk(IAttachmentHolder holder) {
        // Any holder other than a chunk throws, so creating or reading this attachment anywhere
        // else fails.
        if ((Object) holder instanceof ChunkAccess chunk) return chunk;
        throw new IllegalArgumentException("Capsule gravity attachment is only valid on chunks");
    }

    private static CapsuleChunkGravityData empty(IAttachmentHolder holder) {
        ChunkAccess chunk = chunk(holder);
        return new CapsuleChunkGravityData(chunk.getMinSection(),
            chunk.getMinSection() + chunk.getSectionsCount());
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // The type is registered under the id useless_stretcher:capsule_native_gravity.
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            ResourceLocation.fromNamespaceAndPath("useless_stretcher", "capsule_native_gravity"),
            () -> TYPE);
    }
}
