/*
 * Base class for the configurator pages, one per Tab, and also for standalone windows built with a
 * null tab, which get no sidebar and keep their own window id and size. A page opened from another
 * StaffScreen inherits its Session and shares its floating window. The Session holds the staff
 * hand and caches one page per tab, so switching tabs reuses pages within one window. The sidebar
 * buttons and Ctrl+Tab both go through navigate, which saves the window and shows the cached or
 * newly built page. The current tab is stored as a window preference so that open can restore it.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.gui.FloatingScreen;
import com.lanvera.useless.stretcher.client.gui.SelectableAE2Button;
import com.lanvera.useless.stretcher.config.StretcherConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import org.lwjgl.glfw.GLFW;

/** Shared tab navigation for the pages of the staff configurator. */
public abstract class StaffScreen extends FloatingScreen {
    public enum Tab { MAIN, ENTITY, RANGE, HISTORY, FLUIDS, SUMMON, APOTHEOSIS, MACHINES }

    /**
     * Shared by all pages of one configurator; the map holds the page last registered for each
     * tab.
     */
    private static final class Session {
        final InteractionHand hand;
        final EnumMap<Tab, StaffScreen> pages = new EnumMap<>(Tab.class);

        Session(InteractionHand hand) { this.hand = hand; }
    }

    private final Tab tab;
    private final Session session;
    private final List<AbstractWidget> sidebar = new ArrayList<>();

    protected StaffScreen(Component title, Tab tab, Screen parent, InteractionHand staffHand) {
        this(title, tab, parent, staffHand, "staff", 440, 280, 340, 170);
    }

    protected StaffScreen(
            Component title, Tab tab, Screen parent, InteractionHand fallbackHand,
            String windowId, int width, int height, int minimumWidth, int minimumHeight) {
        // Any page with a tab ignores the size arguments and uses the shared staff window of 440
        // by 280, with a minimum of 340 by 170, so all tabs keep one geometry.
        super(title, tab == null ? windowId : "staff", tab == null ? width : 440, tab == null ? height : 280,
                tab == null ? minimumWidth : 340, tab == null ? minimumHeight : 170);
        this.tab = tab;
        this.session = parent instanceof StaffScreen staffScreen
                ? staffScreen.session
                : new Session(fallbackHand);
        if (parent instanceof StaffScreen staffScreen) shareWindow(staffScreen.floatingWindow());
        // The history edit screen is never cached, so it never replaces the page stored for its
        // tab.
        if (tab != null && !(this instanceof RangeAccelerationHistoryEditScreen)) this.session.pages.put(tab, this);
    }

    public static InteractionHand staffHand(Screen parent) {
        // Falls back to the main hand when the parent is not a staff page.
        return parent instanceof StaffScreen staffScreen ? staffScreen.session.hand : InteractionHand.MAIN_HAND;
    }

    public static void open(InteractionHand hand) {
        StaffScreen root = new WondrousStaffConfigScreen(hand);
        Tab selected;
        // A stored name that no longer matches a Tab makes valueOf throw, and the choice falls
        // back to MAIN; APOTHEOSIS also falls back to MAIN when its config is absent.
        try {
            selected = Tab.valueOf(root.floatingWindow().preference("activeTab", Tab.MAIN.name()));
        } catch (IllegalArgumentException ignored) {
            selected = Tab.MAIN;
        }
        if (selected == Tab.APOTHEOSIS && !StretcherConfig.hasApotheosisConfig()) selected = Tab.MAIN;
        Minecraft.getInstance().setScreen(root.page(selected));
    }

    public final Tab staffTab() {
        return tab;
    }

    public final StaffScreen cachedTab(Tab tab) {
        return session.pages.get(tab);
    }

    public final boolean sidebarCollapsed() {
        // A missing preference reads as false, so the sidebar starts expanded.
        return Boolean.parseBoolean(floatingWindow().preference("sidebarCollapsed", "false"));
    }

    @Override
    protected final int sidebarWidth() {
        // Width is 0 without a tab, 30 when collapsed and 96 when expanded; the buttons are 6
        // pixels narrower than this.
        return tab == null ? 0 : sidebarCollapsed() ? 30 : 96;
    }

