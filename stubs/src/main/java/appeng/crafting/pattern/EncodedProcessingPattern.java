// Stand-in for the host game's appeng.crafting.pattern.EncodedProcessingPattern: only the members this project calls.
package appeng.crafting.pattern;

public class EncodedProcessingPattern {
}
