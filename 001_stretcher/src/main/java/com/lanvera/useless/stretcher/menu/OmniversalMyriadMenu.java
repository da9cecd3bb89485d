/*
 * Presents the held stretcher's stored patterns as 54 plain item slots, followed by the player's
 * 27 main-inventory slots and 9 hotbar slots, so menu slot indices run 0–53, 54–80 and 81–89;
 * quickMoveStack and clicked depend on that order. The constructor and removed share the stack
 * captured at opening and its pattern reference. Both touch the store only on a server level, so
 * on a client level the library container starts empty.
 */
package com.lanvera.useless.stretcher.menu;

import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;
import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;
import com.lanvera.useless.stretcher.content.mold.MyriadPatternStore;
import com.lanvera.useless.stretcher.init.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Edits the pattern library of the stretcher in the main hand: 54 library slots above the player
 * inventory. On the server the slots are filled from the library when the menu opens and written
 * back when it closes; a stretcher without a library gets a new one then.
 */
public final class OmniversalMyriadMenu extends AbstractContainerMenu {
    public static final int ROWS = 6;
    public static final int LIBRARY_SLOTS = ROWS * 9;
    private final SimpleContainer library = new SimpleContainer(LIBRARY_SLOTS);
    /**
     * Compared by reference in stillValid, so if the main-hand stack object is replaced, the menu
     * is no longer valid.
     */
    private final ItemStack stretcher;

    public OmniversalMyriadMenu(int containerId, Inventory inventory) {
        super(ModMenuTypes.OMNIVERSAL_MYRIAD.get(), containerId);
        this.stretcher = inventory.player.getMainHandItem();
        if (inventory.player.level() instanceof ServerLevel level && InstalledStretcherPatterns.isStretcher(stretcher)) {
            // Runs before the pattern reference is read, so that read sees any change it makes to
            // the stack.
            MyriadMoldData.externalize(level, stretcher);
            List<ItemStack> patterns = InstalledStretcherPatterns.store(level, stretcher)
                    .patterns(MyriadMoldData.readPatternRef(stretcher));
            // Fills slots in list order from slot 0 and places at most 54 patterns.
            for (int i = 0; i < patterns.size() && i < LIBRARY_SLOTS; i++) library.setItem(i, patterns.get(i));
        }
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // The slot index is column + row * 9; for example, row 2, column 4 is slot 22,
                // drawn at x 80, y 54.
                addSlot(new Slot(library, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        // 18 + 6 * 18 + 13 = 139, so the player inventory begins 13 pixels below the bottom of the
        // last library row.
        int inventoryTop = 18 + ROWS * 18 + 13;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, inventoryTop + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, inventoryTop + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Library items go to the player slots, filling from the end (hotbar first); player items
        // go into the library starting at slot 0.
        boolean moved = index < LIBRARY_SLOTS
                ? moveItemStackTo(stack, LIBRARY_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, LIBRARY_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    /** The held stretcher stays in the hand while its library is open: its slot and a swap into it take no click. */
    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        int selected = player.getInventory().selected;
        // The selected hotbar item sits in menu slot 54 + 27 + selected, so selected 2 gives slot
        // 83; a number-key swap names its hotbar index in button.
        if (slotId == LIBRARY_SLOTS + 27 + selected || type == ClickType.SWAP && button == selected) return;
        super.clicked(slotId, button, type, player);
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getMainHandItem() == stretcher && InstalledStretcherPatterns.isStretcher(stretcher);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!(player.level() instanceof ServerLevel level) || !InstalledStretcherPatterns.isStretcher(stretcher)) return;
        List<ItemStack> patterns = new ArrayList<>();
        // Empty slots are skipped, so gaps close up: items in slots 0 and 5 are stored at
        // positions 0 and 1.
        for (int i = 0; i < LIBRARY_SLOTS; i++) {
            if (!library.getItem(i).isEmpty()) patterns.add(library.getItem(i));
        }
        UUID ref = MyriadMoldData.readPatternRef(stretcher);
        MyriadPatternStore store = InstalledStretcherPatterns.store(level, stretcher);
        // A stretcher with no reference gets a new entry in the level's MyriadPatternStore, and
        // the new id is written onto the stack; otherwise the list replaces the entry under the
        // existing reference.
        if (ref == null) {
            MyriadMoldData.writePatternRef(stretcher, MyriadPatternStore.get(level).create(patterns));
        } else {
            store.put(ref, patterns);
        }
    }
}
