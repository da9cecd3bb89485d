/*
 * Checks how PatternOutputs reads an encoded AE processing pattern. primary merges every output of
 * the first item kind into one stack. withoutByproducts returns a pattern key that holds only that
 * stack.
 */
package com.lanvera.useless.stretcher.content.mold;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedPatternItem;
import appeng.crafting.pattern.EncodedProcessingPattern;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The primary product rule machines see library patterns through. */
class PatternOutputsTest {
    /**
     * Arrays.asList keeps null entries, which List.of would reject, so a pattern can carry empty
     * output slots. Host.shared() is called only for its side effect, before any stack is built.
     */
    private static AEItemKey processing(GenericStack... outputs) {
        Host.shared();
        ItemStack pattern = new ItemStack(EncodedPatternItem.PROCESSING_PATTERN);
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(List.of(), Arrays.asList(outputs)));
        return AEItemKey.of(pattern);
    }

    @Test
    void primaryMergesTheFirstKindAndDropsOverflow() {
        AEItemKey clock = AEItemKey.of(Items.CLOCK), other = AEItemKey.of(EncodedPatternItem.PROCESSING_PATTERN);
        AEItemKey pattern = processing(null, new GenericStack(clock, 0), new GenericStack(clock, 2),
                new GenericStack(other, 1), new GenericStack(clock, 3));
        // Trace: the null entry is passed over, the clock amounts 0 + 2 + 3 give 5, and the second
        // kind is dropped.
        assertEquals(new GenericStack(clock, 5), PatternOutputs.primary(pattern));
        assertEquals(List.of(new GenericStack(clock, 5)),
                PatternOutputs.withoutByproducts(pattern).get(AEComponents.ENCODED_PROCESSING_PATTERN).sparseOutputs());
        // Long.MAX_VALUE plus 1 cannot be summed, so there is no primary. A total of zero also
        // gives null.
        assertNull(PatternOutputs.primary(processing(new GenericStack(clock, Long.MAX_VALUE), new GenericStack(clock, 1))));
        assertNull(PatternOutputs.primary(processing(new GenericStack(clock, 0))));
        // One kind only: the key is kept as it is.
        AEItemKey single = processing(new GenericStack(clock, 1), new GenericStack(clock, 1));
        // The two clock entries would merge to 2, yet the same key object comes back.
        assertSame(single, PatternOutputs.withoutByproducts(single));
    }
}
