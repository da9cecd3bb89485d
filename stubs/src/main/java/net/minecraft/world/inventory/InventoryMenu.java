// Stand-in for the host game's net.minecraft.world.inventory.InventoryMenu: the player's own inventory screen, with the
// game's slot order: 0 crafting result, 1-4 crafting grid, 5-8 armor (head to feet), 9-35 main, 36-44 hotbar, 45 offhand.
// The stand-in does no crafting: its grid and result slots take nothing.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        SimpleContainer craft = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) {
            addSlot(new Slot(craft, i, 0, 0) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = ARMOR[i];
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override public int getMaxStackSize() { return 1; }
                @Override public boolean mayPlace(ItemStack stack) { return stack.getItem().canEquip(stack, slot, owner); }
            });
        }
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    /** Armor and grid to the inventory; a worn piece to its free armor slot; main and hotbar to each other. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        EquipmentSlot wear = stack.getItem().getEquipmentSlot(stack);
        int armor = wear == null || wear.getType() != EquipmentSlot.Type.HUMANOID_ARMOR ? -1 : 8 - wear.getIndex();
        boolean moved;
        if (index < 9) moved = moveItemStackTo(stack, 9, 45, false);
        else if (armor >= 0 && !slots.get(armor).hasItem()) moved = moveItemStackTo(stack, armor, armor + 1, false);
        else if (index < 36) moved = moveItemStackTo(stack, 36, 45, false);
        else if (index < 45) moved = moveItemStackTo(stack, 9, 36, false);
        else moved = moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
