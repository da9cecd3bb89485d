/*
 * Shows one toggle button per boolean staff setting, reading each from the held stack's data
 * component. Where the component is absent, it uses the setting's fallback. A click flips the
 * value on the client stack, sends it with Network.sendStaffSetting, and relabels the button.
 * Below the buttons it draws the staff's current mode. tick closes the screen once the hand stops
 * holding the staff.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The MAIN staff page: the staff's on/off settings. Each button flips its setting on the client
 * stack at once and sends it to the server, which stores it and applies its effect (phase flight,
 * radiation protection).
 */
public final class WondrousStaffConfigScreen extends StaffScreen {
    /**
     * id is what the server receives, key completes the label's translation key, and fallback is
     * used when the stack lacks the component.
     */
    private record Setting(int id, String key, Supplier<DataComponentType<Boolean>> component, boolean fallback) {}

    /**
     * Array order is the top-to-bottom button order. Only phase_interaction defaults to on.
     */
    private static final Setting[] SETTINGS = {
            new Setting(Network.SETTING_SUMMON, "summon", StretcherComponents.WONDROUS_STAFF_SUMMON_ENABLED, false),
            new Setting(Network.SETTING_LOOT_REFRESH, "loot_refresh", StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH, false),
            new Setting(Network.SETTING_PHASE, "phase", StretcherComponents.WONDROUS_STAFF_PHASE_ENABLED, false),
            new Setting(Network.SETTING_PHASE_INTERACTION, "phase_interaction", StretcherComponents.WONDROUS_STAFF_PHASE_INTERACTION, true),
            new Setting(Network.SETTING_RADIATION, "radiation", StretcherComponents.WONDROUS_STAFF_RADIATION_PROTECTION, false),
    };

    private final Screen parent;
    private final InteractionHand hand;
    private int modeTop;

    public WondrousStaffConfigScreen(InteractionHand hand) {
        this(null, hand);
    }

    public WondrousStaffConfigScreen(Screen parent, InteractionHand hand) {
        super(Component.translatable("gui.useless_stretcher.staff_config.title"), Tab.MAIN, parent, hand);
        this.parent = parent;
        this.hand = hand;
    }

    private ItemStack staff() {
        // With no player the stack is EMPTY, so every value reads as its fallback.
        return minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
    }

    private boolean value(Setting setting) {
        return staff().getOrDefault(setting.component().get(), setting.fallback());
    }

    private Component label(Setting setting) {
        return Component.translatable("gui.useless_stretcher.staff_config." + setting.key(),
                Component.translatable(value(setting)
                        ? "gui.useless_stretcher.staff_config.on" : "gui.useless_stretcher.staff_config.off"));
    }

    @Override
    protected void initContent() {
        int x = contentLeft(), y = contentTop(), width = contentWidth();
        for (Setting setting : SETTINGS) {
            // A one-element array lets the click handler reach the button that is still being
            // constructed.
            SelectableAE2Button[] holder = new SelectableAE2Button[1];
            holder[0] = addRenderableWidget(new SelectableAE2Button(x, y, width, 19, label(setting), b -> {
                // Ignores clicks if the hand now holds something else, so no other item gets the
                // component.
                if (!staff().is(ModItems.WONDROUS_STAFF.get())) return;
                boolean next = !value(setting);
                // Writes the client stack first so the relabel two lines down already shows the
                // new value.
                staff().set(setting.component().get(), next);
                Network.sendStaffSetting(hand, setting.id(), next);
                holder[0].setMessage(label(setting));
                holder[0].setSelected(next);
            }));
            holder[0].setSelected(value(setting));
            // A 19-pixel button plus a 4-pixel gap. Five settings end at contentTop + 115.
            y += 23;
        }
        modeTop = y + 2;
        // The mode line sits 2 pixels under the last gap, and the extent covers it plus 6 pixels.
        setContentExtent(modeTop - contentTop() + font.lineHeight + 6);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Mode 0 is shown when the stack carries no mode. The number selects the
        // msg.useless_stretcher.staff_mode.<n> label.
        int mode = staff().getOrDefault(StretcherComponents.WONDROUS_STAFF_MODE.get(), 0);
        graphics.drawString(font, Component.translatable("gui.useless_stretcher.staff_config.mode",
                Component.translatable("msg.useless_stretcher.staff_mode." + mode)), contentLeft(), modeTop, 0xFF6D7287, false);
    }

    /** Leaves as soon as the hand no longer holds the staff. */
    @Override
    public void tick() {
        if (minecraft.player == null || !staff().is(ModItems.WONDROUS_STAFF.get())) minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Behaves the same as StaffInfoPage: with no usable parent it closes to the world.
        if (parent == null || parent == this) minecraft.setScreen(null);
        else returnToPage(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
