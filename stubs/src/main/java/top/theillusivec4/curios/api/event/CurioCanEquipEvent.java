// Stand-in for the host game's top.theillusivec4.curios.api.event.CurioCanEquipEvent: only the members this project calls.
package top.theillusivec4.curios.api.event;

public class CurioCanEquipEvent {
}
