package com.lanvera.useless.stretcher.content.mold;

import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The stretcher's link to its pattern library, kept in custom data as "myriad_pattern_ref".
 * Older stretchers carried their patterns inline under "myriad_patterns"; externalize moves such a
 * list into the level's MyriadPatternStore and leaves only the reference on the item.
 */
public final class MyriadMoldData {
    static final String PATTERN_REF = "myriad_pattern_ref";
    static final String LEGACY_PATTERNS = "myriad_patterns";

    private MyriadMoldData() {
    }

    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The library UUID of a stretcher, or null when it has none or the value is malformed. */
    public static UUID readPatternRef(ItemStack stack) {
        if (stack.isEmpty()) return null;
        String value = tag(stack).getString(PATTERN_REF);
        if (value.isEmpty()) return null;
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    public static void writePatternRef(ItemStack stack, UUID ref) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(PATTERN_REF, ref.toString()));
    }

    /** A stretcher that still carries its patterns inline. */
    public static boolean isLegacyInline(ItemStack stack) {
        return !stack.isEmpty() && InstalledStretcherPatterns.isStretcher(stack)
                && tag(stack).contains(LEGACY_PATTERNS, Tag.TAG_LIST);
    }

    /**
     * Moves an inline library into the level's store. Returns true when the stack changed. A stack
     * that already has a reference keeps it, and the inline list is added to that library.
     */
    public static boolean externalize(ServerLevel level, ItemStack stack) {
        if (!isLegacyInline(stack)) return false;
        ListTag inline = tag(stack).getList(LEGACY_PATTERNS, Tag.TAG_COMPOUND);
        List<ItemStack> patterns = new ArrayList<>();
        for (int i = 0; i < inline.size(); i++) {
            ItemStack pattern = ItemStack.parseOptional(level.registryAccess(), inline.getCompound(i));
            if (!pattern.isEmpty()) patterns.add(pattern);
        }
        MyriadPatternStore store = MyriadPatternStore.get(level);
        UUID ref = readPatternRef(stack);
        if (ref != null && store.contains(ref)) {
            List<ItemStack> merged = store.patterns(ref);
            merged.addAll(patterns);
            store.put(ref, merged);
        } else {
            ref = store.create(patterns);
            writePatternRef(stack, ref);
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(LEGACY_PATTERNS));
        return true;
    }
}
