// Stand-in for the host game's appeng.crafting.pattern.EncodedStonecuttingPattern: only the members this project calls.
package appeng.crafting.pattern;

public class EncodedStonecuttingPattern {
}
