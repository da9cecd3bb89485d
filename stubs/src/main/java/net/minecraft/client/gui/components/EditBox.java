// Stand-in for the host game's net.minecraft.client.gui.components.EditBox: only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A single-line text field holding its value; typing appends at the end. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, EditBox editBox, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (editBox != null) setValue(editBox.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(value);
    }

    public String getValue() { return value; }

    public void insertText(String textToWrite) {
        // Drops control characters and DEL only; the game also drops the section sign, so it can
        // be typed here but not in the game.
        String typed = textToWrite.chars().filter(c -> c >= ' ' && c != 127).collect(StringBuilder::new,
                StringBuilder::appendCodePoint, StringBuilder::append).toString();
        String next = value + typed;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (!filter.test(next)) return;
        value = next;
        onValueChange(value);
    }

    public void deleteChars(int num) {
        // Only backward deletion exists here: a num of zero or more does nothing, whereas the game
        // deletes forward for a positive count.
        if (value.isEmpty() || num >= 0) return;
        String next = value.substring(0, Math.max(0, value.length() + num));
        if (!filter.test(next)) return;
        value = next;
        onValueChange(value);
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Backspace is the only key handled; arrows, Delete, Home, End and clipboard shortcuts,
        // which the game's box handles, return false here.
        if (keyCode == 259) {
            if (isEditable) deleteChars(-1);
            return true;
        }
        return false;
    }

    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
        if (isEditable) insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        if (bordered) guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null) guiGraphics.drawString(font, hint, x, y, 0xFF707070);
        else guiGraphics.drawString(font, font.plainSubstrByWidth(value, getInnerWidth()), x, y, textColor);
    }

    public void setFilter(Predicate<String> validator) { this.filter = validator; }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setEditable(boolean enabled) { this.isEditable = enabled; }

    public int getInnerWidth() { return bordered ? width - 8 : width; }

    public void moveCursorToEnd(boolean select) {}

    public void setHint(Component hint) { this.hint = hint; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }
}
