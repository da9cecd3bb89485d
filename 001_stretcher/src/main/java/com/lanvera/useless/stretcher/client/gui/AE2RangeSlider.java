/*
 * A Minecraft slider widget that maps its 0–1 drag position onto an integer range and reports
 * integer changes through a callback. The constructor turns the initial integer into a position.
 * Dragging or step() moves the position, and applyValue then snaps it to the nearest integer stop.
 * The callback fires only when that integer differs from lastValue. The label shows the axis name
 * and the current integer.
 */
package com.lanvera.useless.stretcher.client.gui;

import com.lanvera.useless.client.gui.AppleUi;
import com.lanvera.useless.client.gui.apple.AppleTextLayout;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class AE2RangeSlider extends AbstractSliderButton {
    private final String axis;
    private final int min;
    private final int max;
    private final IntConsumer onValueChanged;
    private int lastValue;

    public AE2RangeSlider(int x, int y, int width, int height, String axis, int min, int max,
                          int initialValue, IntConsumer onValueChanged) {
        super(x, y, width, height, Component.empty(), normalize(min, max, initialValue));
        this.axis = axis;
        this.min = min;
        this.max = max;
        this.onValueChanged = onValueChanged;
        this.lastValue = this.currentValue();
        this.updateMessage();
        // A negative min picks the offset help key; otherwise the size key is used.
        ButtonHelp.set(this, min < 0 ? "offset_axis" : "size_axis", axis);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        // The track leaves a 6-pixel margin on each side, and Math.max keeps its width at least 1
        // on very narrow widgets.
        int trackWidth = Math.max(1, this.getWidth() - 12);
        AppleUi.buttonSurface(graphics, x, y, this.getWidth(), this.getHeight(),
                AppleUi.ButtonStyle.GRAY, this.isHoveredOrFocused(), false, this.active);
        AppleUi.progress(graphics, x + 6, y + this.getHeight() - 5, trackWidth, 2,
                (float) this.value, -16745729);
        // The 4-wide knob is centred on the track point: width 112 gives trackWidth 100, and value
        // 0.5 gives knobX = x+54, centred at x+56.
        int knobX = x + 4 + (int) Math.round(this.value * trackWidth);
        AppleUi.fillRound(graphics, knobX, y + this.getHeight() - 7, 4.0F, 6.0F, 2.0F,
                this.active ? -16745729 : -4934470);
        AppleTextLayout.drawCentered(graphics, Minecraft.getInstance().font, this.getMessage(),
                x, y, this.getWidth(), this.getHeight() - 5, 6, 1, null,
                this.active ? -14935010 : -4934470);
    }

    @Override
    protected void updateMessage() {
        // Skipped while axis is null; the constructor assigns axis before its own call.
        if (this.axis == null) return;
        this.setMessage(Component.literal(this.axis + ": " + this.currentValue()));
    }

    @Override
    protected void applyValue() {
        int current = this.currentValue();
        // This rewrites the raw drag position to the integer's exact fraction, so the knob jumps
        // between stops.
        this.value = normalize(this.min, this.max, current);
        if (current != this.lastValue) {
            this.lastValue = current;
            this.onValueChanged.accept(current);
        }
    }

    public void step(int delta) {
        int next = Mth.clamp(this.currentValue() + delta, this.min, this.max);
        // At the range ends the clamp returns the same value, so no callback fires.
        if (next == this.currentValue()) return;
        this.value = normalize(this.min, this.max, next);
        this.applyValue();
        this.updateMessage();
    }

    private int currentValue() {
        // With min -8, max 8 and value 0.53, round(8.48) = 8 gives 0.
        return Mth.clamp(this.min + (int) Math.round(this.value * (this.max - this.min)),
                this.min, this.max);
    }

    private static double normalize(int min, int max, int value) {
        // An empty or inverted range maps to position 0, which avoids dividing by zero.
        if (max <= min) return 0.0D;
        return (Mth.clamp(value, min, max) - min) / (double) (max - min);
    }
}
