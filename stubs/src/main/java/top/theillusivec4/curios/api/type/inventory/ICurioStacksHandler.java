// Stand-in for the Curios mod's top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: the normal and cosmetic stacks of one curio slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.NonNullList;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    /** Per slot: whether its stack is rendered. */
    NonNullList<Boolean> getRenders();

    int getSlots();

    String getIdentifier();
}
