// Stand-in for the host game's top.theillusivec4.curios.api.type.capability.ICurioItem: only the members this project calls.
package top.theillusivec4.curios.api.type.capability;

public class ICurioItem {
}
