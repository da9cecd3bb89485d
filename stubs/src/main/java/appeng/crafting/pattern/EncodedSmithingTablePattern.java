// Stand-in for the host game's appeng.crafting.pattern.EncodedSmithingTablePattern: only the members this project calls.
package appeng.crafting.pattern;

public class EncodedSmithingTablePattern {
}
