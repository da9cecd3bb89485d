// Stand-in for the host game's appeng.api.stacks.GenericStack: only the members this project calls.
package appeng.api.stacks;

public class GenericStack {
}
