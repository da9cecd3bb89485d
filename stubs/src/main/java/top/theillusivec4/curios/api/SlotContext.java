// Stand-in for the host game's top.theillusivec4.curios.api.SlotContext: only the members this project calls.
package top.theillusivec4.curios.api;

public class SlotContext {
}
