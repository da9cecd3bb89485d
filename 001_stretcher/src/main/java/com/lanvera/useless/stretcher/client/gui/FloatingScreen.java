package com.lanvera.useless.stretcher.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A screen drawn as one movable, resizable window: a title bar (drag to move, × to close), an
 * optional sidebar, and a content area that scrolls when its extent is taller than the body. The
 * window's place, size and preferences are kept per window id for the rest of the session, and
 * screens may share one window so switching between them keeps it where it is.
 */
public abstract class FloatingScreen extends Screen {
    private static final int TITLE_HEIGHT = 20;
    private static final int PADDING = 6;
    private static final int GRIP = 8;
    private static final int SCROLLBAR = 6;
    private static final Map<String, FloatingWindow.Saved> SAVED = new HashMap<>();

    private final List<Renderable> contentWidgets = new ArrayList<>();
    private FloatingWindow window;
    private int extent;
    private int scroll;

    protected FloatingScreen(Component title, String windowId, int width, int height, int minimumWidth, int minimumHeight) {
        super(title);
        this.window = new FloatingWindow(windowId, width, height, minimumWidth, minimumHeight);
    }

    /** The window and its preferences, shared with screens that called shareWindow on it. */
    public final FloatingWindow floatingWindow() {
        return window;
    }

    /** Uses another screen's window, so both show in the same place and size. */
    protected final void shareWindow(FloatingWindow other) {
        if (other != null) window = other;
    }

    // ---- hooks ----

    protected void initChrome() {
    }

    protected void renderChrome(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    protected abstract void initContent();

    protected abstract void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks);

    protected void renderContentTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    /** Clicks inside the content that no widget took. */
    protected boolean clickContent(double x, double y, int button) {
        return false;
    }

    protected boolean dragContent(double x, double y, int button, double dx, double dy) {
        return false;
    }

    protected boolean releaseContent(double x, double y, int button) {
        return false;
    }

    /** By default the wheel scrolls the content, 18 pixels per notch. */
    protected boolean scrollContent(double x, double y, double dx, double dy) {
        int max = maxScroll();
        if (max <= 0 || dy == 0) return false;
        int next = Mth.clamp(scroll - (int) Math.signum(dy) * 18, 0, max);
        if (next != scroll) {
            scroll = next;
            rebuildWidgets();
        }
        return true;
    }

    protected int sidebarWidth() {
        return 0;
    }

    protected void closeWindow() {
        onClose();
    }

    // ---- content geometry ----

    protected final int contentLeft() {
        return window.bodyLeft() + sidebarWidth();
    }

    /** The top of the content, moved up by the current scroll. */
    protected final int contentTop() {
        return window.bodyTop() - scroll;
    }

    protected final int contentWidth() {
        return Math.max(1, window.bodyWidth() - sidebarWidth() - (maxScroll() > 0 ? SCROLLBAR + 2 : 0));
    }

    /** The visible height of the content area. */
    protected final int contentHeight() {
        return window.bodyHeight();
    }

