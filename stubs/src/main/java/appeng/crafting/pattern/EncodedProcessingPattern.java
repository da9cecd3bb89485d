// Stand-in for the AE2 mod's appeng.crafting.pattern.EncodedProcessingPattern: the inputs and outputs stored on a processing pattern.
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;
import java.util.List;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
}
