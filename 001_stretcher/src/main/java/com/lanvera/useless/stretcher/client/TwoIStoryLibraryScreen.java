/*
 * Shows six chapter buttons that replay story chapters once the server reports them completed. On
 * init it requests a completion bitmask tagged with a fresh request id. A matching reply in
 * acceptLibrary is stored, and updateButtons enables the unlocked chapters and sets their
 * tooltips. If no reply arrives in time, tick marks the request failed and shows a retry button
 * that starts a new request.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.dialogue.TwoIStoryScript;
import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TwoIStoryLibraryScreen extends Screen implements TwoIInteractionScreen {
    /**
     * Static, so ids stay distinct across every instance of this screen and a reply can be matched
     * to the request that caused it.
     */
    private static int nextRequestId;
    private final Screen parent;
    private final int bond;
    private final int interactionEntityId;
    private int requestId, completedMask, waitingTicks;
    private boolean requested, loaded, failed;
    private int panelX, panelY, panelWidth, panelHeight;
    private Button retry;
    private final Button[] chapters = new Button[6];

    public TwoIStoryLibraryScreen(Screen parent, int bond) {
        super(ui("library"));
        this.parent = parent;
        this.interactionEntityId = TwoIInteractionScreen.entityFor(parent);
        this.bond = bond;
    }

    private static Component ui(String key) { return Component.translatable("gui.useless_stretcher.two_i.vn." + key); }

    @Override protected void init() {
        panelWidth = Math.min(560, width - 16); panelHeight = Math.min(270, height - 16);
        panelX = (width - panelWidth) / 2; panelY = (height - panelHeight) / 2;
        // Two columns with 12px margins and a 10px gap: a 560-wide panel gives half 263, with
        // columns at panelX+12 and panelX+285, and three rows 31px apart.
        int half = (panelWidth - 34) / 2, rowsY = panelY + 70;
        for (int i = 0; i < chapters.length; i++) {
            int chapter = i;
            chapters[i] = addRenderableWidget(Button.builder(TwoIStoryScript.title(i), b -> {
                // The click handler rechecks the unlock bit, so it never depends on the button's
                // active flag alone.
                if (loaded && (completedMask & (1 << chapter)) != 0) minecraft.setScreen(TwoIStoryScreen.replay(this, chapter, bond));
            }).bounds(panelX + 12 + (i % 2) * (half + 10), rowsY + (i / 2) * 31, half, 25).build());
        }
        int bottom = panelY + panelHeight - 34;
        addRenderableWidget(Button.builder(ui("gallery"), b -> minecraft.setScreen(new TwoIStoryGalleryScreen(this)))
                .bounds(panelX + 12, bottom, half, 22).build());
        addRenderableWidget(Button.builder(ui("return"), b -> onClose()).bounds(panelX + 22 + half, bottom, half, 22).build());
        retry = addRenderableWidget(Button.builder(ui("library_retry"), b -> requestLibrary())
                .bounds(panelX + panelWidth - 92, panelY + 12, 80, 20).build());
        updateButtons();
        // The requested flag stops re-init, for example on a resize or on return from a child
        // screen, from sending another request.
        if (!requested) requestLibrary();
    }

    private void requestLibrary() {
        // Wraps to 1 instead of overflowing, so ids stay positive; the first id issued is 1.
        requestId = nextRequestId = nextRequestId == Integer.MAX_VALUE ? 1 : nextRequestId + 1;
        requested = true; loaded = failed = false; waitingTicks = 0; updateButtons();
        Network.requestTwoIStoryLibrary(requestId);
    }

    public void acceptLibrary(int requestId, int completedMask) {
        // Stale replies are ignored, such as one for a request that a retry has replaced.
        if (requestId != this.requestId) return;
        // Keeps only the low six bits, one per chapter button.
        this.completedMask = completedMask & 0x3f;
        loaded = true; failed = false; updateButtons();
    }

    private void updateButtons() {
        // Skips slots whose buttons have not been created yet.
        for (int i = 0; i < chapters.length; i++) if (chapters[i] != null) {
            boolean unlocked = loaded && (completedMask & (1 << i)) != 0;
            chapters[i].active = unlocked;
            chapters[i].setTooltip(Tooltip.create(ui(unlocked ? "replay_hint" : "chapter_locked")));
        }
        if (retry != null) retry.visible = failed;
    }

    // Gives up waiting for the library reply after 200 ticks and offers a retry.
    @Override public void tick() { if (!loaded && !failed && ++waitingTicks >= 200) { failed = true; updateButtons(); } }
    /**
     * Left empty so the default background is not drawn; render paints its own tint.
     */
    public void renderBackground(GuiGraphics g, int x, int y, float partial) {}
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, 0xB8192039); StretcherScreenStyle.drawPanel(g, panelX, panelY, panelWidth, panelHeight);
        g.drawString(font, title, panelX + 12, panelY + 15, 0xFF413F54, false);
        // A failure message takes priority over the loading message.
        g.drawWordWrap(font, ui(failed ? "library_failed" : !loaded ? "library_loading" : "library_hint"), panelX + 12, panelY + 40, panelWidth - 24, 0xFF6D7287);
        super.render(g, mouseX, mouseY, partial);
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    /**
     * Clears requested when no reply was loaded, so the next init sends a new request.
     */
    @Override public void removed() { if (!loaded) requested = false; }
    @Override public int interactionEntityId() { return interactionEntityId; }
    @Override public boolean isPauseScreen() { return false; }
}
