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
        // The initial value is clamped into [min, max] and mapped to 0..1.
        super(x, y, width, height, Component.m_237119_(), normalize(min, max, initialValue));
        this.axis = axis;
        this.min = min;
        this.max = max;
        this.onValueChanged = onValueChanged;
        // Recording the starting value stops the first apply from firing the callback for it.
        this.lastValue = this.currentValue();
        this.m_5695_();
        // A negative minimum marks the slider as an offset axis; otherwise it is a size axis.
        ButtonHelp.set(this, min < 0 ? "offset_axis" : "size_axis", axis);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int trackWidth = Math.max(1, this.m_5711_() - 12);
        AppleUi.buttonSurface(graphics, x, y, this.m_5711_(), this.m_93694_(),
                AppleUi.ButtonStyle.GRAY, this.m_198029_(), false, this.f_93623_);
        AppleUi.progress(graphics, x + 6, y + this.m_93694_() - 5, trackWidth, 2,
                (float) this.f_93577_, -16745729);
        // Width 100 gives track 88 starting at x+6; value 0.5 puts the 4-wide knob at x+48,
        // centred on x+50.
        int knobX = x + 4 + (int) Math.round(this.f_93577_ * trackWidth);
        AppleUi.fillRound(graphics, knobX, y + this.m_93694_() - 7, 4.0F, 6.0F, 2.0F,
                this.f_93623_ ? -16745729 : -4934470);
        AppleTextLayout.drawCentered(graphics, Minecraft.m_91087_().f_91062_, this.m_6035_(),
                x, y, this.m_5711_(), this.m_93694_() - 5, 6, 1, null,
                this.f_93623_ ? -14935010 : -4934470);
    }

    @Override
    protected void m_5695_() {
        // With no axis the label is left unchanged.
        if (this.axis == null) return;
        this.m_93666_(Component.m_237113_(this.axis + ": " + this.currentValue()));
    }

    @Override
    protected void m_5697_() {
        int current = this.currentValue();
        // Snaps the position to the nearest whole value so the knob rests on integer steps.
        this.f_93577_ = normalize(this.min, this.max, current);
        if (current != this.lastValue) {
            this.lastValue = current;
            this.onValueChanged.accept(current);
        }
    }

    public void step(int delta) {
        // Clamped to the range; at either limit the call does nothing.
        int next = Mth.m_14045_(this.currentValue() + delta, this.min, this.max);
        if (next == this.currentValue()) return;
        this.f_93577_ = normalize(this.min, this.max, next);
        this.m_5697_();
        this.m_5695_();
    }

    private int currentValue() {
        // Range -8..8 at position 0.5 gives -8 + round(8.0) = 0.
        return Mth.m_14045_(this.min + (int) Math.round(this.f_93577_ * (this.max - this.min)),
                this.min, this.max);
    }

    private static double normalize(int min, int max, int value) {
        // An empty or inverted range always maps to 0 and avoids dividing by zero.
        if (max <= min) return 0.0D;
        return (Mth.m_14045_(value, min, max) - min) / (double) (max - min);
    }
}
