// Stand-in for the host game's appeng.api.stacks.AEFluidKey: only the members this project calls.
package appeng.api.stacks;

public class AEFluidKey {
}