    @Override
    protected final void initChrome() {
        // Cleared first because init runs again on every rebuild, which would otherwise stack
        // duplicate entries.
        sidebar.clear();
        if (tab == null) return;
        // Written on every init, so the last tab shown is the one open restores.
        floatingWindow().setPreference("activeTab", tab.name());
        int x = floatingWindow().bodyLeft();
        int y = floatingWindow().bodyTop();
        int width = sidebarWidth() - 6;

        SelectableAE2Button toggle = new SelectableAE2Button(
                x, y, width, 18, Component.literal(sidebarCollapsed() ? "»" : "«"), button -> {
            // Flips the stored flag, then rebuilds so the widths and labels follow the new state.
            floatingWindow().setPreference("sidebarCollapsed", Boolean.toString(!sidebarCollapsed()));
            rebuildWidgets();
        });
        toggle.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                Component.translatable("gui.useless_stretcher.staff_tabs.fold")));
        // Added with addWidget rather than addRenderableWidget, so these buttons take input but
        // are drawn only by renderChrome, under its scissor.
        sidebar.add(addWidget(toggle));

        List<Tab> tabs = new ArrayList<>(List.of(Tab.values()));
        if (!StretcherConfig.hasApotheosisConfig()) tabs.remove(Tab.APOTHEOSIS);
        // Rows split the body below the 23-pixel toggle area, clamped to 12..24. Example: a body
        // height of 200 with 8 tabs gives 177 / 8 = 22, while 7 tabs gives 177 / 7 = 25, clamped
        // to 24.
        int rowHeight = Math.max(12, Math.min(24, (floatingWindow().bodyHeight() - 23) / tabs.size()));
        for (int index = 0; index < tabs.size(); index++) {
            Tab choice = tabs.get(index);
            Component label = Component.translatable("gui.useless_stretcher.staff_tabs."
                    + choice.name().toLowerCase(java.util.Locale.ROOT));
            // A height of rowHeight - 1 leaves a one-pixel gap between rows; collapsed buttons
            // show their 1-based position, and the tooltip keeps the full name.
            SelectableAE2Button button = new SelectableAE2Button(
                    x, y + 23 + rowHeight * index, width, rowHeight - 1,
                    sidebarCollapsed() ? Component.literal(Integer.toString(index + 1)) : label,
                    pressed -> navigate(choice));
            button.setSelected(choice == tab);
            button.setTooltip(net.minecraft.client.gui.components.Tooltip.create(label));
            sidebar.add(addWidget(button));
        }
    }

    @Override
    protected final void renderChrome(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (tab == null) return;
        // Draws a one-pixel line three pixels left of the content, then a scissor that clips the
        // sidebar to the area left of the content.
        int separatorX = contentLeft() - 3;
        graphics.fill(separatorX, floatingWindow().bodyTop(), separatorX + 1,
                floatingWindow().bodyTop() + floatingWindow().bodyHeight(), 0xFF9A9FB4);
        graphics.enableScissor(floatingWindow().bodyLeft(), floatingWindow().bodyTop(),
                contentLeft(), floatingWindow().bodyTop() + floatingWindow().bodyHeight());
        try {
            for (AbstractWidget widget : sidebar) {
                // While the window reports capturing, the mouse x is pushed far off, so no sidebar
                // button draws a hover state.
                widget.render(graphics, floatingWindow().capturing() ? -10000 : mouseX, mouseY, partialTicks);
            }
        } finally {
            // Placed in finally so the scissor is removed even if a widget render throws.
            graphics.disableScissor();
        }
    }

    public final void navigate(Tab target) {
        // Reselecting the current tab does nothing, except from the history edit screen, where it
        // leads back to the cached page.
        if (target == tab && !(this instanceof RangeAccelerationHistoryEditScreen)) return;
        floatingWindow().save();
        minecraft.setScreen(page(target));
    }

    private StaffScreen page(Tab target) {
        StaffScreen page = session.pages.get(target);
        // A cached page is told to reread its staff settings, since they may have changed while
        // another page was shown.
        if (page != null) page.refreshStaffSettings();
        return page == null ? createPage(target) : page;
    }

    protected void refreshStaffSettings() {
    }

    protected final void returnToPage(Screen parent) {
        if (parent instanceof StaffScreen staffScreen) staffScreen.refreshStaffSettings();
        minecraft.setScreen(parent);
    }

    private StaffScreen createPage(Tab target) {
        // New pages get the cached MAIN page as parent, or this page when MAIN is not cached yet;
        // the MAIN page itself gets this page as parent.
        Screen root = session.pages.getOrDefault(Tab.MAIN, this);
        return switch (target) {
            case MAIN -> new WondrousStaffConfigScreen(this, session.hand);
            case ENTITY -> new EntityAccelerationConfigScreen(root, session.hand);
            case RANGE -> new RangeAccelerationConfigScreen(root, session.hand);
            case HISTORY -> new RangeAccelerationHistoryScreen(root);
            case FLUIDS -> new StaffFluidCollectionScreen(root, session.hand);
            case SUMMON -> new WondrousStaffSummonScreen(root, session.hand);
            case APOTHEOSIS -> new WondrousStaffApotheosisScreen(root, session.hand);
            case MACHINES -> new ReclaimerScreen(root, List.of(), true);
        };
    }

    @Override
    protected final void closeWindow() {
        // Standalone windows close through onClose; tabbed pages close the whole configurator by
        // clearing the screen.
        if (tab == null) onClose();
        else minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (tab == null) return super.keyPressed(keyCode, scanCode, modifiers);
        // 256 is the GLFW Escape key.
        if (keyCode == 256) {
            closeWindow();
            return true;
        }
        // 258 is the GLFW Tab key; with Ctrl it moves to the next tab, and with Ctrl+Shift to the
        // previous one, wrapping through floorMod. Example with 8 tabs: going back from MAIN at
        // index 0 gives floorMod(-1, 8) = 7, which is MACHINES.
        if (keyCode == 258 && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            List<Tab> tabs = new ArrayList<>(List.of(Tab.values()));
            if (!StretcherConfig.hasApotheosisConfig()) tabs.remove(Tab.APOTHEOSIS);
            int direction = (modifiers & GLFW.GLFW_MOD_SHIFT) == 0 ? 1 : -1;
            navigate(tabs.get(Math.floorMod(tabs.indexOf(tab) + direction, tabs.size())));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
