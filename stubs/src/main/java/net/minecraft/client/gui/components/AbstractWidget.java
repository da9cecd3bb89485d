// Stand-in for the host game's net.minecraft.client.gui.components.AbstractWidget: only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    protected float alpha = 1.0F;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getRight() { return x + width; }

    public int getBottom() { return y + height; }

    @Override
    public final void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
        // Host hook: where the widget's centre lands on screen (the screen's pose applied), for clicks.
        drawnCenter = guiGraphics.pose().last().pose().transformPosition(x + width / 2.0F, y + height / 2.0F, 0.0F, new org.joml.Vector3f());
        // Unlike the game's widget, render never shows the tooltip stored by setTooltip; the
        // tooltip is only kept for getTooltip.
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Host hook: the screen position of the widget's centre when it was last rendered, or null. */
    public org.joml.Vector3f drawnCenter;

    protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /** Draws the message centred in the box; a message wider than the box scrolls in the game, so it is recorded whole. */
    protected void renderScrollingString(GuiGraphics guiGraphics, Font font, int margin, int color) {
        String text = getMessage().getString();
        int x = Math.max(getX() + margin, getX() + (width - font.width(text)) / 2);
        guiGraphics.drawString(font, text, x, getY() + (height - 8) / 2, color);
    }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public Tooltip getTooltip() { return tooltip; }

    public void onClick(double mouseX, double mouseY) {}

    public void onRelease(double mouseX, double mouseY) {}

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (active && visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(null);
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mouseX, double mouseY) {
        return active && visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    public boolean isHovered() { return isHovered; }

    public boolean isHoveredOrFocused() { return isHovered() || isFocused(); }

    @Override
    public boolean isActive() { return visible && active; }

    @Override
    public boolean isFocused() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public void setMessage(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    /** Sound is a no-op in the stand-in host. */
    public void playDownSound(SoundManager handler) {}
}
