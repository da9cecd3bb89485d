// Stand-in for the host game's top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: only the members this project calls.
package top.theillusivec4.curios.api.type.inventory;

public class IDynamicStackHandler {
}
