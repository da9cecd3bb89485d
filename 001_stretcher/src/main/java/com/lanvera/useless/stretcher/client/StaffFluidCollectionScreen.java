/*
 * Lets the player edit the fluid collection settings stored on the staff in the given hand: an
 * on/off toggle, a radius slider and a rate slider. Edited values live in fields, and every change
 * goes through save, which writes them to the held stack and sends them to the server. Below the
 * controls, renderContent draws wrapped hint, link target, storage priority and pending amount
 * text. initContent measures the height of that text ahead of time so the back button sits under
 * it. The screen closes itself once the held item is no longer the staff.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.stretcher.client.gui.AE2RangeSlider;
import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;
import com.lanvera.useless.stretcher.content.item.StaffFluidCollector;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class StaffFluidCollectionScreen extends StaffScreen {
    private final Screen parent;
    private final InteractionHand hand;
    private SelectableAE2Button toggle;
    private boolean enabled;
    private int radius;
    private int rate;
    /**
     * False until initContent has copied the settings from the stack, so a widget rebuild keeps
     * the edited values instead of rereading them; refreshStaffSettings clears it so a reused
     * cached page reads the stack again.
     */
    private boolean loaded;
    /**
     * Top y of the text block, set in initContent and read by renderContent, so drawing relies on
     * initContent having run first.
     */
    private int hintTop;

    public StaffFluidCollectionScreen(Screen parent, InteractionHand hand) {
        super(Component.translatable("gui.useless_stretcher.fluid.title"), Tab.FLUIDS, parent, hand);
        this.parent = parent;
        this.hand = hand;
    }

    /**
     * Looked up on every call, so an item swapped into the hand is seen at once; empty when there
     * is no player.
     */
    private ItemStack staff() {
        return minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
    }

    @Override protected void refreshStaffSettings() {
        loaded = false;
    }

    @Override
    protected void initContent() {
        if (!loaded) {
            enabled = StaffFluidCollector.enabled(staff());
            radius = StaffFluidCollector.radius(staff());
            rate = StaffFluidCollector.rate(staff());
            loaded = true;
        }

        int x = contentLeft();
        int y = contentTop();
        int width = contentWidth();
        // The callback reads the toggle field, which is assigned from this call's result before
        // any click can arrive; it flips the flag, saves, then updates the label and highlight to
        // match.
        toggle = addRenderableWidget(new SelectableAE2Button(x, y, width, 19, toggleText(), b -> {
            enabled = !enabled;
            save();
            toggle.setMessage(toggleText());
            toggle.setSelected(enabled);
        }));
        toggle.setSelected(enabled);
        toggle.setTooltip(Tooltip.create(Component.translatable("gui.useless_stretcher.fluid.open_help")));
        // The slider gets 1 and 16 along with the current radius; each value it reports is stored
        // and saved at once.
        AE2RangeSlider radiusSlider = addRenderableWidget(new AE2RangeSlider(
                x, y + 27, width, 19, Component.translatable("gui.useless_stretcher.fluid.radius").getString(),
                1, 16, radius, value -> {
            radius = value;
            save();
        }));
        radiusSlider.setTooltip(Tooltip.create(Component.translatable("gui.useless_stretcher.fluid.radius_help")));
        AE2RangeSlider rateSlider = addRenderableWidget(new AE2RangeSlider(
                x, y + 52, width, 19, Component.translatable("gui.useless_stretcher.fluid.rate").getString(),
                1, 64, rate, value -> {
            rate = value;
            save();
        }));
        rateSlider.setTooltip(Tooltip.create(Component.translatable("gui.useless_stretcher.fluid.rate_help")));

        // Each text block is measured as wrapped lines times lineHeight + 2, the same step
        // renderContent uses. The pending line is measured with a sample amount of 1000 even when
        // nothing is pending, so room is always kept for it.
        hintTop = y + 80;
        int hintHeight = font.split(Component.translatable("gui.useless_stretcher.fluid.hint"), width).size()
                * (font.lineHeight + 2);
        int bindingHeight = font.split(bindingText(), width).size() * (font.lineHeight + 2);
        int priorityHeight = font.split(priorityText(), width).size() * (font.lineHeight + 2);
        int statusHeight = font.split(Component.translatable("gui.useless_stretcher.fluid.pending", 1000), width).size()
                * (font.lineHeight + 2);
        // The 14 covers the 5- and 3-pixel gaps renderContent adds, plus a 6-pixel margin. Example
        // with a 9-pixel font and one line per text: 4 × 11 + 14 = 58, so backY = y + 80 + 58 = y
        // + 138 and the extent is 138 + 23 = 161.
        int backY = hintTop + hintHeight + bindingHeight + priorityHeight + statusHeight + 14;
        addRenderableWidget(new SelectableAE2Button(
                x, backY, width, 18, Component.translatable("gui.useless_stretcher.back"),
                b -> onClose()));
        setContentExtent(backY - y + 23);
    }

    private Component toggleText() {
        return Component.translatable("gui.useless_stretcher.fluid.toggle", Component.translatable(enabled
                ? "gui.useless_stretcher.staff_config.on" : "gui.useless_stretcher.staff_config.off"));
    }

    /**
     * Does nothing if the hand no longer holds the staff, so settings never land on another item;
     * otherwise the local stack and the server get the same values and hand.
     */
    private void save() {
        if (!staff().is(ModItems.WONDROUS_STAFF.get())) {
            return;
        }
        StaffFluidCollector.configure(staff(), enabled, radius, rate);
        Network.sendStaffFluidSettings(enabled, radius, rate, hand);
    }

    private Component bindingText() {
        // Without a link the unbound text is shown; otherwise the dimension id and the short block
        // position fill the bound text.
        GlobalPos binding = staff().get(UComponents.WIRELESS_LINK_TARGET.get());
        return binding == null
                ? Component.translatable("gui.useless_stretcher.fluid.unbound")
                : Component.translatable("gui.useless_stretcher.fluid.bound",
                binding.dimension().location().toString(), binding.pos().toShortString());
    }

    private Component priorityText() {
        // A stack without the priority component counts as priority off.
        return Component.translatable(staff().getOrDefault(UComponents.AEStoragePriorityComponent.get(), false)
                ? "gui.useless_stretcher.fluid.priority_on"
                : "gui.useless_stretcher.fluid.priority_off");
    }

    @Override protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int y = hintTop;
        for (FormattedCharSequence line : font.split(Component.translatable("gui.useless_stretcher.fluid.hint"), contentWidth())) {
            graphics.drawString(font, line, contentLeft(), y, 0xFF6D7287, false);
            y += font.lineHeight + 2;
        }
        y += 5;
        for (FormattedCharSequence line : font.split(bindingText(), contentWidth())) {
            graphics.drawString(font, line, contentLeft(), y, 0xFF413F54, false);
            y += font.lineHeight + 2;
        }
        // Priority also picks the text colour: green when on, orange when off.
        boolean priority = staff().getOrDefault(UComponents.AEStoragePriorityComponent.get(), false);
        y += 3;
        for (FormattedCharSequence line : font.split(priorityText(), contentWidth())) {
            graphics.drawString(font, line, contentLeft(), y, priority ? 0x88CC88 : 0xFFBB66, false);
            y += font.lineHeight + 2;
        }
        StaffFluidCollector.PendingFluid pending = staff().get(StretcherComponents.STAFF_FLUID_PENDING.get());
        // The pending line is drawn only while the stack carries the pending component.
        if (pending != null) {
            for (FormattedCharSequence line : font.split(Component.translatable("gui.useless_stretcher.fluid.pending",
                    pending.amount()), contentWidth())) {
                graphics.drawString(font, line, contentLeft(), y, 0xFFBB66, false);
                y += font.lineHeight + 2;
            }
        }
    }

    @Override public void tick() {
        // Leaves the page once the player is gone or the staff has left the hand, which also keeps
        // save from acting on a different item.
        if (minecraft.player == null || !staff().is(ModItems.WONDROUS_STAFF.get())) onClose();
    }

    @Override public void onClose() {
        // returnToPage refreshes a staff parent before showing it, so that page rereads its values
        // from the stack.
        returnToPage(parent);
    }

    @Override public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
