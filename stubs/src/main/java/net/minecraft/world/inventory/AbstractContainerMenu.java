// Stand-in for the host game's net.minecraft.world.inventory.AbstractContainerMenu: a menu's slots, carried stack, clicks and change tracking.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the game's slot bookkeeping, but sends nothing to a client and handles fewer click types.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }
    public Slot getSlot(int index) { return slots.get(index); }
    public boolean isValidSlotIndex(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size(); }
    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public int getStateId() { return stateId; }
    public int incrementStateId() { stateId = stateId + 1 & 32767; return stateId; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) { broadcastChanges(); }
    /** Closing puts the carried stack back into the inventory (or drops it). */
    public void removed(Player player) {
        // Puts the stack back for any player, even a dead one; the game's menu does this only for
        // a server player and drops the stack instead when that player is dead or disconnected.
        if (!carried.isEmpty()) player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public void setItem(int slotId, int stateId, ItemStack stack) { getSlot(slotId).set(stack); this.stateId = stateId; }

    /** Records every slot whose stack changed since the last call (the stand-in host reads these to sync). */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), stack)) lastSlots.set(i, stack.copy());
        }
    }
    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) lastSlots.set(i, slots.get(i).getItem().copy());
    }

    /**
     * Only quick-move, pickup, throw and swap on a real slot do anything here; an outside click,
     * clone, drag-crafting and pickup-all are ignored, while the game's menu drops the carried
     * stack on an outside click and carries out the other three.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_MOVE && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved);
                 moved = quickMoveStack(player, slotId)) {}
        } else if (type == ClickType.PICKUP && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    carried = slot.safeTake(count, Integer.MAX_VALUE, player);
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                    else if (carried.getCount() <= slot.getMaxStackSize(carried)) { ItemStack old = inSlot; slot.setByPlayer(carried); carried = old; }
                }
            }
            slot.setChanged();
        } else if (type == ClickType.THROW && slotId >= 0 && carried.isEmpty()) {
            Slot slot = slots.get(slotId);
            player.drop(slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player), true);
        } else if (type == ClickType.SWAP && slotId >= 0) {
            // Number keys (button 0-8) and F (40): the slot and that inventory slot swap stacks.
            Slot slot = slots.get(slotId);
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            ItemStack other = inventory.getItem(button), inSlot = slot.getItem();
            if (other.isEmpty() && !inSlot.isEmpty() && slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            } else if (!other.isEmpty() && slot.mayPlace(other) && (inSlot.isEmpty() || slot.mayPickup(player))) {
                int max = slot.getMaxStackSize(other);
                if (other.getCount() > max) {
                    slot.setByPlayer(other.split(max));
                    if (!inSlot.isEmpty() && !inventory.add(inSlot)) player.drop(inSlot, true);
                } else {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(other);
                }
                if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int total = target.getCount() + stack.getCount(), max = slot.getMaxStackSize(target);
                    if (total <= max) { stack.setCount(0); target.setCount(total); slot.setChanged(); moved = true; }
                    else if (target.getCount() < max) { stack.shrink(max - target.getCount()); target.setCount(max); slot.setChanged(); moved = true; }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
