// Stand-in for the host game's net.minecraft.world.inventory.EnchantmentMenu: the enchanting table menu (item + lapis slots; no enchanting logic).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override public void setChanged() { super.setChanged(); slotsChanged(this); }
    };
    public final int[] costs = new int[3];
    public final int[] enchantClue = {-1, -1, -1};
    public final int[] levelClue = {-1, -1, -1};

    public EnchantmentMenu(int containerId, Inventory inventory) {
        super(MenuType.ENCHANTMENT, containerId);
        // Both slots are plain here; the game caps the item slot at one and lets only lapis into
        // the second.
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }

    @Override public void slotsChanged(Container container) {
        if (container == enchantSlots && enchantSlots.getItem(0).isEmpty()) {
            for (int i = 0; i < 3; i++) { costs[i] = 0; enchantClue[i] = -1; levelClue[i] = -1; }
        }
    }
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), original = stack.copy();
        boolean moved = index < 2 ? moveItemStackTo(stack, 2, slots.size(), true) : moveItemStackTo(stack, 0, 2, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }
    /**
     * Always true here; the game checks that the player is still near the table.
     */
    @Override public boolean stillValid(Player player) { return true; }
}
