// Stand-in for the host game's net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armor
// slots and the offhand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isEmpty())
                return i;
        return NOT_FOUND_INDEX;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++)
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i)))
                return i;
        return NOT_FOUND_INDEX;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack))
            return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack))
            return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++)
            if (hasRemainingSpaceForItem(items.get(i), stack))
                return i;
        return NOT_FOUND_INDEX;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
                && here.getCount() < here.getMaxStackSize() && here.getCount() < getMaxStackSize();
    }

    /**
     * Puts the stack in, first onto matching stacks, then into free slots. The given stack shrinks by
     * what went in; returns whether anything did.
     */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty())
            return false;
        // Unlike the game's Inventory, no creative-mode rule empties the stack, and damaged items
        // are not sent straight to a free slot.
        if (slot == -1) {
            boolean any = false;
            while (!stack.isEmpty()) {
                int target = getSlotWithRemainingSpace(stack);
                if (target == NOT_FOUND_INDEX) {
                    target = getFreeSlot();
                    if (target == NOT_FOUND_INDEX)
                        break;
                    int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                    setItem(target, stack.copyWithCount(move));
                    stack.shrink(move);
                } else {
                    ItemStack here = getItem(target);
                    int move = Math.min(stack.getCount(), Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount());
                    here.grow(move);
                    stack.shrink(move);
                }
                any = true;
            }
            if (any)
                setChanged();
            return any;
        }
        if (getItem(slot).isEmpty()) {
            setItem(slot, stack.copyAndClear());
            return true;
        }
        return false;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        // Sends no slot update to the client, unlike the game's Inventory, which notifies a server
        // player for each slot it fills.
        add(stack);
        if (!stack.isEmpty())
            player.drop(stack.copyAndClear(), false);
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
    }

    private NonNullList<ItemStack> compartmentFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size())
                return list;
            slot[0] -= list.size();
        }
        return null;
    }

    /** Each carried stack's inventoryTick, as the player's aiStep runs it. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).isEmpty())
                    list.get(i).inventoryTick(player.level(), player, i, selected == i);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack stack : list)
                if (!stack.isEmpty())
                    return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentFor(index);
        return list == null ? ItemStack.EMPTY : list.get(index[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0)
            return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentFor(index);
        if (list == null || list.get(index[0]).isEmpty())
            return ItemStack.EMPTY;
        ItemStack stack = list.get(index[0]);
        list.set(index[0], ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentFor(index);
        if (list != null)
            list.set(index[0], stack);
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                list.set(i, ItemStack.EMPTY);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack here : list)
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack))
                    return true;
        return false;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++)
            setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true);
                    list.set(i, ItemStack.EMPTY);
                }
            }
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    public Component getDisplayName() {
        return getName();
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                int slot = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) slot);
                list.add(stack.save(player.registryAccess(), tag));
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < 36)
                items.set(slot, stack);
            else if (slot >= 100 && slot < 104)
                armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 151)
                offhand.set(slot - 150, stack);
        }
    }
}
