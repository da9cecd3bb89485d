// Stand-in for the host game's appeng.api.crafting.PatternDetailsHelper: only the members this project calls.
package appeng.api.crafting;

public class PatternDetailsHelper {
}
