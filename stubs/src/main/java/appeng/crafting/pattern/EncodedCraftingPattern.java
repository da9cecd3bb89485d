// Stand-in for the host game's appeng.crafting.pattern.EncodedCraftingPattern: only the members this project calls.
package appeng.crafting.pattern;

public class EncodedCraftingPattern {
}
