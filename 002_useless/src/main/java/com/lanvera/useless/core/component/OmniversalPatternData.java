/*
 * Holds the recipe data that an omniversal pattern item carries as a data component, with a map
 * codec for saving and a stream codec for network sync. The twelve fields are written as one flat
 * map built from two halves. Head holds the required identity fields, and Slots holds list fields
 * that may each be absent. The compact constructor copies every stack and list on the way in.
 * equals and hashCode are written by hand so that two patterns with the same stacks compare equal.
 */
package com.lanvera.useless.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * What an omniversal pattern encodes besides its AE inputs and outputs: the catalog identity of
 * its recipe, its source, its molds, and which AE slots stand for tags or item ids.
 */
public record OmniversalPatternData(
        int version,
        ResourceLocation recipeId,
        String recipeFingerprint,
        String sourceId,
        boolean requiresMold,
        ItemStack displayMold,
        List<ItemStack> displayMolds,
        List<Integer> tagInputSlots,
        List<Integer> fluidTagInputSlots,
        List<Integer> moldTagInputSlots,
        List<Integer> itemIdInputSlots,
        List<Integer> itemIdOutputSlots
) {
    /**
     * The codec reads version as any int; nothing here compares it with this constant.
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Required fields: decoding fails if any is missing. display_mold uses the optional codec, so
     * an empty stack can be stored.
     */
    private record Head(int version, ResourceLocation recipeId, String recipeFingerprint, String sourceId,
                        boolean requiresMold, ItemStack displayMold) {
        private static final MapCodec<Head> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("version").forGetter(Head::version),
                ResourceLocation.CODEC.fieldOf("recipe").forGetter(Head::recipeId),
                Codec.STRING.fieldOf("fingerprint").forGetter(Head::recipeFingerprint),
                Codec.STRING.fieldOf("source").forGetter(Head::sourceId),
                Codec.BOOL.fieldOf("requires_mold").forGetter(Head::requiresMold),
                ItemStack.OPTIONAL_CODEC.fieldOf("display_mold").forGetter(Head::displayMold)
        ).apply(instance, Head::new));
    }

    /**
     * Every list defaults to empty when its key is absent, so data written without some of these
     * keys still decodes.
     */
    private record Slots(List<ItemStack> displayMolds, List<Integer> tagInputSlots, List<Integer> fluidTagInputSlots,
                         List<Integer> moldTagInputSlots, List<Integer> itemIdInputSlots, List<Integer> itemIdOutputSlots) {
        private static final MapCodec<Slots> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ItemStack.CODEC.listOf().optionalFieldOf("display_molds", List.of()).forGetter(Slots::displayMolds),
                Codec.INT.listOf().optionalFieldOf("tag_inputs", List.of()).forGetter(Slots::tagInputSlots),
                Codec.INT.listOf().optionalFieldOf("fluid_tag_inputs", List.of()).forGetter(Slots::fluidTagInputSlots),
                Codec.INT.listOf().optionalFieldOf("mold_tag_inputs", List.of()).forGetter(Slots::moldTagInputSlots),
                Codec.INT.listOf().optionalFieldOf("item_id_inputs", List.of()).forGetter(Slots::itemIdInputSlots),
                Codec.INT.listOf().optionalFieldOf("item_id_outputs", List.of()).forGetter(Slots::itemIdOutputSlots)
        ).apply(instance, Slots::new));
    }

    /**
     * The two map codecs are grouped as fields of one record codec, so all their keys share one
     * map. The getters split a record into Head and Slots, and apply joins them back.
     */
    public static final Codec<OmniversalPatternData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Head.CODEC.forGetter(data -> new Head(data.version, data.recipeId, data.recipeFingerprint, data.sourceId,
                    data.requiresMold, data.displayMold)),
            Slots.CODEC.forGetter(data -> new Slots(data.displayMolds, data.tagInputSlots, data.fluidTagInputSlots,
                    data.moldTagInputSlots, data.itemIdInputSlots, data.itemIdOutputSlots))
    ).apply(instance, (head, slots) -> new OmniversalPatternData(head.version, head.recipeId, head.recipeFingerprint,
            head.sourceId, head.requiresMold, head.displayMold, slots.displayMolds, slots.tagInputSlots,
            slots.fluidTagInputSlots, slots.moldTagInputSlots, slots.itemIdInputSlots, slots.itemIdOutputSlots)));

    /**
     * Built from the map codec with registry access, so the network form follows the saved form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OmniversalPatternData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * The copies make the record independent of the caller's stacks and lists. List.copyOf rejects
     * null lists and null elements, and the stream rejects a null displayMolds, so only
     * displayMold may be null; it becomes EMPTY.
     */
    public OmniversalPatternData {
        displayMold = displayMold == null ? ItemStack.EMPTY : displayMold.copy();
        displayMolds = displayMolds.stream().map(ItemStack::copy).toList();
        tagInputSlots = List.copyOf(tagInputSlots);
        fluidTagInputSlots = List.copyOf(fluidTagInputSlots);
        moldTagInputSlots = List.copyOf(moldTagInputSlots);
        itemIdInputSlots = List.copyOf(itemIdInputSlots);
        itemIdOutputSlots = List.copyOf(itemIdOutputSlots);
    }

    /** ItemStack has no value equality, so the stacks are compared by item, count and components. */
    @Override
    public boolean equals(Object other) {
        return other instanceof OmniversalPatternData data
                && version == data.version && requiresMold == data.requiresMold
                && recipeId.equals(data.recipeId) && recipeFingerprint.equals(data.recipeFingerprint)
                && sourceId.equals(data.sourceId) && ItemStack.matches(displayMold, data.displayMold)
                && ItemStack.listMatches(displayMolds, data.displayMolds)
                && tagInputSlots.equals(data.tagInputSlots) && fluidTagInputSlots.equals(data.fluidTagInputSlots)
                && moldTagInputSlots.equals(data.moldTagInputSlots) && itemIdInputSlots.equals(data.itemIdInputSlots)
                && itemIdOutputSlots.equals(data.itemIdOutputSlots);
    }

    @Override
    public int hashCode() {
        // displayMolds is left out, and displayMold is hashed without its count. Both only make
        // the hash coarser, so equal data still gives equal hashes.
        return java.util.Objects.hash(version, recipeId, recipeFingerprint, sourceId, requiresMold,
                ItemStack.hashItemAndComponents(displayMold), tagInputSlots, fluidTagInputSlots,
                moldTagInputSlots, itemIdInputSlots, itemIdOutputSlots);
    }
}