    /** The full height the content needs; taller than the body makes it scroll. */
    protected final void setContentExtent(int extent) {
        this.extent = Math.max(0, extent);
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    private int maxScroll() {
        return Math.max(0, extent - window.bodyHeight());
    }

    private boolean inBody(double x, double y) {
        return x >= window.bodyLeft() && x < window.bodyLeft() + window.bodyWidth()
                && y >= window.bodyTop() && y < window.bodyTop() + window.bodyHeight();
    }

    private boolean inContent(double x, double y) {
        return inBody(x, y) && x >= contentLeft();
    }

    // ---- screen plumbing ----

    @Override
    protected void init() {
        window.fit(width, height);
        boolean scrolling = maxScroll() > 0;
        initChrome();
        initContent();
        // The content width shrinks by the scrollbar when the extent starts or stops scrolling,
        // so the layout is built once more with the right width.
        if ((maxScroll() > 0) != scrolling) {
            clearWidgets();
            initChrome();
            initContent();
        }
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    /** Widgets added with addRenderableWidget; they are drawn clipped to the content area. */
    @Override
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        contentWidgets.add(widget);
        return super.addRenderableWidget(widget);
    }

    @Override
    protected void clearWidgets() {
        contentWidgets.clear();
        super.clearWidgets();
    }

    /**
     * Draws the usual backdrop, the window and its chrome, then the content and its widgets
     * clipped to the body. Screen.render is not used, because it would draw the backdrop over the
     * window.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBackground(graphics, mouseX, mouseY, partialTicks);
        int x = window.x, y = window.y;
        StretcherScreenStyle.drawPanel(graphics, x, y, window.width, window.height);
        graphics.fill(x + 2, y + 2, x + window.width - 2, y + TITLE_HEIGHT, 0xFFADB0C4);
        graphics.drawString(font, font.plainSubstrByWidth(title.getString(), Math.max(1, window.width - 30)),
                x + 7, y + 7, 0xFF413F54, false);
        graphics.drawString(font, "×", x + window.width - 13, y + 6, 0xFF413F54, false);
        // Resize grip in the bottom-right corner.
        graphics.fill(x + window.width - GRIP, y + window.height - 2, x + window.width - 2, y + window.height - 1, 0xFF9A9FB4);
        graphics.fill(x + window.width - 2, y + window.height - GRIP, x + window.width - 1, y + window.height - 2, 0xFF9A9FB4);
        renderChrome(graphics, mouseX, mouseY, partialTicks);
        int hoverX = window.capturing() ? -10000 : mouseX;
        graphics.enableScissor(contentLeft(), window.bodyTop(), window.bodyLeft() + window.bodyWidth(),
                window.bodyTop() + window.bodyHeight());
        try {
            renderContent(graphics, hoverX, mouseY, partialTicks);
            for (Renderable widget : contentWidgets) widget.render(graphics, hoverX, mouseY, partialTicks);
        } finally {
            graphics.disableScissor();
        }
        if (maxScroll() > 0) {
            int trackX = window.bodyLeft() + window.bodyWidth() - SCROLLBAR;
            int track = window.bodyHeight();
            int thumb = Math.max(12, track * track / Math.max(1, extent));
            int thumbY = window.bodyTop() + (track - thumb) * scroll / maxScroll();
            graphics.fill(trackX, window.bodyTop(), trackX + SCROLLBAR, window.bodyTop() + track, 0xFFB4B7C6);
            graphics.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumb, 0xFF517497);
        }
        if (!window.capturing() && inContent(mouseX, mouseY)) {
            renderContentTooltip(graphics, mouseX, mouseY, partialTicks);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = window.x, y = window.y;
        if (button == 0 && mouseY >= y && mouseY < y + TITLE_HEIGHT && mouseX >= x && mouseX < x + window.width) {
            if (mouseX >= x + window.width - 16) {
                closeWindow();
            } else {
                window.capture(FloatingWindow.MOVING, mouseX, mouseY);
            }
            return true;
        }
        if (button == 0 && mouseX >= x + window.width - GRIP && mouseX < x + window.width
                && mouseY >= y + window.height - GRIP && mouseY < y + window.height) {
            window.capture(FloatingWindow.RESIZING, mouseX, mouseY);
            return true;
        }
        // Widgets scrolled out of the body are hidden, so they take no clicks either.
        if (!inBody(mouseX, mouseY)) return false;
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        return inContent(mouseX, mouseY) && clickContent(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (window.capturing()) {
            // Moving shifts every widget and resizing changes the layout, so both rebuild.
            window.drag(mouseX, mouseY, width, height);
            rebuildWidgets();
            return true;
        }
        if (dragContent(mouseX, mouseY, button, dragX, dragY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (window.capturing()) {
            window.release();
            window.save();
            return true;
        }
        boolean handled = releaseContent(mouseX, mouseY, button);
        return super.mouseReleased(mouseX, mouseY, button) || handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inContent(mouseX, mouseY) && scrollContent(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void removed() {
        window.save();
        super.removed();
    }

    /**
     * The floating window: its place and size on screen, the smallest size it may take, and
     * string preferences that screens keep in it (such as the last staff tab).
     */
    public static final class FloatingWindow {
        static final int IDLE = 0, MOVING = 1, RESIZING = 2;

        record Saved(int x, int y, int width, int height, Map<String, String> preferences) {}

        private final String id;
        private final int minimumWidth;
        private final int minimumHeight;
        private final Map<String, String> preferences;
        private int x = Integer.MIN_VALUE;
        private int y;
        private int width;
        private int height;
        private int mode = IDLE;
        private double grabX;
        private double grabY;

        FloatingWindow(String id, int width, int height, int minimumWidth, int minimumHeight) {
            this.id = id;
            this.minimumWidth = minimumWidth;
            this.minimumHeight = minimumHeight;
            Saved saved = SAVED.get(id);
            if (saved != null) {
                this.x = saved.x();
                this.y = saved.y();
                this.width = saved.width();
                this.height = saved.height();
                this.preferences = new HashMap<>(saved.preferences());
            } else {
                this.width = width;
                this.height = height;
                this.preferences = new HashMap<>();
            }
        }

        public String preference(String key, String fallback) {
            return preferences.getOrDefault(key, fallback);
        }

        /** Sets a preference and keeps it for later windows with this id. */
        public void setPreference(String key, String value) {
            preferences.put(key, value);
            save();
        }

        public int bodyLeft() {
            return x + PADDING;
        }

        public int bodyTop() {
            return y + TITLE_HEIGHT + 4;
        }

        public int bodyWidth() {
            return Math.max(1, width - PADDING * 2);
        }

        public int bodyHeight() {
            return Math.max(1, height - TITLE_HEIGHT - 4 - PADDING);
        }

        /** True while the window is being moved or resized with the mouse. */
        public boolean capturing() {
            return mode != IDLE;
        }

        public void save() {
            SAVED.put(id, new Saved(x, y, width, height, Map.copyOf(preferences)));
        }

        /**
         * Keeps the window on a screen of this size: not larger than the screen (nor smaller than
         * its minimum where the screen allows), centred the first time, and fully visible.
         */
        void fit(int screenWidth, int screenHeight) {
            width = Mth.clamp(width, Math.min(minimumWidth, screenWidth), Math.max(1, screenWidth));
            height = Mth.clamp(height, Math.min(minimumHeight, screenHeight), Math.max(1, screenHeight));
            if (x == Integer.MIN_VALUE) {
                x = (screenWidth - width) / 2;
                y = (screenHeight - height) / 2;
            }
            x = Mth.clamp(x, 0, Math.max(0, screenWidth - width));
            y = Mth.clamp(y, 0, Math.max(0, screenHeight - height));
        }

        void capture(int mode, double mouseX, double mouseY) {
            this.mode = mode;
            grabX = mode == MOVING ? mouseX - x : mouseX - width;
            grabY = mode == MOVING ? mouseY - y : mouseY - height;
        }

        /** Moves or resizes to follow the mouse; true when the size changed. */
        boolean drag(double mouseX, double mouseY, int screenWidth, int screenHeight) {
            if (mode == MOVING) {
                x = (int) Math.round(mouseX - grabX);
                y = (int) Math.round(mouseY - grabY);
                fit(screenWidth, screenHeight);
                return false;
            }
            int oldWidth = width, oldHeight = height;
            width = Math.max(minimumWidth, (int) Math.round(mouseX - grabX));
            height = Math.max(minimumHeight, (int) Math.round(mouseY - grabY));
            width = Math.min(width, screenWidth - x);
            height = Math.min(height, screenHeight - y);
            fit(screenWidth, screenHeight);
            return width != oldWidth || height != oldHeight;
        }

        void release() {
            mode = IDLE;
        }
    }
}
