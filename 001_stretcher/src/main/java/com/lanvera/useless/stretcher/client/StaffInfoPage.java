/*
 * Shows a page made of a translated hint plus any lines a subclass adds, wrapped to the content
 * width, with a back button below the text. initContent places the button after the wrapped lines
 * and reports the total height, so the shared window scrolls when the text is long. renderContent
 * draws the same lines from the saved top.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;

/**
 * The plainest staff page: its hint text and a back button. Pages whose feature has no code in
 * this version use it as it is; others add lines through extraLines.
 */
abstract class StaffInfoPage extends StaffScreen {
    private final Screen parent;
    private final String key;
    /**
     * The content top when the layout was built. It already includes the current scroll offset.
     */
    private int textTop;

    StaffInfoPage(String key, Tab tab, Screen parent, InteractionHand hand) {
        super(Component.translatable("gui.useless_stretcher." + key + ".title"), tab, parent, hand);
        this.parent = parent;
        this.key = key;
    }

    StaffInfoPage(String key, Tab tab, Screen parent, InteractionHand hand, String windowId,
                  int width, int height, int minimumWidth, int minimumHeight) {
        super(Component.translatable("gui.useless_stretcher." + key + ".title"), tab, parent, hand,
                windowId, width, height, minimumWidth, minimumHeight);
        this.parent = parent;
        this.key = key;
    }

    /** Lines shown under the hint; none by default. */
    protected java.util.List<Component> extraLines() {
        return java.util.List.of();
    }

    /**
     * Re-wraps the hint and extra lines on every call. Layout and drawing both rely on this to get
     * the same line count.
     */
    private java.util.List<FormattedCharSequence> lines() {
        java.util.List<FormattedCharSequence> lines = new java.util.ArrayList<>(
                font.split(Component.translatable("gui.useless_stretcher." + key + ".hint"), contentWidth()));
        for (Component line : extraLines()) lines.addAll(font.split(line, contentWidth()));
        return lines;
    }

    @Override
    protected void initContent() {
        textTop = contentTop();
        // Each line takes lineHeight plus 2 pixels. For example, with 3 wrapped lines and
        // lineHeight 9, the button sits 3*11+6 = 39 pixels below textTop.
        int backY = textTop + lines().size() * (font.lineHeight + 2) + 6;
        addRenderableWidget(new SelectableAE2Button(contentLeft(), backY, contentWidth(), 18,
                Component.translatable("gui.useless_stretcher.back"), b -> onClose()));
        // The 18-pixel button plus a 5-pixel margin. In the example above this gives 39+23 = 62.
        setContentExtent(backY - textTop + 23);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int y = textTop;
        for (FormattedCharSequence line : lines()) {
            graphics.drawString(font, line, contentLeft(), y, 0xFF413F54, false);
            y += font.lineHeight + 2;
        }
    }

    @Override
    public void onClose() {
        // A missing parent, or a parent that is this page, closes to the world rather than
        // returning to a page.
        if (parent == null || parent == this) minecraft.setScreen(null);
        else returnToPage(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
