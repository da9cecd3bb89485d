// Stand-in for the Curios mod's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: the curio slots of an entity, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    boolean isSlotActive(String id, int index);
}
